/*
 * Dialog that skips show and dismiss while its activity is finishing or destroyed.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class SafeDialog extends Dialog {
    private Activity activity;

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Throws ClassCastException when the context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public void dismiss() {
        // Also does nothing when the dialog has no window.
        if (activity != null && getWindow() != null) {
            if (activity instanceof Activity) {
                if (!isActivityFinished(activity)) {
                    super.dismiss();
                }
            } else {
                super.dismiss();
            }
        }
    }

    @Override
    public void show() {
        if (activity != null && !isActivityFinished(activity)) {
            super.show();
        }
    }

    public static boolean isActivityFinished(Activity activity) {
        return activity.isDestroyed() || activity.isFinishing();
    }
}
