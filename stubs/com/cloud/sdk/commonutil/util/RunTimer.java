// Stand-in for the hisavana SDK's common utils (com.cloud.sdk.commonutil, vendor, not served): a one-shot timeout timer on the main thread.
package com.cloud.sdk.commonutil.util;

import android.os.Handler;
import android.os.Looper;

public class RunTimer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TimeoutListener listener;
    private int timeoutMillis;
    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            TimeoutListener l = listener;
            if (l != null) {
                l.isTimeOut();
            }
        }
    };

    public interface TimeoutListener {
        void isTimeOut();
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public void setTimeout(int millis) {
        this.timeoutMillis = millis;
    }

    public void start() {
        main.removeCallbacks(fire);
        main.postDelayed(fire, Math.max(0, timeoutMillis));
    }

    public void cancel() {
        main.removeCallbacks(fire);
    }
}
