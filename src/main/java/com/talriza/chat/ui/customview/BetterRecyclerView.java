/*
 * A RecyclerView that intercepts a move gesture only when it passes the touch slop along an axis
 * the layout manager can scroll. In a list that scrolls only vertically, mostly sideways moves are
 * therefore left to its children. DOWN and POINTER_DOWN record the active pointer and its starting
 * point. MOVE measures the distance from that point until the list itself is dragging.
 * setScrollingTouchSlop keeps the class's own slop in step with the mode passed to RecyclerView.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class BetterRecyclerView extends RecyclerView {

    /**
     * Set on DOWN and POINTER_DOWN, and read on MOVE to find the pointer being tracked.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int scaledTouchSlop;
    private int initialX;
    private int initialY;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Starts from the default slop. setScrollingTouchSlop can later switch it to the paging
        // slop.
        scaledTouchSlop = vc.getScaledTouchSlop();
    }

    //根据滑动距离与布局可滚动方向决定是否拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int pointerIndex = MotionEventCompat.getActionIndex(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                initialX = (int) (e.getX() + 0.5f);
                initialY = (int) (e.getY() + 0.5f);
                // DOWN still goes to super, so RecyclerView records its own starting state.
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // A missing pointer index means the tracked pointer is gone, so the event is not
                // intercepted.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                // Once the list is already dragging, the slop and axis checks are skipped.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - initialX;
                    final int dy = y - initialY;
                    boolean startScroll = false;
                    // Example with slop 16 in a vertical-only list. dx 40, dy 5: neither check
                    // passes. dx 20, dy 30: the vertical check passes, since 30 > 16 and 30 >= 20.
                    if (getLayoutManager().canScrollHorizontally() && Math.abs(dx) > scaledTouchSlop
                            && (Math.abs(dx) >= Math.abs(dy) || getLayoutManager().canScrollVertically())) {
                        startScroll = true;
                    }
                    if (getLayoutManager().canScrollVertically() && Math.abs(dy) > scaledTouchSlop
                            && (Math.abs(dy) >= Math.abs(dx) || getLayoutManager().canScrollHorizontally())) {
                        startScroll = true;
                    }
                    // Even after the checks pass, super's decision still decides the result.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                return super.onInterceptTouchEvent(e);
            }

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                // A new finger becomes the tracked pointer, and its position resets the starting
                // point.
                activePointerId = MotionEventCompat.getPointerId(e, pointerIndex);
                initialX = (int) (MotionEventCompat.getX(e, pointerIndex) + 0.5f);
                initialY = (int) (MotionEventCompat.getY(e, pointerIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);
            }
        }
        // UP, CANCEL and all other actions are left to RecyclerView.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Mirrors the two RecyclerView slop modes. Any other constant leaves scaledTouchSlop
        // unchanged.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                scaledTouchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                scaledTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;

        }
    }
}
