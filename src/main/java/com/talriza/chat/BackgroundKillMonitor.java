/*
 * Ends the app's process once it has stayed in the background for a fixed delay, but only on API
 * level 29 and above with the white-list option on. init adds a visibility listener to the
 * ActivityTracker, and each change goes to setKillEnabled: going to the background posts one
 * KillRunnable on the main handler, and coming back removes it. When the runnable fires, it clears
 * the pending task and calls killProcess(false), which does nothing if the app is in the
 * foreground. The pending task and its start time live on the single shared instance.
 */
package com.talriza.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.util.Log;
import com.melvirex.sdk.model.PushGroup;
import com.melvirex.sdk.notification.NotificationHelper;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.utils.CommonUtils;
import app.util2.AndroidUtils;
import app.storage2.HandlerThreadManager;

public class BackgroundKillMonitor {

    private static volatile BackgroundKillMonitor instance = null;
    /**
     * Read once when the class loads; when false, init, scheduleKill and cancelKill return at
     * once, so the monitor does nothing.
     */
    private final static boolean SUPPORT_WHITE_LIST =
            Build.VERSION.SDK_INT >= 29 && CommonUtils.isWhiteListEnabled();
    private Runnable killTask = null;
    private long scheduledTime = 0;

    private BackgroundKillMonitor() {
    }

    private void cancelNotification(Context context) {

        if (context == null) return;
        try {
            NotificationManager manager =
                    NotificationHelper.getInstance().getNotificationManager(context);
            manager.cancel(PushGroup.PERMANENT.getTag(), PushGroup.PERMANENT.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BackgroundKillMonitor getInstance() {
        // Double-checked locking on a volatile field, so every caller gets the same single
        // instance.
        if (instance == null) {
            synchronized (BackgroundKillMonitor.class) {
                if (instance == null) {
                    instance = new BackgroundKillMonitor();
                }
            }
        }
        return instance;
    }

    private void scheduleKill() {
        if(!SUPPORT_WHITE_LIST) return;
        // Only one kill is pending at a time: a second background event while one is queued keeps
        // the first deadline rather than restarting it.
        if (killTask == null) {
            killTask = new KillRunnable();
            scheduledTime = System.currentTimeMillis();
            // 1499800 ms is 200 ms short of 25 minutes.
            HandlerThreadManager.getInstance().getMainHandler().postDelayed(killTask,
                    1499800);
        }
    }

    private void cancelKill() {

        if(!SUPPORT_WHITE_LIST){
            return;
        }

        if (killTask != null) {
            HandlerThreadManager.getInstance().getMainHandler().removeCallbacks(killTask);
            killTask = null;
        }
        scheduledTime = 0;
    }

    public void init(final ActivityTracker tracker) {

        if (!SUPPORT_WHITE_LIST) {
            Log.e("KillMonitor", "init NOT SUPPORT_WHITE_LIST");
            return;
        }
        tracker.addListener(new WhiteListListener());
    }

    public void killProcess(boolean force) {
        BaseApp app = BaseApp.getInstance();
        if (app == null) return;
        // Without force, a process that is visible again stays alive; force skips this check.
        if (AndroidUtils.isAppInForeground(app) && !force) {
            return;
        }

        // The permanent notification is cancelled before the activities are finished and the
        // process is killed.
        cancelNotification(app);
        try {
            VshowApplication.getApp().activityLifecycle.finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            Log.d("KillMonitor", "killProcess", e);
            System.exit(0);
        }

    }

    public void onAppBackground() {
        // Rechecks the foreground state, so a call made while an activity is still visible
        // schedules nothing.
        if (!AndroidUtils.isAppInForeground(BaseApp.getInstance())) {
            scheduleKill();
        }
    }

    public void setKillEnabled(boolean enabled) {
        if (enabled) {
            scheduleKill();
        } else {
            cancelKill();
        }
    }

    private static class KillDoubleBackRunnable implements Runnable {
        @Override
        public void run() {
            instance.killProcess(true);
        }
    }

    private static class KillRunnable implements Runnable {
        @Override
        public void run() {
            // Cleared before killProcess so that, if the process survives because it is in the
            // foreground, a later background event can schedule a new task.
            instance.killTask = null;
            instance.killProcess(false);
        }
    }

    private static class WhiteListListener implements ActivityTracker.VisibilityListener {
        @Override
        public void onVisibilityChanged(boolean isBackground) {
            // Going to the background schedules the kill and coming back cancels it.
            getInstance().setKillEnabled(isBackground);
        }
    }

}
