/*
 * Pins a launcher shortcut that opens LaunchActivity in recorder mode, through one shared
 * instance. showRecorderDialog asks first, once per install through a persisted flag;
 * pinShortcutNow skips the question. pinRecorderShortcut toasts and stops if the shortcut is
 * already pinned. Otherwise it requests the pin, and from O a one-shot broadcast receiver confirms
 * success. If the request fails on a matched manufacturer, a main-thread handler shows a
 * permission dialog 500 ms later, leading to a vendor screen or the app's settings page. Success
 * stores a timestamp; releaseReceiver and clearHandler cancel pending work.
 */
package app.recorder;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.utils.AppLifecycleMonitor;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;

import app.util2.AndroidUtils;
import app.util2.PermissionCompat;
import app.util2.ToastUtils2;

import app.norvolin.ShareConfig;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 按需调用录制快捷方式的相关方法。
 */
public class RecorderShortcutHelper {
    private static final Object lock = new Object();
    /**
     * Volatile plus the second null check inside the lock ensures concurrent first callers build a
     * single instance.
     */
    private static volatile RecorderShortcutHelper instance;
    private boolean dialogEnabled = false;
    /**
     * In-memory copy of the persisted flag; compareAndSet lets only one caller show the dialog.
     */
    private AtomicBoolean dialogShown = new AtomicBoolean(false);
    /**
     * Non-null only while a pin callback is awaited; releaseReceiver sets it back to null.
     */
    private BroadcastReceiver recorderReceiver;
    /**
     * Non-null while a delayed permission-dialog retry may still run; retryShowDialog checks it
     * before showing.
     */
    private Handler handler;

    private RecorderShortcutHelper() {}

