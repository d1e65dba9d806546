/*
 * Gives every item fixed padding on all four sides and swaps the left and right values in
 * right-to-left layouts. It then overrides the bottom gap for the first and last adapter
 * positions.
 */
package adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AndroidUtils;

public class DuetItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int right;
    private int top;
    private int bottom;
    private final int lastBottomSpace;
    private boolean showDivider;

    public DuetItemDecoration(int left, int top, int right, int bottom, boolean showDivider,
                              int lastBottomSpace) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.showDivider = showDivider;
        this.lastBottomSpace = lastBottomSpace;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = top;
        outRect.bottom = bottom;
        outRect.left = left;
        outRect.right = right;
        // The swap is skipped when both sides are equal, because the mirrored rect would be
        // identical.
        if(left != right) {
            // mirror the horizontal spacing for right-to-left layouts
            if (AndroidUtils.isRtlLayout()) {
                // Here outRect.right still equals right, so left 8 and right 16 become left 16 and
                // right 8.
                outRect.left = outRect.right;
                outRect.right = left;
            }
        }

        int childCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // pos is 1-based (adapter position + 1). The last item gets lastBottomSpace and the first
        // item gets no bottom gap. With a single item, pos 1 equals the count, so the last-item
        // rule wins.
        int pos = parent.getChildAdapterPosition(view) + 1;
        if (pos == childCount) {
            outRect.bottom = lastBottomSpace;
        }else {
            if(pos == 1) {
                outRect.bottom = 0;
            }
        }
    }
}
