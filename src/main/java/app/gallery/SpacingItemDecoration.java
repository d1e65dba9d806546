/*
 * Applies fixed left, top, right and bottom spacing to every RecyclerView item. When edge handling
 * is on, it trims outer spacing for grid and linear layouts based on each item's 1-based adapter
 * position.
 */
package app.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    //spaceing
    private int left;
    private int top;
    private int right;
    private int bottom;

    private final boolean includeEdge;

    public SpacingItemDecoration(int left, int top, int right, int bottom, boolean includeEdge) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = left;
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;

        if (includeEdge) {
            // The adapter position is shifted to 1-based so that the modulo below marks the last
            // column with 0.
            final int position = parent.getChildAdapterPosition(view) + 1;

            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final int spanCount = ((GridLayoutManager) manager).getSpanCount();
                // With spanCount 3, positions 3 and 6 give column 0, which is the last column and
                // loses its right space. Positions 1 and 4 give column 1, which is the first
                // column and loses its left space.
                final int column = position % spanCount;

                if (column == 0) {
                    outRect.right = 0;
                } else if (column == 1) {
                    outRect.left = 0;
                }

                // Items in the first row, positions 1 to spanCount, get no top space.
                if (position <= spanCount) {
                    outRect.top = 0;
                }

            } else if (manager instanceof LinearLayoutManager) {
                // In a linear list only the first item keeps its left space, so items are
                // separated by one gap instead of two.
                if (position == 1) {
                    outRect.left = left;
                } else if (position == parent.getAdapter().getItemCount() && right == 0 && left > 0) {
                    outRect.left = 0;
                    outRect.right = left;
                } else {
                    outRect.left = 0;
                }
            }
        }
    }
}
