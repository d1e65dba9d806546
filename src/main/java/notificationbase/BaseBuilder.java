package notificationbase;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * A built custom-layout notification: turns its builder's settings into a NotificationCompat.Builder.
 */
public abstract class BaseBuilder<T extends BaseNotification> {

    protected final T builder;

    protected BaseBuilder(T builder) {
        this.builder = builder;
    }

    public int getNotificationId() {
        return builder.getNotificationId();
    }

    public NotificationCompat.Builder toCompatBuilder(Context context) {
        return builder.newCompatBuilder(context);
    }
}
