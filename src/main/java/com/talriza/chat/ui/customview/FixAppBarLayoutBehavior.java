package com.talriza.chat.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout behavior for the profile header. It stops a fling that would keep moving the bar
 * after the list has stopped (the known AppBarLayout jitter), and reports how far the bar is
 * collapsed (0 expanded .. 1 collapsed): while it moves, and once more with finished = true when
 * the user's scroll ends.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public interface ToolbarSlideListener {
        void onSlide(float offset, boolean finished);
    }

    private ToolbarSlideListener slideListener;
    private AppBarLayout appBar;

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToolbarSlideListener(ToolbarSlideListener listener) {
        this.slideListener = listener;
    }

    private float fraction() {
        if (appBar == null || appBar.getTotalScrollRange() == 0) {
            return 0f;
        }
        return Math.min(1f, Math.abs(getTopAndBottomOffset()) / (float) appBar.getTotalScrollRange());
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout abl, int layoutDirection) {
        appBar = abl;
        return super.onLayoutChild(parent, abl, layoutDirection);
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        boolean changed = super.setTopAndBottomOffset(offset);
        if (changed && slideListener != null) {
            slideListener.onSlide(fraction(), false);
        }
        return changed;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                               @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type, consumed);
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout abl,
                                   @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        if (type == ViewCompat.TYPE_TOUCH && slideListener != null) {
            slideListener.onSlide(fraction(), true);
        }
    }

    /**
     * A fling (non-touch scroll) that reaches the top or bottom edge is stopped, so the bar does not
     * bounce on after the list has settled.
     */
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            final int currOffset = getTopAndBottomOffset();
            if ((dy < 0 && currOffset == 0) || (dy > 0 && currOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
