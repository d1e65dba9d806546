/*
 * Shows an alert for a sticker, reports statistics on cancel and confirm, and on confirm opens the
 * app-store listing for that sticker id, or shows a toast when there is no network. At most one
 * dialog is tracked in the dialog field: while it is non-null a new show does nothing, and every
 * dismiss path clears it so the next show can proceed. Showing needs a non-empty item id, a
 * non-finishing activity, and a caller lifecycle of at least RESUMED.
 */
package com.talriza.chat.camera.recorder.fragment.effects.paster;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.BaseDialogFragment;
import com.tn.lib.widget.dialog.DialogCancelListener;
import com.tn.lib.widget.dialog.DialogListener;
import com.transsion.updatesdk.VersionManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.R;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

/**
 * Dialog shown for a sticker that cannot be used, offering to open the store.
 */
public class PasterDialogHelper {

    private BaseDialogFragment dialog;

    /**
     * The finally block clears the field even if dismiss throws, so a failed dismiss cannot block
     * later prompts.
     */
    public void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }
        }
    }

    public void showDialogByResId(FragmentActivity fromActivity, int resId, String itemId) {
        showDialog(fromActivity, fromActivity.getString(resId), itemId);
    }

    /** Same as showDialogByResId: the store prompt with its text from a string resource. */
    public void show(FragmentActivity fromActivity, int resId, String itemId) {
        showDialogByResId(fromActivity, resId, itemId);
    }

    /**
     * Returns at once when itemId is empty or the activity is null.
     */
    public void showDialog(FragmentActivity fromActivity, String content, String itemId) {
        if (TextUtils.isEmpty(itemId) || fromActivity == null)
            return;

        Activity activity = fromActivity;
        // Walks up to the outermost parent activity. The dialog is attached to that activity,
        // while the lifecycle check uses fromActivity.
        while (null != activity.getParent()) {
            activity = activity.getParent();
        }
        if (null == activity) {
            return;
        }

        AlertDialogBuilder.Builder builder = null;
        // The builder is created only when no dialog is held; otherwise it stays null and the
        // check below returns, so repeat calls while a prompt is up do nothing.
        if (dialog == null) {
            if (activity.isFinishing()) {
                return;
            }
            if (!fromActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return;
            }

            Activity finalActivity = activity;
            builder = new AlertDialogBuilder.Builder()
                    .setContent(content)
                    .setButtonText(activity.getString(R.string.dialog_cancel_button))
                    .setCancelable(true)
                    .setCancelListener(new DialogCancelListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling reports event 100104 for the item.
                            dialog = null;
                            StatisticsManager.reportItemIdEvent(100104, itemId);
                        }
                    })
                    .setClickListener(new DialogListener() {
                        @Override
                        public void onCancelClick() {
                            dialog = null;
                        }

                        @Override
                        public void onConfirmClick() {
                            // Confirming reports event 100105, then builds the store link from the
                            // package name, the fixed "app" and "sticker" values, and the item id.
                            dialog = null;
                            StatisticsManager.reportItemIdEvent(100105, itemId);
                            boolean available = NetworkUtils2.isNetworkAvailable(finalActivity);
                            if (available) {
                                String uri = AndroidUtils.buildGooglePlayUrl(fromActivity.getPackageName(),
                                        "app",
                                        "sticker",
                                        itemId,
                                        null, null);
                                VersionManager.INSTANCE.jumpToStore(fromActivity, uri);
                            } else {
                                ToastUtils2.getInstance().show(finalActivity, R.string.base_network_unavailable);
                            }
                        }
                    });
        }
        if (builder == null) {
            return;
        }
        // Both conditions are checked again right before showing, because showing a dialog
        // fragment on a finishing or non-resumed activity risks losing state.
        if (activity.isFinishing()) {
            return;
        }
        if (!fromActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        dialog = builder.build();
        // Shown under the fragment tag "upgrade".
        dialog.showSafely(activity, "upgrade");
    }
}
