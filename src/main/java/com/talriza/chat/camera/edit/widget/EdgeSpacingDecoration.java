/*
 * Sets horizontal item offsets for a RecyclerView: every item gets a left gap, and the first
 * item's left gap and the last item's right gap both come from endSpacing.
 */
package com.talriza.chat.camera.edit.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int startSpacing;
    private int endSpacing;

    public EdgeSpacingDecoration(int startSpacing, int endSpacing) {
        this.startSpacing = startSpacing;
        this.endSpacing = endSpacing;
    }

    /**
     * Uses one value for both the start and the end spacing.
     */
    public EdgeSpacingDecoration(int multi) {
        this.startSpacing = multi;
        this.endSpacing = multi;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos;
        int count = 0;
        if (parent.getAdapter() != null) {
            count = parent.getAdapter().getItemCount();
        }
        // The layout position is checked against the adapter count. With no adapter the count
        // stays 0, so only the else branch runs and the item gets startSpacing on its left.
        pos = parent.getChildLayoutPosition(view);
        if (count != 0 && pos == count - 1) {
            outRect.right = endSpacing;
        }
        if (count != 0 && pos == 0) {
            outRect.left = endSpacing;
        } else {
            outRect.left = startSpacing;
        }
    }
}
