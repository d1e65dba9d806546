package com.talriza.chat.camera.edit.widget.timeline;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling timeline of the video edit dock (VideoEditDockFragment). It remembers
 * where the last touch went down (a long press there starts clip reordering), tells whether that
 * touch has ended, can stop a running fling, and while a handle view is set (the reorder
 * container) hands the touch stream to it instead of scrolling.
 */
public class ScaleScrollLayout extends HorizontalScrollView {

    private final Point lastDownPoint = new Point();
    private boolean hasDown;
    private boolean endScroll = true;
    private View handleView;

    public ScaleScrollLayout(Context context) {
        super(context);
    }

    public ScaleScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Point of the last ACTION_DOWN in this view's coordinates, or null before any touch. */
    public Point getLastDownMotionEvent() {
        return hasDown ? new Point(lastDownPoint) : null;
    }

    /** True once the last touch was lifted or cancelled. */
    public boolean isEndScroll() {
        return endScroll;
    }

    /** Stops a running fling at the current position. */
    public void setScrollStop() {
        smoothScrollTo(getScrollX(), getScrollY());
    }

    /** While set, touch events go to this view instead of scrolling the timeline. */
    public void setHandleView(View handleView) {
        this.handleView = handleView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hasDown = true;
                endScroll = false;
                lastDownPoint.set((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endScroll = true;
                break;
            default:
                break;
        }
        if (handleView != null && handleView.getVisibility() == VISIBLE) {
            return handleView.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
