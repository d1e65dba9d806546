package layout

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Grid不等宽间隙
 */
class SpaceItemDecoration(private var context: Context, private var space: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Throws ClassCastException unless the view is laid out by a StaggeredGridLayoutManager.
        val layoutParams: StaggeredGridLayoutManager.LayoutParams =
            view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        val position = parent.getChildAdapterPosition(view)
        // Even span indexes get no left offset and odd ones get space; every item gets space below.
        if (layoutParams.spanIndex % 2 == 0) {
            outRect.left = 0
        } else {
            outRect.left = space
        }
        outRect.bottom = space
    }
}
