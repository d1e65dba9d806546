/*
 * A linear layout manager whose smooth scrolls move at a fixed, slower pace, and whose vertical
 * lists stack from the end so short content sits at the bottom. smoothScrollToPosition builds a
 * LinearSmoothScroller that takes its direction from this manager and its speed from scrollSpeed.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds per dp of smooth scrolling.
     */
    private float scrollSpeed = 35f;
    private Context context;
    private int orientation;

    public ScollLinearLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        this.context = context;
        this.orientation = orientation;
        if (orientation == VERTICAL) {
            setStackFromEnd(true);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Converts to milliseconds per pixel: at density 3 each pixel takes about 11.7 ms,
                // so 300 px take about 3.5 s.
                return scrollSpeed / displayMetrics.density;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
