package com.talriza.chat.utils;

import android.os.SystemClock;

/**
 * Keeps when the current third-party sign-in started (the Google login page calls onSignInStart
 * each time it builds the sign-in intent).
 */
public class LoginTracker {

    private static final LoginTracker INSTANCE = new LoginTracker();

    private volatile long signInStartTime;

    private LoginTracker() {
    }

    public static LoginTracker getInstance() {
        return INSTANCE;
    }

    public void onSignInStart() {
        signInStartTime = SystemClock.elapsedRealtime();
    }
}
