/*
 * Clears image memory: unless forced, it runs only when ten minutes of uptime have passed since
 * the last run, calling the app's initComponents and then emptying the drawable cache.
 */
package com.talriza.chat.base.glide;

import android.content.Context;
import android.os.SystemClock;

import com.talriza.chat.base.app.BaseApp;

public class GlideMemoryHelper {
    protected static long mLastClearMemoryMills = 0l;

    public static void clearMemory(Context context, boolean force) {
        // 频繁清理的时间间隔
        if (force || SystemClock.uptimeMillis() - mLastClearMemoryMills >= 10 * 60 * 1000 /*10分*/ ) {
            BaseApp.getInstance().initComponents(context);
            DrawableMemoryCache.getInstance().clearCache();
            mLastClearMemoryMills = SystemClock.uptimeMillis();
        }
    }
}
