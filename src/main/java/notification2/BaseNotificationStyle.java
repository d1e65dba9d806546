/*
 * Base class for the notification styles. Each subclass supplies a collapsed RemoteViews and may
 * also supply an expanded one. buildNotification wraps those views in a NotificationCompat
 * notification on the "push" channel, with a PendingIntent that opens the launch intent. The flag
 * fields shape that builder, and the result is kept in lastNotification. createBuilder and
 * usesCustomLayout are hooks that return null and false here; the styles that build through
 * another builder override them. bindTime is shared by the subclasses to show the message
 * timestamp.
 */
package notification2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.IdRes;
import androidx.core.app.NotificationCompat;

import com.aliyun.quview.R;
import com.melvirex.sdk.model.MessageModel;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.utils.CommonUtils;

public abstract class BaseNotificationStyle {

    /**
     * Layout resource that each subclass passes to its constructor and inflates in its own content
     * views.
     */
    protected final int styleLayoutRes;
    /**
     * Picks PRIORITY_HIGH or PRIORITY_LOW in buildNotification.
     */
    protected boolean highPriority = true;
    /**
     * Passed to setAutoCancel; when true, the notification is also made VISIBILITY_PUBLIC.
     */
    protected boolean autoCancel = true;
    protected boolean vibrateEnabled = true;
    protected boolean showTimestamp = true;
    protected boolean ongoing = true;

    /**
     * Holds the notification most recently built by buildNotification. It stays null until a build
     * finishes and is left unchanged when a call returns null early.
     */
    protected Notification lastNotification = null;

    public BaseNotificationStyle(int styleLayoutRes) {
        this.styleLayoutRes = styleLayoutRes;
    }

    /**
     * Returns null without building when the model is null or has no rich content. Each custom
     * view is attached only when non-null, so a style that keeps the default createBigContentView
     * still yields a notification with only the collapsed view.
     */
    @Deprecated
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        if (null == messageModel || !messageModel.hasRichContent()) {
            return null;
        }
        Intent intent = NotificationUtil.createLaunchIntent(
                ctx, messageModel.getChannelConfig().getTag(), messageModel.getNotificationId(),
                messageModel.getTag(), messageModel.getType(),
                messageModel.getMessageId(), messageModel.hasImages(), true);
        // A non-empty deeplink becomes the intent's data URI; a null or empty one leaves the data
        // unset.
        if (!TextUtils.isEmpty(messageModel.getDeeplink())) {
            intent.setData(Uri.parse(messageModel.getDeeplink()));
        }
        // The current time truncated to int is the request code, so successive calls normally get
        // different codes and do not reuse or overwrite an earlier PendingIntent built for an
        // equal intent.
        PendingIntent pi = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), intent, CommonUtils.getPendingIntentFlags());
        RemoteViews contentView = createContentView(ctx, messageModel);
        RemoteViews bigContentView = createBigContentView(ctx, messageModel);

        NotificationCompat.Builder build = new NotificationCompat.Builder(ctx, "push")
                .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                .setSubText(ctx.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(autoCancel)
                .setContentIntent(pi);
        build.setPriority(highPriority ? Notification.PRIORITY_HIGH : Notification.PRIORITY_LOW);

        if (null != contentView) build.setCustomContentView(contentView);
        if (null != bigContentView) build.setCustomBigContentView(bigContentView);
        if (autoCancel) build.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        lastNotification = build.build();
        return lastNotification;
    }

    public abstract RemoteViews createContentView(Context ctx, MessageModel messageModel);

    public RemoteViews createBigContentView(Context ctx, MessageModel messageModel) {
        return null;
    }

    public NotificationCompat.Builder createBuilder(Context ctx, MessageModel messageModel) {
        return null;
    }

    public int getLayoutId() {
        // Chooses between two shared layouts: the first when SDK_INT is above 25, otherwise the
        // second. Some subclasses inflate this for their collapsed view instead of styleLayoutRes.
        return Build.VERSION.SDK_INT > 25 ? 2131559118 : 2131559119;
    }

    public boolean usesCustomLayout() {
        return false;
    }

    /**
     * Makes the view visible, then records a reflective setTime(long) call on it. Any exception
     * raised while recording the call, such as from unboxing a null timestamp, is printed and
     * swallowed, and the view stays visible. Returns this so that calls can be chained.
     */
    public BaseNotificationStyle bindTime(RemoteViews views, @IdRes int viewId, Long timestamp) {
        views.setViewVisibility(viewId, View.VISIBLE);
        try {
            views.setLong(viewId, "setTime", timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
