/*
 * Keeps a list of live activities in creation order and a count of started activities, and tells
 * listeners when the whole app moves between foreground and background. Creation adds an activity
 * and destruction removes it, while start and stop raise and lower the count. Only the step from
 * zero to one started activity and the step back to zero notify listeners. Index lookups count
 * back from the newest activity, and finishAll finishes every listed activity and then empties the
 * list.
 */
package com.talriza.chat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.AndroidUtils;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * @note 存储activity
     */
    private List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Stays null until the first addListener call; volatile so other threads see the fully built
     * list once it is assigned.
     */
    private volatile List<VisibilityListener> listeners;
    /**
     * Activities between onStart and onStop; zero is read as background by isInBackground.
     */
    private int startedCount = 0;

    /**
     * --------------------接口回调---------------------------
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean isBackground);
    }

    private void notifyVisibilityChanged(boolean isBackground) {
        if (listeners != null) {
            // The copy-on-write iterator walks a snapshot, so a listener may add or remove
            // listeners during the callback.
            for (VisibilityListener listener : listeners) {
                listener.onVisibilityChanged(isBackground);
            }
        }
    }

    public boolean addListener(VisibilityListener listener) {
        // Double-checked creation: only the first caller builds the list, and the lock is skipped
        // once it exists.
        if (listeners == null) {
            synchronized (this) {
                if (listeners == null) {
                    listeners = new CopyOnWriteArrayList<>();
                }
            }
        }
        // Duplicates are refused and reported as false rather than registered twice.
        if (listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public boolean removeListener(VisibilityListener listener) {
        // Nothing was ever registered, so there is nothing to remove.
        if (listeners == null) {
            return false;
        }

        if (listeners.contains(listener)) {
            return listeners.remove(listener);
        }

        return false;
    }

    /**
     * --------------------来自于Activity的回调---------------------------
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Moving from activity A to B starts B before A stops, so the count goes 1, 2, 1 and no
        // background or foreground change is reported.
        if (startedCount == 1) {
            notifyVisibilityChanged(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Reaching zero means no activity is visible, so listeners hear isBackground true.
        if (startedCount == 0) {
            notifyVisibilityChanged(true);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        AndroidUtils.fixInputMethodLeak(activity, false);
    }

    /**
     * --------------------外部获取Activity属性等---------------------------
     */
    public Activity getTopActivity() {
        // Index 0 is the most recently created activity still alive.
        return getActivityAt(0);
    }

    public int getActivityCount() {
        return activities.size();
    }

    public Activity getActivityAt(int index) {
        if (activities.isEmpty()) {
            return null;
        }

        int count = activities.size();
        // Counts back from the end: with 3 activities, index 0 gives position 2 (newest), index 2
        // gives 0 (oldest), and index 3 gives -1, which returns null.
        int position = count - 1 - index;
        if (position >= 0 && position < count) {
            return activities.get(position);
        }
        return null;
    }

    public boolean isInBackground() {
        return startedCount == 0;
    }

    public void finishAll() {
        if (activities == null || activities.isEmpty())
            return;

        for (Activity activity : activities) {
            // Activities already finishing or destroyed are skipped so finish is not called twice.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared after the loop, because the destroy callbacks for these activities arrive later.
        activities.clear();
    }
}
