/*
 * Receives push messages and turns them into notifications. The override a copies every entry of
 * the message's b() map into the shared messageData field, and when c() is non-null it calls
 * showNotification with c().b() as content and c().a() as title. showNotification copies
 * messageData into a LaunchActivity intent as extras and then clears the map. It then posts a
 * custom RemoteViews notification that fires that intent when tapped. Because messageData is an
 * instance field, entries from a message that posts no notification stay in the map until the next
 * showNotification call. The override b only logs each new token after the superclass handles it.
 */
package com.talriza.chat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.aa;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c_2;
import com.talriza.chat.R;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.util.NotificationHelper;
import com.talriza.chat.util.TimeUtil;
import com.talriza.chat.ui.activity.LaunchActivity;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Carries data entries from a() to showNotification and is emptied only inside
     * showNotification, so it can hold entries from several earlier messages at once.
     */
    Map<String, String> messageData = new HashMap<>();

    @Override
    public void a(c_2 remoteMessage) {

        Logger.info("MyFirebaseMsgService", "From: " + remoteMessage.a());

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.b());
            // handle the key-value data if any.
            for (String key : remoteMessage.b().keySet()) {
                Object value = remoteMessage.b().get(key);
                // Each value is cast to String, so a value of another type throws
                // ClassCastException here; a repeated key overwrites the earlier entry, including
                // one left over from a previous message.
                messageData.put(key, (String) value);
                Log.d("MyFirebaseMsgService", "Key: " + key + " Value: " + value);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.c().b());
            // Argument order matters: c().b() goes in as content and c().a() as title, matching
            // showNotification's (content, title) parameters.
            showNotification(remoteMessage.c().b(), remoteMessage.c().a());
        }
    }

    private void showNotification(String content, String title) {
        String channelId = getString(R.string.default_notification_channel_id);

        // The same ID serves as the PendingIntent request code, the notify ID and the
        // extra_notification_id extra, so all three refer to one notification.
        int notificationID = NotificationHelper.nextNotificationId();
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        for (String key : messageData.keySet()) {
            intent.putExtra(key, messageData.get(key));
        }
        intent.putExtra("extra_notification_id", notificationID);
        // Clearing comes after the extras are copied; moving it above the loop would send an
        // intent with no data, and dropping it would carry this message's data into the next
        // notification.
        messageData.clear();
        // Using the notification ID as request code keeps each PendingIntent distinct, so one
        // notification's extras do not replace another's; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pintent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT);

        aa.c_2 notificationBuilder =
                new aa.c_2(this, channelId)
                        .a(R.mipmap.icon_lannetro_notification)
                        .d(true)
                        .c(Notification.PRIORITY_MAX);

        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.view_notification);
        // A null or empty title falls back to the fixed app label, so the tag view is never blank.
        if (TextUtils.isEmpty(title)) title = "Lannetro";
        remoteView.setTextViewText(R.id.tag_tv, title);
        remoteView.setTextViewText(R.id.content_tv, content);
        remoteView.setTextViewText(R.id.time_tv, TimeUtil.formatTime(System.currentTimeMillis()));
        remoteView.setViewVisibility(R.id.iv_music, View.GONE);
        remoteView.setViewVisibility(R.id.iv_user, View.GONE);
        remoteView.setViewVisibility(R.id.iv_cover, View.GONE);
        // A tap on the notice_view element of the custom layout fires the one-shot PendingIntent
        // built above.
        remoteView.setOnClickPendingIntent(R.id.notice_view, pintent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // If this returns, the extras were already copied and messageData already cleared, so that
        // message's data is not shown anywhere.
        if (notificationManager == null) {
            Logger.debug("MyFirebaseMsgService", "notificationManager is null");
            return;
        }
        notificationBuilder.a(channelId);
        notificationBuilder.b(Notification.VISIBILITY_PUBLIC);
        notificationBuilder.c(true);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, a notification posted to a channel that does not exist is not
            // shown, so the channel is created here before notify on every message.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "lannetro-fcm-push",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = notificationBuilder.b();
        // Assigning contentView and bigContentView directly on the built Notification makes the
        // same RemoteViews fill both the collapsed and the expanded view.
        notification.contentView = remoteView;
        notification.bigContentView = remoteView;
        notificationManager.notify(notificationID, notification);
    }

    @Override
    public void b(String s) {
        // The superclass handles the token first; here the token is only logged, not stored.
        super.b(s);
        Logger.info("MyFirebaseMsgService", "NEW_TOKEN: " + s);
    }
}
