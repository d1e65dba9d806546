// Stand-in for the Transsion baselib module (not in the tree, not served): device facts.
package com.transsion.baselib.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

public final class DeviceUtils {
    private static final long LOW_END_RAM = 3L * 1024 * 1024 * 1024;

    private DeviceUtils() {
    }

    /** Low-end: the system says so, or less than 3 GB of RAM. */
    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (am.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem < LOW_END_RAM;
    }
}
