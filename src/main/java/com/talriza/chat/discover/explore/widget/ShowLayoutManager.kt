/*
 * Centres smooth-scroll targets: each smoothScrollToPosition call starts a new scroller, and its
 * calculateDtToFit returns how far the target moves. Items lying before the start edge are brought
 * back. Items whose end plus extra reserved width reaches the end edge are pulled toward the
 * middle, and all others get the default fit.
 */
package com.talriza.chat.discover.explore.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.VshowApplication

class ShowLayoutManager:LinearLayoutManager {

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    )

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val smoothScroller = CenterSmoothScroller(recyclerView.context)
        smoothScroller.setTargetPosition(position)
        startSmoothScroll(smoothScroller)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // 确保item居中
            // 起点坐标为负数（即item在可视区的上方）时直接处理
            if (viewStart < 0) {
                // The expression equals max(-viewEnd, 0). A partly visible item (viewStart -30,
                // viewEnd 70) gives 0, while one fully off (viewStart -150, viewEnd -50) gives 50,
                // which puts its end on the start edge.
                return  Math.max( -viewStart -(viewEnd - viewStart) ,  0)
            }

            //需要判断是否大于屏幕右边
            val itemWidth = viewEnd - viewStart
            // 预留右侧间距及标签所占宽度
            val allCategotyWidth = itemWidth +
                VshowApplication.getInstance().applicationContext.resources.getDimensionPixelOffset(2131165901) +
                VshowApplication.getInstance().applicationContext.resources.getDimensionPixelOffset(2131165900) +
                VshowApplication.getInstance().applicationContext.resources.getDimensionPixelOffset(2131166023) * 4
            // The item's own width is counted on top of viewEnd, so this fires once the room after
            // the item is smaller than another item plus the reserved widths.
            if (viewEnd+allCategotyWidth >= boxEnd){
                // Box centre minus item centre, then shifted further by two of the reserved
                // widths; with box 0..1000 and item 800..900 the centring part is 500 - 850 =
                // -350.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + itemWidth / 2) -
                    VshowApplication.getInstance().applicationContext.resources.getDimensionPixelOffset(2131165900) -
                    VshowApplication.getInstance().applicationContext.resources.getDimensionPixelOffset(2131166023) * 4
            }
            // In every other case the default fit applies, following snapPreference.
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
        }
    }
}
