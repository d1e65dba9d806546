/*
 * Gives every RecyclerView item except the one at position 0 all four offsets of a fixed Rect; the
 * first item keeps whatever super set.
 */
package com.talriza.chat.camera.edit.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NonFirstItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private Rect offsetRect;

    /**
     * The Rect is kept by reference and read on each layout pass, so changing it later changes
     * offsets on the next pass.
     */
    public NonFirstItemOffsetDecoration(Rect offsetRect) {
        this.offsetRect = offsetRect;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Without a layout manager no position can be read, so offsets stay as super left them.
        if (lm == null) {
            return;
        }
        if (lm.getPosition(view) != 0) {
            outRect.left = offsetRect.left;
            outRect.right = offsetRect.right;
            outRect.top = offsetRect.top;
            outRect.bottom = offsetRect.bottom;
        }
    }
}
