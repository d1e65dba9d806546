// Stand-in for the Transsion push SDK (vendor module, not in the tree, not served): handles a tap on a push notification: opens the notification's target (its deep link,
// extra "extra_noti_deeplink") or else the app's launcher screen.
package com.transsion.push.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class NotificationClickUtils {
    public static final String EXTRA_DEEPLINK = "extra_noti_deeplink";

    private NotificationClickUtils() {
    }

    public static void handleClick(Context context, Intent clickIntent) {
        if (context == null) {
            return;
        }
        String link = clickIntent == null ? null : clickIntent.getStringExtra(EXTRA_DEEPLINK);
        Intent target = null;
        if (!TextUtils.isEmpty(link)) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
            if (target.resolveActivity(context.getPackageManager()) == null) {
                target = null;
            }
        }
        if (target == null) {
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (target == null) {
            PushLogUtils.LOG.w("notification click: nothing to open");
            return;
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }
}
