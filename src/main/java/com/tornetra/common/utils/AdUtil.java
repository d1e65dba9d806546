/*
 * Ad helpers: one checks whether the host app is built debuggable, and one releases a native ad
 * info when one is given.
 */
package com.tornetra.common.utils;

import android.content.pm.ApplicationInfo;

import com.tornetra.common.bean.TAdNativeInfo;

import app.video.res.AppContextHolder;

public class AdUtil {
    public static boolean isDebuggable() {
        boolean debuggable = false;
        // Any exception while reading the app info is swallowed, and the answer falls back to
        // false.
        try {
            ApplicationInfo appinfo = AppContextHolder.getContext().getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ignored) {
        }
        return debuggable;
    }


    public static void release(TAdNativeInfo nativeInfo) {
        if (nativeInfo != null) {
            nativeInfo.release();
        }
    }
}
