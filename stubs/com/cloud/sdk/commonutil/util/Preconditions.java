// Stand-in for the hisavana SDK's common utils (com.cloud.sdk.commonutil, vendor, not served): main-thread posting and argument checks.
package com.cloud.sdk.commonutil.util;

import android.os.Handler;
import android.os.Looper;

public final class Preconditions {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onRun();
    }

    private Preconditions() {
    }

    /** Runs the callback on the main thread (at once when already there). */
    public static void post(final Callback callback) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onRun();
        } else {
            MAIN.post(callback::onRun);
        }
    }

    /** Throws when called off the main thread. */
    public static void check() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
