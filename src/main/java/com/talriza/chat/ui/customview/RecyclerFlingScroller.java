/*
 * Scrolls a RecyclerView by a stream of drag offsets while feeding synthetic touch events into a
 * VelocityTracker. Calls go start, then any number of drag calls, then stop; start returns false
 * while tracking and stop returns false when not tracking. Fractional offsets accumulate in a
 * float, and only whole pixels reach scrollBy.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerFlingScroller {
    private int maxFlingVelocity;
    /**
     * Running sum of negated drag offsets, also used as the tracked y position.
     */
    private float accumulatedOffset;
    /**
     * Whole pixels already passed to scrollBy for the current gesture.
     */
    private int appliedOffset;
    private Context context;

    private final RecyclerView recyclerView;
    private long downTime;
    private boolean tracking;
    private VelocityTracker velocityTracker;

    public RecyclerFlingScroller(RecyclerView recyclerView, Context context) {
        this.recyclerView = recyclerView;
        this.context = context;
    }

    private void dispatchEvent(long eventTime, int action, float x, float y) {
        // Every event reuses the downTime set by start, so all moves belong to one gesture; the
        // event is recycled once the tracker has taken it.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        velocityTracker.addMovement(event);
        event.recycle();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            // The maximum velocity is read once, together with creating the tracker; later starts
            // clear the existing tracker instead.
            maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        } else {
            velocityTracker.clear();
        }
    }

    public boolean start() {
        if (tracking) {
            return false;
        }
        appliedOffset = 0;
        accumulatedOffset = 0;
        downTime = SystemClock.uptimeMillis();
        ensureVelocityTracker();
        dispatchEvent(downTime, MotionEvent.ACTION_DOWN, 0, 0);
        tracking = true;
        return true;
    }

    public boolean stop() {
        if (!tracking) {
            return false;
        }
        tracking = false;
        // Velocity is computed in pixels per second (units of 1000 ms) and capped at
        // maxFlingVelocity.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return true;
    }

    /**
     * Needs start to have run at least once so that velocityTracker exists.
     */
    public boolean drag(float offsetY, boolean reverse) {
        accumulatedOffset -= offsetY;
        // Example: three drags of 0.4 give sums of -0.4, -0.8 and -1.2, which round to 0, -1 and
        // -1, so the deltas are 0, -1 and 0.
        int currentOffset = Math.round(accumulatedOffset);
        int delta = currentOffset - appliedOffset;
        appliedOffset += delta;
        long eventTime = SystemClock.uptimeMillis();
        // reverse flips only the scroll direction; the tracked y position stays accumulatedOffset.
        delta = reverse ? -delta : delta;
        float yy = accumulatedOffset;
        recyclerView.scrollBy(0, delta);
        dispatchEvent(eventTime, MotionEvent.ACTION_MOVE, 0, yy);
        return true;
    }

    //region accessor
    public boolean isTracking() {
        return tracking;
    }
    //endregion accessor
}
