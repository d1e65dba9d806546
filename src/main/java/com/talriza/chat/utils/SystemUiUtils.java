/*
 * Takes an activity's window out of sticky immersive full screen by clearing the hide-navigation,
 * fullscreen and immersive-sticky flags on its decor view.
 */
package com.talriza.chat.utils;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public class SystemUiUtils {

    private static volatile Point[] screenPoints = new Point[2];

    /** Sets up a screen that shows the system bars: leaves the immersive full screen. */
    public static void setup(Activity activity) {
        clearImmersiveFlags(activity);
    }

    /**
     * 退出全屏
     */
    public static void clearImmersiveFlags(Activity activity) {
        int sysFlag = activity.getWindow().getDecorView().getSystemUiVisibility();
        // True when the sticky flag is already set, because OR-ing it in leaves the value
        // unchanged; otherwise the flags stay as they are.
        boolean isTranslucent =
                ((sysFlag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == sysFlag);
        if (isTranslucent) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    sysFlag & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            & ~View.SYSTEM_UI_FLAG_FULLSCREEN
                            & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
