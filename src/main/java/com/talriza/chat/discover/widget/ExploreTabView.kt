/*
 * A text view whose typeface follows its selected state, bold when selected and normal otherwise;
 * its three constructors pass straight through to the platform text view.
 */
package com.talriza.chat.discover.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ExploreTabView : AppCompatTextView {
    constructor(context: Context) : super(context)

    /**
     * The typeface comes from the default family on every call, so a custom font set earlier is
     * replaced by the default bold or normal one.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        if (selected) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
