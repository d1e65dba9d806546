package com.rentevo.mvlibrary.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Timing log of the MV render/encode loop: start() marks a time, each trace(step) logs the
 * milliseconds since the previous mark and marks again.
 */
public class TraceLog {
    private static final String TAG = "TraceLog";
    private static long lastTime = SystemClock.elapsedRealtime();

    public static void start() {
        lastTime = SystemClock.elapsedRealtime();
    }

    public static void trace(String step) {
        long now = SystemClock.elapsedRealtime();
        Log.d(TAG, step + " +" + (now - lastTime) + "ms");
        lastTime = now;
    }
}
