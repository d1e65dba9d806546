/*
 * Adds a fixed gap between RecyclerView items and optional extra space before the first item and
 * after the last one, with left and right mirrored for right-to-left layouts.
 */
package app.editor2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AndroidUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;

    private int firstSpacing, lastSpacing;

    public SpaceItemDecoration(int edgeSpacing,int firstSpacing,int lastSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.firstSpacing = firstSpacing;
        this.lastSpacing = lastSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //左右间隔
        if (parent.getChildPosition(view) != 0) {//不是第一个的格子都设一个左边的间距
            // In a right-to-left layout the gap goes on the right side instead of the left.
            if (AndroidUtils.isRtlLayout()) {
                outRect.right = edgeSpacing;
            } else {
                outRect.left = edgeSpacing;
            }
        }
        // A negative first or last spacing turns off both edge paddings, leaving only the gaps
        // between items. For example, in a left-to-right layout with edge 8, first 16, last 12 and
        // three items: item 0 gets left 16, item 1 gets left 8, and item 2 gets left 8 and right
        // 12.
        if (firstSpacing < 0 || lastSpacing < 0) return;

        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {//第一个
            if (AndroidUtils.isRtlLayout()) {
                outRect.right = firstSpacing;
            } else {
                outRect.left = firstSpacing;
            }
        }
        // A single item is both first and last, so it gets both edge paddings.
        if (isLastItem(position, parent.getAdapter())) {
            if (AndroidUtils.isRtlLayout()) {
                outRect.left = lastSpacing;
            } else {
                outRect.right = lastSpacing;
            }
        }
    }

    /**
     * Without an adapter, no position counts as last.
     */
    private boolean isLastItem(int position, RecyclerView.Adapter adapter) {
        if (adapter == null) return false;

        return position == adapter.getItemCount() - 1;
    }
}
