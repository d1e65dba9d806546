/*
 * Title-and-body style. createContentView binds the message's title and description into this
 * style's layout. createBuilder builds a StandardNotification whose title and body come from two
 * fixed string resources, and converts it into a NotificationCompat builder. The message supplies
 * only the intents, sound, channel and notify id to that builder.
 */
package notification2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.notification.NotificationUtil;
import notifybuilder.StandardNotification;

public final class TitleBodyStyle extends BaseNotificationStyle {

    private TitleBodyStyle() {
        super(2131559157);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }


    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        // This view has no image or timestamp, only the two text fields.
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        contentView.setTextViewText(2131364330, messageModel.getTitle());
        contentView.setTextViewText(2131364329, messageModel.getDesc());
        return contentView;
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context ctx, MessageModel messageModel) {
        boolean headsUp = NotificationUtil.canShowHeadsUp();
        PendingIntent contentIntent = messageModel.createPendingIntent(ctx, messageModel.getData(), messageModel.getTag(), headsUp);
        PendingIntent deleteIntent = messageModel.createDismissIntent(ctx);
        String soundName = messageModel.getWebType().getChannelId();
        // A null or empty channel id falls back to a fixed sound name.
        if (TextUtils.isEmpty(soundName)) {
            soundName = "lannetro_vibrate_system_ring";
        }
        // The title and content are read from string resources, so they do not change with the
        // message. The chained result is cast back to NotificationBuilder before build().
        return ((StandardNotification.NotificationBuilder) new StandardNotification.NotificationBuilder(ctx)
                .setSoundName(soundName)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .setChannelId(messageModel.getTypeName())
                .setSmallIcon(R.drawable.ic_logo_black)
                .setTitle(ctx.getString(2131887327))
                .setContent(ctx.getString(2131887326))
                .setNotifyId(messageModel.getNotificationId())).build().toCompatBuilder(ctx);
    }

    @Override
    public boolean usesCustomLayout() {
        return true;
    }

    public static class TitleBodyStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new TitleBodyStyle();
        }
    }
}
