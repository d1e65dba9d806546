/*
 * NotificationBuilder adds only build to the shared settings. The StandardNotification it returns
 * keeps that builder and hands back its notify id, plus a fresh NotificationCompat.Builder on each
 * toCompatBuilder call.
 */
package notifybuilder;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * A plain notification: title, text, icons and the common settings of its builder.
 */
public class StandardNotification {

    private final NotificationBuilder builder;

    private StandardNotification(NotificationBuilder builder) {
        this.builder = builder;
    }

    public int getNotifyId() {
        return builder.getNotifyId();
    }

    /**
     * Each call builds a new compat builder from the builder's current fields.
     */
    public NotificationCompat.Builder toCompatBuilder(Context context) {
        return builder.newCompatBuilder(context);
    }

    public static class NotificationBuilder extends BaseNotificationBuilder {

        public NotificationBuilder(Context context) {
            super(context);
        }

        public StandardNotification build() {
            return new StandardNotification(this);
        }
    }
}
