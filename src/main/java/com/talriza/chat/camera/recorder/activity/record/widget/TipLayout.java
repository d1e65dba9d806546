/*
 * Turns horizontal drags into item steps and notifies a listener. A touch down records the start
 * point and stops any running scroller. Each move reports the displacement since the down point as
 * a fraction of the width. Up or cancel reports the release fraction and velocity, may move
 * position by one, sends the change and reports a tap when the finger barely moved. viewWidth
 * comes from drawing, so the fractions depend on the view having been drawn.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import app.util2.AndroidUtils;

/** Tracks horizontal swipes and reports moves, releases, position changes and taps to a listener. */
public class TipLayout extends View {
    private VelocityTracker velocityTracker;

    private float lastX;
    private float startX;
    private float lastY;
    private float startY;

    private int position = 0;
    /**
     * Holds the last position sent to the listener, so each notification carries only the change
     * since the previous one.
     */
    private int notifiedPosition = 0;
    private int initialPosition = 0;
    private int viewWidth;
    private Scroller scroller;
    /**
     * Changes only while the scroller animates in computeScroll; the release code reads it as a
     * fraction of the width.
     */
    private int scrollX;
    /**
     * Static, so all instances share it. init overwrites the starting 200 with 50 dp in pixels,
     * for example 150 at density 3.
     */
    private static float swipeThreshold = 200;

    private ViewChangeListener listener;

    public TipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void dispatchPositionChange() {
        if (listener != null) {
            // position moves by at most one per gesture, so the delta sent here is -1, 0 or 1.
            listener.onPositionDelta(position - notifiedPosition);
            notifiedPosition = position;
        }
    }

    private void init(Context con) {
        position = initialPosition;
        scroller = new Scroller(con);
        swipeThreshold = AndroidUtils.dpToPxInt(con, 50);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth <= 0)
            viewWidth = getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchAction = event.getAction();
        final float evX = event.getX();
        float deltaMove = 0.0f;
        int velocity = 0;

        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    // The down event is added only when a new tracker is obtained here.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastX = evX;
                lastY = event.getY();
                startX = evX;
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX is set only on down, so this is the total displacement since the finger
                // went down, positive when it moves left.
                deltaMove = lastX - evX;
                if (velocityTracker != null)
                    velocityTracker.addMovement(event);
                if (listener != null)
                    listener.onMove(deltaMove / (1.0f * viewWidth));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Units of 1000 give the velocity in pixels per second; a positive value means
                    // the finger is moving right.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = (int) velocityTracker.getXVelocity();
                }
                if (listener != null)
                    listener.onRelease((lastX - evX) / (1.0f * viewWidth), velocity);
                // gap is positive for a rightward drag, the opposite sign of the fractions sent to
                // the listener. A step needs a fling faster than 600 px/s in the drag direction
                // with gap beyond swipeThreshold, or else a drag of at least half the width.
                float gap = evX - startX;
                float percent = 1.0f * scrollX / (1.0f * viewWidth);

                // check if going to next/prev. Item
                if (velocity > 600 && Math.abs(gap) > swipeThreshold) {
                    // fling right>>>>
                    position--;
                    invalidate();
                } else if (velocity < -600 && Math.abs(gap) > swipeThreshold) {
                    // fling left<<<<<
                    position++;
                    invalidate();
                } else {
                    // These ranges only trigger a redraw; none of them changes position.
                    if (percent >= 0 && percent <= 0.4f) {
                        invalidate();
                    } else if (percent >= 0.6f && percent <= 1.0f) {
                        invalidate();
                    } else if (percent < 0 && percent >= -0.4f) {
                        invalidate();
                    } else if (percent < 0 && percent <= -0.6f) {
                        invalidate();
                    }
                    // check if freezing on-way
                    if (viewWidth > 0 && gap != 0) {
                        // With viewWidth 1080, a slow 600 px drag to the left fails the fling test
                        // but passes -540, so position rises by one.
                        if (gap < 0 && gap <= -(viewWidth / 2.0f)) {
                            // scrolled left and should goto right
                            position++;
                        } else if (gap > 0 && gap >= (viewWidth / 2.0f)) {
                            // scrolled right and should goto left
                            position--;
                        }
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                // Runs on every release, so the listener is told 0 when no step was taken.
                dispatchPositionChange();

                if (listener != null) {
                    // A tap is a release within 10 px of the down point on both axes; it is also
                    // reported on cancel.
                    if (Math.abs(startX - event.getX()) <= MAX_CANCEL_DISTANCE &&
                            Math.abs(startY - event.getY()) <= MAX_CANCEL_DISTANCE) {
                        listener.onTap(event.getX(), event.getY());
                    }
                }

                break;
        }
        return true;
    }

    private static final int MAX_CANCEL_DISTANCE = 10;

    public void setOnViewChangeListener(ViewChangeListener listener) {
        this.listener = listener;
    }

    public interface ViewChangeListener {
        /* onMove(movedAmount/totalWidth) */
        void onMove(float delta);

        /* onRelease((downX-releaseX)/totalWidth,velocity)) */
        void onRelease(float delta, int velocity);

        /* position change since the last notification */
        void onPositionDelta(int delta);

        void onTap(float x, float y);
    }
}
