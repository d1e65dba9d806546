package com.tornetra.common.utils;

import android.util.Log;

/**
 * Logger of the ad mediation code: AdLogUtil.Log().d/w/e(tag, msg) write to logcat under "ad_" + tag.
 */
public class AdLogUtil {
    private static final AdLogUtil INSTANCE = new AdLogUtil();

    public static AdLogUtil Log() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        Log.d("ad_" + tag, String.valueOf(msg));
    }

    public void w(String tag, String msg) {
        Log.w("ad_" + tag, String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        Log.e("ad_" + tag, String.valueOf(msg));
    }
}
