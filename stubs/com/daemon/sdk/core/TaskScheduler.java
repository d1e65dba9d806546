// Stand-in for the daemon keep-alive SDK (com.daemon.sdk, proprietary, not served): runs tasks on the main
// thread after a delay.
package com.daemon.sdk.core;

import android.os.Handler;
import android.os.Looper;

public final class TaskScheduler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
