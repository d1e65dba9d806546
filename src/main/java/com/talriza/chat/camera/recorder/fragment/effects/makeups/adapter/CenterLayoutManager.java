/*
 * Centres a RecyclerView item when smooth-scrolling to it. It does this by using a
 * LinearSmoothScroller that lines up the item's centre with the list's centre and moves slower
 * than the library default. smoothScrollToPosition builds a new scroller for each call.
 * scrollToCenter first clamps two offsets and stores them in static fields shared by every
 * instance, then delegates.
 */
package com.talriza.chat.camera.recorder.fragment.effects.makeups.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    static int lastOffsetX = 0;
    static int lastOffsetY = 0;
    /**
     * Negative offsets become 0 before they are stored, and offsetY is what gets passed on as the
     * target adapter position.
     */
    public void scrollToCenter(RecyclerView recyclerView, RecyclerView.State state, int offsetX, int offsetY) {
        lastOffsetX = Math.max(offsetX, 0);
        lastOffsetY = Math.max(offsetY, 0);
        smoothScrollToPosition(recyclerView, state, offsetY);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView rv, RecyclerView.State state, int position) {
        // If there is no view, context or adapter, or the adapter is empty, the call returns and
        // no scroll starts.
        if (rv == null || rv.getContext() == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() <= 0) {
            return;
        }
        if (position < 0) return;
        RecyclerView.SmoothScroller r = new CenterSmoothScroller(rv.getContext());
        r.setTargetPosition(position);
        startSmoothScroll(r);
    }


    public static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Example: a box of 0..1000 and a view of 100..300 give 500 - 200 = 300, which moves the
         * view right by 300 so its centre lands at 500.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Aligns the centre of the view with the centre of the box.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Each pixel takes 400 / densityDpi ms, for example 1 ms at 400 dpi, which is much
            // slower than the library default of 25 / densityDpi.
            return 400f / displayMetrics.densityDpi;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            return super.calculateTimeForScrolling(dx);
        }

    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
