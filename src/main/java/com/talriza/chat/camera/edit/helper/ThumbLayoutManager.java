/*
 * LinearLayoutManager for thumbnail lists that catches an IndexOutOfBoundsException thrown during
 * a layout pass instead of letting it propagate.
 */
package com.talriza.chat.camera.edit.helper;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Log;

public class ThumbLayoutManager extends LinearLayoutManager {
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is thrown, it is logged and the pass ends early. Children stay as
        // they were laid out up to that point until the next layout.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            Log.e("ThumbLayoutManager","ThumbLayoutManager IndexOutOfBoundsException");
        }
    }

    public ThumbLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
