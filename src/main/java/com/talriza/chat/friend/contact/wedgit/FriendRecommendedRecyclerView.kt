/*
 * A list that can cap its height. When maxHeight is positive, onMeasure replaces the parent's
 * height spec with AT_MOST maxHeight, so the list grows with its content up to that many pixels.
 * The default of -1, or any value of 0 or less, leaves measuring unchanged.
 */
package com.talriza.chat.friend.contact.wedgit

import android.content.Context
import android.util.AttributeSet
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView

class FriendRecommendedRecyclerView : AfRecyclerView {
    var maxHeight = -1

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun onMeasure(specWidth: Int, specHeight: Int) {
        var expandedSpecHeight = specHeight
        if (maxHeight > 0) {
            // The parent's height spec is discarded entirely, so even an EXACTLY height from the
            // parent gives way to the cap.
            val expandedSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            expandedSpecHeight = expandedSpec
        }
        super.onMeasure(specWidth, expandedSpecHeight)
    }
}
