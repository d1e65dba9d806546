/*
 * A subclass fills remoteViews and the caller chains setters, each returning this;
 * newCompatBuilder then turns the stored settings into a NotificationCompat.Builder, and
 * BaseBuilder reaches it through package-private access. Unset values are left out rather than
 * passed on: a null title or text, a recycled large icon, an empty group, or a sound name with no
 * matching raw resource. A zero small icon falls back to the app icon, and a non-positive time
 * falls back to the current time.
 */
package notificationbase;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * The builder side of a notification drawn from a custom layout (remoteViews, filled by the subclass): id, channel,
 * icons, texts, time, intents, group, sound, priority and whether a clear button is offered.
 */
public abstract class BaseNotification {

    private final Context context;
    /**
     * Filled by the subclass; while it stays null the notification uses the standard layout with
     * the title and text.
     */
    protected RemoteViews remoteViews;
    private int notificationId;
    private String channelId;
    private int smallIcon;
    private Bitmap largeIcon;
    private String contentTitle;
    private String contentText;
    /**
     * Zero until setWhen is called; newCompatBuilder treats any value of zero or below as the
     * current time.
     */
    private long when;
    /**
     * Passed to setPriority, which Android honours only below 8.0; from 8.0 on the channel's
     * importance decides.
     */
    private int channelPriority = NotificationCompat.PRIORITY_DEFAULT;
    private PendingIntent contentIntent;
    private PendingIntent deleteIntent;
    private boolean autoCancel;
    private String groupTag;
    private boolean clearEnabled;
    private String soundName;
    private boolean ongoing;

    protected BaseNotification(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public BaseNotification setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public BaseNotification setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public BaseNotification setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public BaseNotification setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public BaseNotification setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public BaseNotification setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public BaseNotification setWhen(long when) {
        this.when = when;
        return this;
    }

    public long getWhen() {
        return when;
    }

    public BaseNotification setChannelPriority(int channelPriority) {
        this.channelPriority = channelPriority;
        return this;
    }

    public BaseNotification setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public BaseNotification setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
        return this;
    }

    public BaseNotification setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public BaseNotification setGroupTag(String groupTag) {
        this.groupTag = groupTag;
        return this;
    }

    /** The notification's group key (the same field as setGroupTag). */
    public BaseNotification setGroup(String group) {
        return setGroupTag(group);
    }

    /** An ongoing notification cannot be swiped away (the permanent notification, when the user keeps it). */
    public BaseNotification setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public boolean isClearEnabled() {
        return clearEnabled;
    }

    public BaseNotification setClearEnabled(boolean clearEnabled) {
        this.clearEnabled = clearEnabled;
        return this;
    }

    /** A sound of the app's raw resources, by name. */
    public BaseNotification setSoundName(String soundName) {
        this.soundName = soundName;
        return this;
    }

    /** A NotificationCompat.Builder with every setting and the custom layout as its content view. */
    NotificationCompat.Builder newCompatBuilder(Context context) {
        // Example: with when left at 0, setWhen receives System.currentTimeMillis() at the moment
        // this builder is made, so the shown time is when newCompatBuilder ran.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId == null ? "" : channelId)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .setPriority(channelPriority)
                .setWhen(when > 0 ? when : System.currentTimeMillis());
        // Without an icon of its own the notification shows the app's icon (a notification needs one).
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon);
        // A recycled bitmap can no longer be drawn, so it is skipped and the notification shows no
        // large icon.
        if (largeIcon != null && !largeIcon.isRecycled()) {
            builder.setLargeIcon(largeIcon);
        }
        if (contentTitle != null) {
            builder.setContentTitle(contentTitle);
        }
        if (contentText != null) {
            builder.setContentText(contentText);
        }
        // TextUtils.isEmpty treats both null and an empty string as unset.
        if (!TextUtils.isEmpty(groupTag)) {
            builder.setGroup(groupTag);
        }
        if (!TextUtils.isEmpty(soundName)) {
            // getIdentifier returns 0 when no raw resource has that name; the notification then
            // gets no explicit sound.
            int soundRes = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            if (soundRes != 0) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes));
            }
        }
        if (remoteViews != null) {
            builder.setCustomContentView(remoteViews);
            // DecoratedCustomViewStyle keeps the system's header, icon and time around the custom
            // layout instead of letting it fill the whole notification.
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        return builder;
    }
}
