/*
 * A layout container that inflates the libui_progress_bar_update layout into itself as soon as it
 * is constructed.
 */
package com.tn.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.talriza.chat.R

class UpdateProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Passing this with attachToRoot true makes the inflated views direct children of this
        // ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.libui_progress_bar_update, this, true)
    }
}
