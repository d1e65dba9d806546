/*
 * Sets per-item spacing in a RecyclerView by classing each item as first row or not, and as first,
 * last or middle column, then copying the matching constructor values into the offset rect.
 */
package app.view2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    /* 第一行Item的顶部间距 */
    private val firstLineTop: Int = 0,
    /* 非第一行Item的顶部间距 */
    private val otherLineTop: Int = 0,
    /* 第一列Item的左边间距 */
    private val firstPositionLeft: Int = 0,
    /* 非第一列Item的左边间距 */
    private val otherPositionLeft: Int = 0,
    /* 最后一列Item的右边间距 */
    private val endPositionRight: Int = 0,
    /* 非最后一列Item的右边间距 */
    private val otherPositionRight: Int = 0,
    /* Item的底部间距 */
    private val bottom: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        // Any layout manager other than GridLayoutManager is treated as one column, so each item
        // is both first and last column.
        val spanNum = when (layoutManager) {
            is GridLayoutManager -> {
                layoutManager.spanCount
            }
            is LinearLayoutManager -> {
                1
            }
            else -> 1
        }
        val spanNumSafe = if (spanNum > 0) spanNum else 1
        val position = parent.getChildLayoutPosition(view)

        val isFirstLine = position < spanNumSafe

        // The column is position modulo span count, which assumes every item takes one cell: with
        // 3 spans, position 4 is a middle column and position 5 is the end column.
        val lineFirstItemCursor = position % spanNumSafe
        val isStartColPosition = lineFirstItemCursor == 0

        val isEndColPosition = lineFirstItemCursor == spanNumSafe - 1

        val top = if (isFirstLine) {
            firstLineTop
        } else {
            //非首行
            otherLineTop
        }

        val left = if (isStartColPosition) {
            firstPositionLeft
        } else {
            //非首列
            otherPositionLeft
        }
        val right = if (isEndColPosition) {
            endPositionRight
        } else {
            //非末列
            otherPositionRight
        }

        outRect.left = left
        outRect.right = right
        outRect.top = top
        // Bottom spacing is the same for every item, with no first-row or last-row case.
        outRect.bottom = bottom
    }

}
