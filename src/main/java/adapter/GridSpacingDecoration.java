/*
 * Adds equal spacing around grid cells. The first adapter item gets no offsets, and each other
 * cell gets a left or right gap depending on its column.
 */
package adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    /**
     * @param spacing   间隔的像素值
     * @param spanCount 每行列数
     */
    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int itemPosition = parent.getChildAdapterPosition(view);

        // Position 0 and RecyclerView.NO_POSITION get no offsets. From position 1 on, cells are
        // counted from zero, so with spanCount 3 positions 1, 2 and 3 take right, right and left
        // spacing.
        if (itemPosition > 0) {
            final int pos = itemPosition - 1;
            if (pos % spanCount == spanCount - 1) {
                outRect.left = spacing;
            } else {
                outRect.right = spacing;
            }
            outRect.bottom = outRect.top = spacing;
        }
    }
}
