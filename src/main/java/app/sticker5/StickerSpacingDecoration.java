/*
 * Sets horizontal offsets for list items. The first and last items get a different pair of
 * spacings than the middle ones, and the sides are swapped in right-to-left layouts.
 */
package app.sticker5;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AndroidUtils;

public class StickerSpacingDecoration extends RecyclerView.ItemDecoration {
    int edgeSpacing;
    int itemSpacing;
    int extraSpacing;


    public StickerSpacingDecoration(int itemSpacing, int edgeSpacing, int extraSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.itemSpacing = itemSpacing;
        this.extraSpacing = extraSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() != null) {
            int count = parent.getAdapter().getItemCount();
            // In left-to-right layout, the first item gets itemSpacing plus extraSpacing on the
            // left and edgeSpacing on the right, and the last item gets the reverse. With
            // arguments 8, 4, 2, the first item gets left 10 and right 4. A one-item list takes
            // only this branch.
            if (position == 0) {
                if (AndroidUtils.isRtlLayout()) {
                    outRect.left = edgeSpacing;
                    outRect.right = itemSpacing + extraSpacing;
                } else {
                    outRect.right = edgeSpacing;
                    outRect.left = itemSpacing + extraSpacing;
                }
            } else if (position == count - 1) {
                if (AndroidUtils.isRtlLayout()) {
                    outRect.right = edgeSpacing;
                    outRect.left = itemSpacing + extraSpacing;
                } else {
                    outRect.left = edgeSpacing;
                    outRect.right = itemSpacing + extraSpacing;
                }
            } else {
                // Middle items get edgeSpacing on both sides. A view with no adapter position (-1)
                // also ends up here, unless the adapter is empty.
                outRect.right = outRect.left = edgeSpacing;
            }
        }

    }
}
