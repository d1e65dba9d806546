/*
 * Subclasses inherit chained setters that store each value and return this; newCompatBuilder later
 * copies the stored values into a NotificationCompat.Builder made for the given context. Values
 * left unset are skipped rather than passed on. A heads-up request adds the maximum priority and
 * all default alerts on top of the other settings.
 */
package notifybuilder;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

/**
 * The common settings of an app notification (channel, intents, icons, texts, group, id, sound) and how they go into a
 * NotificationCompat.Builder. Heads-up notifications get the high priority and default alerts.
 */
public abstract class BaseNotificationBuilder {

    protected final Context context;
    protected String channelId;
    protected PendingIntent contentIntent;
    protected PendingIntent deleteIntent;
    protected boolean headsUp;
    protected int smallIcon;
    protected Bitmap largeIcon;
    /**
     * CharSequence, so styled text with spans can be passed through unchanged.
     */
    protected CharSequence title;
    protected CharSequence content;
    protected String groupKey;
    /**
     * 0 until setNotifyId is called; callers read it through getNotifyId.
     */
    protected int notifyId;
    protected boolean ongoing;
    /**
     * True by default, so a tap on the content removes the notification unless
     * setAutoCancel(false) is called.
     */
    protected boolean autoCancel = true;
    protected String soundName;

    protected BaseNotificationBuilder(Context context) {
        this.context = context;
    }

    public BaseNotificationBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public BaseNotificationBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public BaseNotificationBuilder setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
        return this;
    }

    public BaseNotificationBuilder setHeadsUp(boolean headsUp) {
        this.headsUp = headsUp;
        return this;
    }

    public BaseNotificationBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public BaseNotificationBuilder setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public BaseNotificationBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public BaseNotificationBuilder setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public BaseNotificationBuilder setGroupKey(String groupKey) {
        this.groupKey = groupKey;
        return this;
    }

    public BaseNotificationBuilder setNotifyId(int notifyId) {
        this.notifyId = notifyId;
        return this;
    }

    public BaseNotificationBuilder setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public BaseNotificationBuilder setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    /** A sound of the app's raw resources, by name. */
    public BaseNotificationBuilder setSoundName(String soundName) {
        this.soundName = soundName;
        return this;
    }

    public int getNotifyId() {
        return notifyId;
    }

    /** A NotificationCompat.Builder carrying every setting. */
    public NotificationCompat.Builder newCompatBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId == null ? "" : channelId)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setOngoing(ongoing)
                .setAutoCancel(autoCancel);
        // Only a non-zero icon id is set; 0 means no icon was given.
        if (smallIcon != 0) {
            builder.setSmallIcon(smallIcon);
        }
        // A recycled bitmap can no longer be drawn, so it is left out.
        if (largeIcon != null && !largeIcon.isRecycled()) {
            builder.setLargeIcon(largeIcon);
        }
        if (title != null) {
            builder.setContentTitle(title);
        }
        if (content != null) {
            builder.setContentText(content);
        }
        if (!TextUtils.isEmpty(groupKey)) {
            builder.setGroup(groupKey);
        }
        if (!TextUtils.isEmpty(soundName)) {
            int soundRes = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            if (soundRes != 0) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes));
            }
        }
        // Applied last, after the sound. PRIORITY_MAX together with DEFAULT_ALL (default sound,
        // vibration and lights) is what makes a notification pop up on Android below 8.0; from 8.0
        // on the channel's importance decides instead.
        if (headsUp) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        return builder;
    }
}
