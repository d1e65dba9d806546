/*
 * Adds half the spacing on the outer edge of the first and last items only, so items in the middle
 * get no offset. The side is mirrored for right-to-left layouts, and nothing is added when the
 * RecyclerView has no layout manager.
 */
package app.view2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AndroidUtils;

/**
 * Add horizontal view space for recycleView.
 *
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    /**
     * create a decoration with unit Px.
     *
     * @param spacing unit px.
     */
    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm != null) {
            int position = lm.getPosition(view);
            int itemCount = lm.getItemCount();

            // With a spacing of 20 px the first item gets 10 px on its leading edge; an odd
            // spacing of 15 gives 7 because of integer division.
            if (position == 0) {
                // In right-to-left layouts the leading edge is on the right, so the first item's
                // offset moves to outRect.right.
                if (AndroidUtils.isRtlLayout()) {
                    outRect.right = spacing / 2;
                } else {
                    outRect.left = spacing / 2;
                }
            } else if (position == itemCount-1) {
                if (AndroidUtils.isRtlLayout()) {
                    outRect.left = spacing / 2;
                } else {
                    outRect.right = spacing / 2;
                }
            }
        }
    }
}
