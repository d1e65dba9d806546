/*
 * A LinearLayoutManager whose horizontal scrolling can be switched off. While disabled,
 * canScrollHorizontally returns false, so the RecyclerView does not scroll on that axis; otherwise
 * the base class decides. The vertical check works the same way with its own flag, which starts
 * false.
 */
package com.talriza.chat.camera.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class ScrollEnableLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
    private var horizontalScrollDisabled = false
    private var verticalScrollDisabled = false
    override fun canScrollHorizontally(): Boolean {
        return if (horizontalScrollDisabled) {
            false
        } else super.canScrollHorizontally()
    }

    override fun canScrollVertically(): Boolean {
        return if (verticalScrollDisabled) {
            false
        } else super.canScrollVertically()
    }

    fun setHorizontalScrollEnabled(enabled: Boolean) {
        horizontalScrollDisabled = !enabled
    }
}
