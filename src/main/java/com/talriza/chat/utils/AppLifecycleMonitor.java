package com.talriza.chat.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Follows whether the app is in the foreground (some activity started) and reports to the time
 * listener how long each foreground stretch lasted (onProgress) and when the app went to the
 * background (onSeek, elapsedRealtime). A background move that the app itself causes (permission
 * dialog, login screen of another app, external launch) is not reported.
 */
public class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static volatile AppLifecycleMonitor instance;

    private int startedCount = 0;
    private long foregroundSince = 0;
    private boolean selfCausedLeave = false;
    private boolean permissionAsked = false;
    private boolean loggingIn = false;
    private boolean initialized = false;
    private TimeProgressListener timeListener;

    public static AppLifecycleMonitor getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleMonitor.class) {
                if (instance == null) {
                    instance = new AppLifecycleMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
            initialized = true;
        }
    }

    public void setTimeListener(TimeProgressListener listener) {
        timeListener = listener;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public boolean isAppForeground() {
        return isForeground();
    }

    /** A system permission dialog is about to take the focus. */
    public void onPermissionRequested() {
        selfCausedLeave = true;
        permissionAsked = true;
    }

    /** Another app's screen (e.g. a login page) is about to take the foreground. */
    public void markLastForeground() {
        selfCausedLeave = true;
    }

    /** The app starts an outside screen itself. */
    public void markExternalLaunch() {
        selfCausedLeave = true;
    }

    public void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            foregroundSince = SystemClock.elapsedRealtime();
            selfCausedLeave = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            long now = SystemClock.elapsedRealtime();
            TimeProgressListener listener = timeListener;
            if (listener != null && !selfCausedLeave && !loggingIn) {
                listener.onProgress(now - foregroundSince);
                listener.onSeek(now);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // An answered permission dialog gives the focus back without stopping the activity, so
        // the leave it stood for is over. The other marks stay, as their outside screens may open
        // through a screen of the app itself.
        if (permissionAsked) {
            permissionAsked = false;
            selfCausedLeave = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
