/*
 * NotificationBuilder collects the settings through chained setters, and build wraps that same
 * builder object in a PushNotification without copying its fields. show reads the fields only when
 * it runs, fills a NotificationCompat.Builder with them and posts the result under the builder's
 * notifyId. A setter called after build therefore still changes what a later show posts.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * A plain system notification for a push (PushFloatController's fallback when the float cannot show): title, text,
 * channel, group and a fixed notification id, posted through NotificationManagerCompat.
 */
public class PushNotification {
    /**
     * The builder whose fields show reads; it is shared with the caller, not a snapshot.
     */
    private final NotificationBuilder builder;

    private PushNotification(NotificationBuilder builder) {
        this.builder = builder;
    }

    public void show(Context context) {
        // Every setting except the group goes straight into the compat builder; autoCancel removes
        // the notification once its content intent is tapped.
        NotificationCompat.Builder compat = new NotificationCompat.Builder(context,
                builder.channelId == null ? "" : builder.channelId)
                .setSmallIcon(builder.smallIcon)
                .setContentTitle(builder.title)
                .setContentText(builder.content)
                .setContentIntent(builder.contentIntent)
                .setAutoCancel(builder.autoCancel);
        // A null group leaves the notification ungrouped rather than passing null to setGroup.
        if (builder.group != null) {
            compat.setGroup(builder.group);
        }
        try {
            // Posting again with the same notifyId replaces the notification already shown under
            // that id instead of adding a second one.
            NotificationManagerCompat.from(context).notify(builder.notifyId, compat.build());
        } catch (SecurityException e) {
            // No notification permission: nothing is shown.
        }
    }

    public static class NotificationBuilder {
        private String channelId;
        private PendingIntent contentIntent;
        private int smallIcon;
        private String title;
        private String content;
        private String group;
        private boolean autoCancel;
        /**
         * Stays 0 when setNotifyId is never called, so all such notifications share one id.
         */
        private int notifyId;

        public NotificationBuilder(Context context) {
        }

        public NotificationBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public NotificationBuilder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public NotificationBuilder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotificationBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public NotificationBuilder setGroup(String group) {
            this.group = group;
            return this;
        }

        public NotificationBuilder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public NotificationBuilder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public PushNotification build() {
            return new PushNotification(this);
        }
    }
}
