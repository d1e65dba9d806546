// Stand-in for the Transsion baselib module (not in the tree, not served): current theme.
package com.transsion.baselib.utils;

import android.content.res.Configuration;

import com.blankj.utilcode.util.Utils;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static boolean isDarkMode() {
        int mode = Utils.getApp().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
