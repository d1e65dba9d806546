/*
 * Filters repeated clicks by remembering when the last click was accepted and, for the view-based
 * checks, on which view. Only a call that returns false records the time, so a burst of clicks
 * inside the window does not extend it.
 */
package app.util2;

import android.os.SystemClock;
import android.view.View;

import androidx.lifecycle.Lifecycle;

public class ClickGuard {
    private long lastClickTime;
    private View lastView;
    private Lifecycle lifecycle;
    private int interval;

    public ClickGuard(Lifecycle lifecycle) {
        this(lifecycle, 200);
    }

    public ClickGuard(Lifecycle lifecycle, int interval) {
        this.lifecycle = lifecycle;
        this.interval = interval;
    }

    /**
     * 设置一个检测，判断 是否是处于 STARTED 生命周期
     */
    private boolean isAtLeastStarted(Lifecycle lifecycle) {
        if (lifecycle == null) {
            return true;
        }
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }


    /**
     * Time-only check against the constructor interval, 200 ms by default; it shares lastClickTime
     * with the view-based checks.
     */
    public boolean isRapidClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime <= interval) {
            return true;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
    }

    public boolean isFastClick(View view) {
        return isRapidClickView(view);
    }

    public boolean isFastClick(View view, int maxTime) {
        return isRapidClickOn(view, maxTime);
    }

    public boolean isRapidClickView(View lastView) {
        return isRapidClickOn(lastView, 1000);
    }

    /**
     * 时间间隔内，点击不一致，也算是非快点
     *
     * @param lastView 获取最新点击的View
     * @param maxTime  点击间隔（毫秒）
     */
    public boolean isRapidClickOn(View lastView, int maxTime) {
        // When the lifecycle is not resumed or not started, every click counts as rapid and is
        // ignored.
        if (!AndroidUtils.isLifecycleResumed(lifecycle) || !isAtLeastStarted(lifecycle)) {
            return true;
        }

        // Only a repeat on the same view id counts: with maxTime 1000, view A at 0 ms then A at
        // 500 ms is rapid, while B at 500 ms is accepted and becomes the new last view.
        if (this.lastView != null && this.lastView.getId() == lastView.getId() && SystemClock.elapsedRealtime() - lastClickTime <= maxTime) {
            return true;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            this.lastView = lastView;
            return false;
        }
    }

    public void reset() {
        lastView = null;
        // With lifecycle cleared, isAtLeastStarted returns true, because it treats a null
        // lifecycle as started.
        lifecycle = null;
        lastClickTime = 0;
    }


    public void resetTimeAndView() {
        lastClickTime = 0;
        lastView = null;
    }

}
