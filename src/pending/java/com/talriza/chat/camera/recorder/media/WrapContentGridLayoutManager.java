/*
 * Acts as a GridLayoutManager whose child layout pass catches an IndexOutOfBoundsException, logs
 * it and returns, so the RecyclerView does not crash. The two constructors pass their arguments
 * straight to GridLayoutManager.
 */
package com.talriza.chat.camera.recorder.media;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }


    // override onLayoutChildren to swallow the IndexOutOfBoundsException RecyclerView may throw during layout

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, the rest of this layout pass is skipped and the only trace
        // is one log line tagged "Error".
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
        }
    }

}
