// Stand-in for the Transsion push SDK (vendor module, not in the tree, not served): status/navigation bar colours and light/dark icons for the push pages.
package com.transsion.push.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void setNavigationBarColor(Activity activity, int colorRes) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** light = dark icons on a light bar. */
    public static void setStatusBarLightMode(Window window, boolean light) {
        if (window == null) {
            return;
        }
        setFlag(window.getDecorView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    public static void setNavigationBarLightMode(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        setFlag(activity.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    private static void setFlag(View decor, int flag, boolean on) {
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
