/*
 * Creates high-importance notification channels and shows MessageModel notifications built through
 * the style registry, using a singleton. MainRunnable holds a context weakly together with a
 * message and, when run, calls showNotification. showNotification resolves the message's style to
 * a builder through BuilderRegistry and posts the built notification under the message's id. It
 * then releases the message's bitmaps and records the notification time in preferences.
 */
package com.melvirex.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.melvirex.sdk.model.MessageModel;
import com.talriza.chat.utils.AppPreferences;

import notification2.BaseNotificationStyle;

import java.lang.ref.WeakReference;

/**
 * 通知管理类
 */
public final class PushNotificationManager {

    private PushNotificationManager() {

    }

    public static PushNotificationManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Channels exist only from API 26, so on older versions this returns without doing anything.
     * The channel is high importance and bypasses Do Not Disturb, but it is hidden on the lock
     * screen and silent: vibration is off, the pattern is a single zero and there is no sound.
     */
    public void createChannel(Context context, String channelId, CharSequence channelName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel notificationChannel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setBypassDnd(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.enableVibration(false);
        notificationChannel.setVibrationPattern(new long[]{ 0 });
        notificationChannel.setSound(null, null);

        NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel);
    }


    private static class SingletonHolder {
        private static final PushNotificationManager instance = new PushNotificationManager();
    }

    private void showNotification(Context context, MessageModel message) {
        if (context == null || message == null) {
            return;
        }
        BaseNotificationStyle builder = BuilderRegistry.getInstance().getBuilder(message.getStyle());
        if (builder == null) {
            return;
        }
        // If the builder or the notification is null, the method returns before notify, so the
        // bitmaps are not recycled and the time is not recorded on those paths.
        Notification notification = builder.buildNotification(context, message);
        if (notification == null) {
            return;
        }
        int notificationId = message.getNotificationId();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
        message.recycleBitmaps();
        // 记录通知时间
        AppPreferences.getInstance().markNotificationTime();
    }

    private static class MainRunnable implements Runnable {
        /**
         * Held weakly so a queued runnable does not keep the context alive; run does nothing once
         * the context has been collected.
         */
        protected WeakReference<Context> mContextWeakReference;
        protected MessageModel mMessage;


        public MainRunnable(Context context, MessageModel message) {
            mContextWeakReference = new WeakReference<>(context);
            mMessage = message;
        }

        @Override
        public void run() {
            Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }

            PushNotificationManager.getInstance().showNotification(context, mMessage);
        }
    }
}
