/*
 * Text-only style. createContentView puts only the description into this style's layout.
 * createBuilder builds a CustomTransNotification on the same layout with the same description,
 * adds intents, sound, channel and small icon, and converts it into a NotificationCompat builder.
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
import app.notification.CustomTransNotification;

public final class TextStyle extends BaseNotificationStyle {

    private TextStyle() {
        super(2131559122);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }


    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        RemoteViews finalContentView = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        // The same text view id is filled by createBuilder, so both paths show the description in
        // one place.
        finalContentView.setTextViewText(2131363449, messageModel.getDesc());
        return finalContentView;
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context ctx, MessageModel messageModel) {
        boolean headsUp = NotificationUtil.canShowHeadsUp();
        PendingIntent contentIntent = messageModel.createPendingIntent(ctx, messageModel.getData(), messageModel.getTag(), headsUp);
        PendingIntent deleteIntent = messageModel.createDismissIntent(ctx);
        // Uses styleLayoutRes, so the builder path and createContentView inflate the same layout.
        CustomTransNotification.Builder notibuilder = new CustomTransNotification.Builder(ctx, messageModel.getNotificationId(), styleLayoutRes);
        String soundName = messageModel.getWebType().getChannelId();
        // A null or empty channel id from the web type falls back to a fixed sound name.
        if (TextUtils.isEmpty(soundName)) {
            soundName = "lannetro_vibrate_system_ring";
        }
        // autoCancel is set to true regardless of headsUp, which here only selects the variant of
        // the content intent.
        notibuilder.setSoundName(soundName).setSmallIcon(R.drawable.ic_logo_black).setContentIntent(contentIntent).setDeleteIntent(deleteIntent).setChannelId(messageModel.getTypeName()).setAutoCancel(true);
        notibuilder.setText(2131363449, messageModel.getDesc());
        return notibuilder.build().toCompatBuilder(ctx);
    }

    @Override
    public boolean usesCustomLayout() {
        return true;
    }

    public static class TextStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new TextStyle();
        }
    }
}
