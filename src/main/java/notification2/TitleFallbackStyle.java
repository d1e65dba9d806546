/*
 * Text style that shows the title, or the description when the title is empty. createContentView
 * puts that text and the timestamp into this style's layout. createBuilder builds a
 * CustomTransNotification on the same layout id above SDK 24 and binds the title and description
 * to separate views. On older versions it uses createLegacyBuilder with a StandardNotification.
 */
package notification2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.appsflyer.R;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;
import com.talriza.chat.ui.notification.NotificationUtil;
import app.notification.CustomTransNotification;
import notifybuilder.StandardNotification;

public final class TitleFallbackStyle extends BaseNotificationStyle {

    private TitleFallbackStyle() {
        super(2131559139);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }


    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        RemoteViews notificationLayout = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        String title = messageModel.getTitle();
        // For example, an empty title with the description "New reply" shows "New reply"; a
        // non-empty title is shown and the description is left out of this view.
        notificationLayout.setTextViewText(2131364329, TextUtils.isEmpty(title) ? messageModel.getDesc() : title);
        bindTime(notificationLayout, R.id.time, messageModel.getTimestamp());
        return notificationLayout;
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context ctx, MessageModel messageModel) {
        int sdk = Build.VERSION.SDK_INT;
        // Above SDK 24 the custom layout is used; older versions take createLegacyBuilder.
        if (sdk > 24) {
            boolean headsUp = NotificationUtil.canShowHeadsUp();
            PendingIntent contentIntent = messageModel.createPendingIntent(ctx, messageModel.getData(), messageModel.getTag(), headsUp);
            PendingIntent deleteIntent = messageModel.createDismissIntent(ctx);
            // This literal is the same layout id passed to the constructor, so both paths inflate
            // the same layout.
            CustomTransNotification.Builder notibuilder = new CustomTransNotification.Builder(ctx, messageModel.getNotificationId(), 2131559139);
            String soundName = messageModel.getWebType().getChannelId();
            // A null or empty channel id falls back to a fixed sound name.
            if (TextUtils.isEmpty(soundName)) {
                soundName = "lannetro_vibrate_system_ring";
            }
            notibuilder.setSoundName(soundName).setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black).setContentIntent(contentIntent).setDeleteIntent(deleteIntent).setChannelId(messageModel.getTypeName()).setAutoCancel(true);
            // Unlike createContentView, this path binds the title and description to separate
            // views instead of choosing one.
            notibuilder.setTitle(2131363463, messageModel.getTitle());
            notibuilder.setText(2131363449, messageModel.getDesc());
            return notibuilder.build().toCompatBuilder(ctx);
        }
        return createLegacyBuilder(ctx, messageModel);
    }

    /**
     * Builds a plain StandardNotification with the message title and description. The web type's
     * channel id is passed straight through as the sound name. The chained result is cast back to
     * NotificationBuilder before build().
     */
    public NotificationCompat.Builder createLegacyBuilder(Context ctx, MessageModel messageModel) {
        boolean headsUp = NotificationUtil.canShowHeadsUp();
        PendingIntent contentIntent = messageModel.createPendingIntent(ctx, messageModel.getData(), messageModel.getTag(), headsUp);
        PendingIntent deleteIntent = messageModel.createDismissIntent(ctx);
        return ((StandardNotification.NotificationBuilder) new StandardNotification.NotificationBuilder(ctx)
                .setSoundName(messageModel.getWebType().getChannelId())
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .setChannelId(messageModel.getTypeName())
                .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                .setTitle(messageModel.getTitle())
                .setContent(messageModel.getDesc())
                .setNotifyId(messageModel.getNotificationId()))
                .build().toCompatBuilder(ctx);
    }

    @Override
    public boolean usesCustomLayout() {
        return true;
    }

    public static class TitleFallbackStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new TitleFallbackStyle();
        }
    }
}
