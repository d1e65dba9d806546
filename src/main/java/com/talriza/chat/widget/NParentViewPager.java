/*
 * A ViewPager that keeps following short leftward swipes even after a child view has taken the
 * touch stream. dispatchTouchEvent runs normal dispatch first, then replays a mostly horizontal
 * leftward move, and the up or cancel that ends it, into this pager's own onTouchEvent.
 * onTouchEvent clears the drag state on up or cancel. With setInterceptEnable(true),
 * onInterceptTouchEvent also claims such swipes before children see them. Exceptions of the caught
 * types are swallowed, and the method then reports not handled or the result it already had.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NParentViewPager extends NViewPager {
    /**
     * This class's own down point; the parent class keeps a separate private pair.
     */
    private float downX;
    private float downY;
    private boolean interceptEnable = false;
    private static final int IDLE = 0;
    private static final int SLIDE_LEFT = 1;
    private int dragState = IDLE;

    public NParentViewPager(Context context) {
        super(context);
    }

    public NParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Holds the result of normal dispatch; the replay below does not change it.
        boolean flag = false;
        try {
            flag = super.dispatchTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float changeX = event.getX() - downX;
                    float upY = event.getY();
                    float offsetY = Math.abs(upY - downY);
                    // A move counts as a left slide when it is more than 1 px left of the down
                    // point, under 10 px off vertically, and further sideways than vertically. For
                    // example, 15 px left and 4 px down qualifies.
                    if (changeX < -1 && offsetY < 10) {
                        if (Math.abs(changeX) > offsetY) {
                            dragState = SLIDE_LEFT;
                            // The replay only pages when NViewPager scrolling is enabled;
                            // otherwise its onTouchEvent consumes the event without paging.
                            onTouchEvent(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragState == SLIDE_LEFT) {
                        // The pager also needs the release of a replayed drag, or it could not
                        // settle on a page.
                        onTouchEvent(event);
                    }
                    break;
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
        }
        return flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean flag = false;
        try {
            // Off by default, so only NViewPager interception applies until
            // setInterceptEnable(true).
            if (interceptEnable == false) {
                return super.onInterceptTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float changeX = event.getX() - downX;
                    float upY = event.getY();
                    float offsetY = Math.abs(upY - downY);
                    if (changeX < -1 && offsetY < 10) {
                        // Stricter than the dispatch check: the leftward move must also exceed 20
                        // px before the gesture is taken from the children.
                        if (Math.abs(changeX) > offsetY && Math.abs(changeX) > 20) {

                            return true;
                        }
                    }
                    break;
            }
            flag = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        try {
            flag = super.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragState = IDLE;
                    break;
            }
        } catch (IllegalArgumentException ex) {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            // Only this one failure is absorbed, by relaunching the whole app through the utility
            // library; every other exception is rethrown unchanged.
            if (e.getMessage() != null && e.getMessage().contains("Fragment already added")) {
                e.printStackTrace();
                com.blankj.utilcode.util.AppUtils.relaunchApp(true);
            } else {
                throw e;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setInterceptEnable(boolean enable) {
        interceptEnable = enable;
    }
}
