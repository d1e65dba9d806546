/*
 * Adds grid spacing to RecyclerView items, leaving the item at adapter position 0 without offsets
 * and treating later items as a grid whose index starts at 0.
 */
package app.dialog3;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private int topSpacing = -1;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    public GridSpacingDecoration(int spacing, int spanCount, int topSpacing) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Position 0 and NO_POSITION (-1) return with no offsets; the rest shift down by one, so
        // adapter position 4 with spanCount 3 becomes index 3, column 0.
        int position = parent.getChildAdapterPosition(view);
        if (position > 0) {
            position = position - 1;
        } else {
            return;
        }

        int column = position % spanCount;

        // The last column gets only bottom spacing; every other column also gets right spacing.
        if (column == spanCount - 1) {
            outRect.bottom = spacing;
        } else {
            outRect.bottom = outRect.right = spacing;
        }

        // Only the first grid row gets topSpacing, and only when a non-negative value was given.
        if (topSpacing >= 0 && position < spanCount) {
            outRect.top = topSpacing;
        }
    }
}
