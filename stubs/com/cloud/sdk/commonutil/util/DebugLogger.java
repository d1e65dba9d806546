// Stand-in for the hisavana SDK's common utils (com.cloud.sdk.commonutil, vendor, not served): debug logging to logcat.
package com.cloud.sdk.commonutil.util;

import android.util.Log;

public final class DebugLogger {
    public static final String DEFAULT_CHANNEL = "ssp";

    private DebugLogger() {
    }

    public static void log(String message, String channel) {
        Log.d(channel, String.valueOf(message));
    }
}
