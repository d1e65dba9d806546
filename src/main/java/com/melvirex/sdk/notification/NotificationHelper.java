/*
 * Posts one group-summary notification for each known PushGroup and schedules cleanup through
 * NotificationReceiver, all through a process-wide singleton. postNotification checks the context
 * and the group and skips posting when a notification with the group's code is already active.
 * Otherwise it builds a big-text notification whose tap fires NotificationUtil's launch intent and
 * posts it under the group's tag and code. The NotificationManager is looked up once and reused,
 * and both public mutators are synchronized on the singleton.
 */
package com.melvirex.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.melvirex.sdk.model.PushGroup;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.notification.NotificationReceiver;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.utils.CommonUtils;

import java.util.Random;

public final class NotificationHelper {

    private NotificationHelper() {

    }

    private volatile NotificationManager notificationManager;

    public static NotificationHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The lookup uses the first context passed in; later calls return the cached manager whatever
     * context they give.
     */
    public NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Scans the active notifications matching the id only, so an entry with this id under any tag
     * counts as active.
     */
    public boolean isNotificationActive(Context context, int notifyId) {
        NotificationManager notificationManager = getNotificationManager(context);
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            if (notification.getId() == notifyId) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clearNotifications(Context context, PushGroup group) {
        NotificationReceiver.Companion.scheduleCleanup(context);
    }

    public synchronized void postNotification(Context context,
                                              PushGroup group, String channelId, String title, String desc) {

        if (context == null) {
            return;
        }
        if (PushGroup.isNullOrUnspecified(group)) {
            return;
        }
        if (!group.isKnownGroup()) {
            return;
        }
        // The group code serves as the notification id and as the duplicate check just below; the
        // group key becomes the group name and is passed into the launch intent.
        int cancelId = group.getCode();
        String tag = group.getKey();

        if (isNotificationActive(context, cancelId)) {
            return;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_logo_black)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setAutoCancel(false)
                .setGroup(tag)
                .setGroupSummary(true);
        //标题
        if (!TextUtils.isEmpty(title)) {
            // The title falls back to desc when it is empty: with title "" and desc "New message",
            // both title and text become "New message".
            mBuilder.setContentTitle(title);
        } else if (!TextUtils.isEmpty(desc)) {
            mBuilder.setContentTitle(desc);
        }
        //正文
        if (!TextUtils.isEmpty(desc)) {
            mBuilder.setContentText(desc);
        }

        Intent actionIntent = NotificationUtil.createLaunchIntent(context, tag, cancelId,
                "", "web", "g_id_" + cancelId, false, false);
        // A random request code keeps this PendingIntent distinct from earlier ones built for an
        // equal intent, which Android would otherwise match and reuse.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), actionIntent, CommonUtils.getPendingIntentFlags());
        mBuilder.setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();
        NotificationManager notificationManager = getNotificationManager(context);
        // Posted with group.getTag() as the tag and the group code as the id, so updating or
        // cancelling it later needs that same pair.
        notificationManager.notify(group.getTag(), cancelId, notification);
    }


    private static class SingletonHolder {
        private static final NotificationHelper instance = new NotificationHelper();
    }
}