    public static RecorderShortcutHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RecorderShortcutHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Returns 0 when the request is accepted on O and above (success arrives later by broadcast),
     * 1 when accepted below O (the caller records success at once) and -1 otherwise. The request
     * is only tried when the app is in the foreground and the activity is resumed; the && order
     * keeps requestPinShortcut from running otherwise.
     */
    private int requestPinShortcut(FragmentActivity activity, String id, Intent shortcutIntent, int iconResId, int stringResId, int requestCode, String action) {
        Intent callbackIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O, a shortcut intent must carry an action, so ACTION_VIEW is filled in when
            // none is set.
            if (shortcutIntent.getAction() == null) {
                shortcutIntent.setAction(Intent.ACTION_VIEW);
            }
            callbackIntent = new Intent(action);
        } else {
            callbackIntent = new Intent();
        }
        ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(activity, id)
                .setIcon(IconCompat.createWithResource(activity, iconResId))
                .setShortLabel(activity.getString(stringResId))
                .setIntent(shortcutIntent)
                .build();
        // The launcher fires this sender after the pin succeeds; on O and above its action matches
        // the receiver registered in pinRecorderShortcut.
        IntentSender intentSender = PendingIntent.getBroadcast(activity, requestCode, callbackIntent, CommonUtils.getPendingIntentFlags()).getIntentSender();
        PermissionCompat.hook.onOtherAppData();
        if (AppLifecycleMonitor.getInstance().isForeground() && AndroidUtils.isLifecycleResumed(activity.getLifecycle())
                && ShortcutManagerCompat.requestPinShortcut(activity, shortcutInfo, intentSender)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0 : 1;
        }
        return -1;
    }

    private boolean hasRecorderShortcut(Context context) {
        // Flag 4 selects pinned shortcuts, matching the bit test in getShortcuts. Below N_MR1 the
        // list is empty, so this returns false.
        List<ShortcutInfo> shortcuts = getShortcuts(context, ShortcutManager.FLAG_MATCH_PINNED);
        if (shortcuts.isEmpty()) {
            return false;
        }
        // Matches by the id pinRecorderShortcut uses, so a pinned shortcut with another id does
        // not count.
        for (ShortcutInfo shortcutInfo : shortcuts) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && "viskt_recorder".equals(shortcutInfo.getId())) {
                return true;
            }
        }
        return false;
    }

    private void clearHandler() {
        if (handler != null) {
            // Removing the posted runnable cancels a permission dialog that has not appeared yet;
            // nulling the field makes retryShowDialog do nothing if it still runs.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * On R and above the flags go straight to ShortcutManager.getShortcuts. From N_MR1 up to R
     * the list is built from the older getters: bit 1 is manifest, 2 is dynamic and 4 is pinned,
     * so 6 gives dynamic plus pinned. Below N_MR1 the list is always empty.
     */
    public static List<ShortcutInfo> getShortcuts(Context context, int matchFlags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getSystemService(ShortcutManager.class).getShortcuts(matchFlags);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return Collections.emptyList();
        } else {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            // A new list is filled only with the groups whose bits are set; for example 4 adds
            // only getPinnedShortcuts().
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            if ((matchFlags & ShortcutManager.FLAG_MATCH_MANIFEST) != 0) {
                shortcuts.addAll(sm.getManifestShortcuts());
            }
            if ((matchFlags & ShortcutManager.FLAG_MATCH_DYNAMIC) != 0) {
                shortcuts.addAll(sm.getDynamicShortcuts());
            }
            if ((matchFlags & ShortcutManager.FLAG_MATCH_PINNED) != 0) {
                shortcuts.addAll(sm.getPinnedShortcuts());
            }
            return shortcuts;
        }
    }

    /**
     * Tries the two activity names in order and returns the first intent that resolves; null if
     * neither does.
     */
    private Intent buildMiuiPermissionIntent(Context context) {
        String[] extraActivities = {"com.miui.permcenter.permissions.PermissionsEditorActivity"
                , "com.miui.permcenter.permissions.AppPermissionsEditorActivity"};

        for (int i = 0, length = extraActivities.length; i < length; i++) {
            String value = extraActivities[i];
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", value);
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (canResolveIntent(context, intent)) {
                return intent;
            }
        }
        return null;
    }

    private boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
        // A null or empty result both count as "no activity can handle it".
        return list != null && list.size() > 0;
    }

    private Intent buildPermissionIntent(Context context) {

        Intent intent = null;
        // Branches are checked in order and the first match wins, so "oneplus" is tested before
        // "oppo". For example manufacturer "Xiaomi" gives "xiaomi_…" and takes the first branch. A
        // Huawei match leaves intent null, and so does getLaunchIntentForPackage when the package
        // is not installed; the caller then falls back to app settings.
        String info = Build.MANUFACTURER.toLowerCase() + "_" + Build.FINGERPRINT.toLowerCase();
        if (info.contains("xiaomi")) {
            intent = buildMiuiPermissionIntent(context);
        } else if (info.contains("vivo")) {
            intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        } else if (info.contains("oneplus")) {
            intent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
        } else if (info.contains("oppo")) {
            intent = new Intent();
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity");
            if (!canResolveIntent(context, intent)) {
                intent = null;
            }

        } else if (info.contains("huawei")) {
        }

        return intent;
    }

    private void retryShowDialog(FragmentActivity activity) {
        // The handler is cleared when the pin broadcast arrives or on release, so a late success
        // suppresses the dialog.
        if (handler != null) {
            showPermissionDialog(activity);
        }
    }

    private boolean isKnownOem() {
        String info = Build.MANUFACTURER.toLowerCase() + "_" + Build.FINGERPRINT.toLowerCase();
        // Tests the same five substrings as buildPermissionIntent, so Huawei also counts here.
        return info.contains("xiaomi")
                || info.contains("vivo")
                || info.contains("oneplus")
                || info.contains("oppo")
                || info.contains("huawei");
    }

    private void pinRecorderShortcut(FragmentActivity activity) {
        // Already pinned: a toast is shown and no request, receiver or retry is created.
        if (hasRecorderShortcut(activity)) {
            ToastUtils2.getInstance().showToast(activity, 2131886393);
            return;
        }
        dialogEnabled = false;
        Context context = activity.getApplicationContext();
        StatisticsManager.reportSimpleLaunch(100073);

        String actionTBR = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            actionTBR = "action_tbr";
            // Registered only once; later calls reuse the receiver still waiting.
            if (recorderReceiver == null) {
                recorderReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (intent != null && TextUtils.equals("action_tbr", intent.getAction())) {
                                // Cancels the pending permission dialog before recording success,
                                // because the pin did go through.
                                clearHandler();
                                recordShortcutSuccess(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // In finally, so the receiver unregisters after its first broadcast
                            // even if recording throws.
                            releaseReceiver(context);
                        }
                    }
                };
                // Registered on the application context, which outlives the activity passed in.
                context.registerReceiver(recorderReceiver, new IntentFilter(actionTBR));
            }
        }
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("enter_video_recorder", true);
        intent.putExtra("intent_launch_type", 1);
        // NEW_TASK lets the launcher start it from outside an activity; CLEAR_TOP drops activities
        // above an existing LaunchActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isKnownOem();
        }
        int ret = requestPinShortcut(activity, "viskt_recorder", intent, 2131689715,
                2131887693, 0, actionTBR);

        // Only 1, the pre-O path, records success here; 0 waits for the broadcast.
        if(ret > 0) {
            recordShortcutSuccess(context);
        }

        // Only a refused request (-1) on a matched manufacturer schedules the dialog; elsewhere
        // failure is silent.
        if(ret == -1 && isKnownOem()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Captures the activity and runs after 500 ms unless clearHandler removes it first.
            handler.postDelayed(() -> {
                retryShowDialog(activity);
            }, 500L);
        }
    }

    private void showPermissionDialog(Activity activity) {
        // The dialog cannot be dismissed by back or outside taps; cancel does nothing, confirm
        // opens permission settings.
        new AlertDialogBuilder.Builder()
                .setTitle(activity.getString(2131887498))
                .setMessage(activity.getString(2131887365))
                .setCancelText(activity.getString(2131886164))
                .setConfirmText(activity.getString(2131886651))

                .setCancelable(false)
                .setCancelBackground(R.drawable.libui_sub_btn2_selector)
                .setCancelTextColor(ContextCompat.getColor(activity, R.color.cl32))
                .setConfirmBackground(R.drawable.libui_sub_btn2_selector)
                .setConfirmTextColor(ContextCompat.getColor(activity, R.color.cl32))
                .setListener(new DialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        openPermissionSettings(activity);
                    }
                }).build().showDialog(activity, "confirm_dialog");
    }

    private void openAppSettings(Activity activity, Intent intent) {
        // Turns the passed intent into the system app-details screen for this package.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    private void openPermissionSettings(Activity activity) {
        Intent intent = null;
        try {
            // A vendor intent that resolves but fails to start is caught and falls back to app
            // details; an exception from that fallback is not caught.
            intent = buildPermissionIntent(activity);

            if (intent != null) {
                activity.startActivity(intent);
            } else {
                // no vendor-specific permission screen available
                intent = new Intent();
                openAppSettings(activity, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent();
            openAppSettings(activity, intent);
        }


    }

    public void releaseReceiver(Context context) {
        if (recorderReceiver != null) {
            try {
                // Must be the context the receiver was registered on; failures are logged, and
                // finally still drops the reference so it is not unregistered twice.
                context.unregisterReceiver(recorderReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorderReceiver = null;
            }
        }
        // Runs even with no receiver, so release also cancels any pending retry.
        clearHandler();
    }

    public void showRecorderDialog(FragmentActivity activity) {
        // The in-memory flag is checked first, so preferences are read only while it is still
        // false.
        if (!dialogEnabled || dialogShown.get()) {
            return;
        }
        this.dialogShown.set(AppPreferences.getInstance().getBoolean("KEY_DIALOG_SHOWED_RECORDER", false));
        // The persisted value is loaded before the swap; if it was true the swap fails and no
        // dialog is shown.
        if (dialogShown.compareAndSet(false, true)) {
            // Saved before the dialog appears, so it is not offered again even if the user never
            // answers.
            AppPreferences.getInstance().putBoolean("KEY_DIALOG_SHOWED_RECORDER", true);
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.showWithResId(activity, 0, 2131887364, R.string.no, R.string._ok, ShareConfig.DEFAULT,
                    new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onRight() {
                            dialog.dismiss();
                            // Dismisses first, then pins, which may show a toast or the permission
                            // dialog.
                            pinRecorderShortcut(activity);
                        }

                        @Override
                        public void onLeft() {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * A null activity returns without touching either flag.
     */
    public void pinShortcutNow(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // Marks the offer as already shown, in memory and in preferences, so showRecorderDialog
        // will not ask later.
        dialogShown.compareAndSet(false, true);
        AppPreferences.getInstance().putBoolean("KEY_DIALOG_SHOWED_RECORDER", true);
        pinRecorderShortcut(activity);
    }

    private void recordShortcutSuccess(Context context) {
        recordShortcutTime(context, true);
    }

    private void recordShortcutTime(Context context, boolean success) {
        // A false value records nothing; true stores the current epoch milliseconds, overwriting
        // any earlier time.
        if(success){
            AppPreferences.getInstance().putLong("KEY_SHORT_CUT_SUCCESS_TIME",System.currentTimeMillis());
        }
    }

}
