// Stand-in for the Transsion ad-wrapper module (not in the tree, not served): its logger (logcat, tag "WrapperAd").
package com.transsion.wrapperad.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void log(String msg) {
        Log.d("WrapperAd", String.valueOf(msg));
    }
}
