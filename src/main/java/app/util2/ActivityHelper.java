package app.util2;

import android.app.Activity;

import com.blankj.utilcode.util.BarUtils;

/**
 * Page set-up for the full-screen pages (bind, lock-screen message): called right after setContentView, it lets the
 * content run under a transparent status bar.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void setup(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BarUtils.transparentStatusBar(activity);
    }
}
