/*
 * Single-image style with two ways to build. buildNotification uses the inherited flow with the
 * custom view from createContentView. createBuilder goes through DefaultNotificationConfig and
 * uses a rounded large icon instead. Both read the first cached bitmap. When that bitmap is
 * absent, the content view hides the image container, while the builder falls back to a bundled
 * resource image.
 */
package notification2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.appsflyer.R;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;
import com.talriza.chat.ui.notification.NotificationUtil;
import notification.BitmapUtils;
import notification.DefaultNotificationConfig;

public final class ImageStyle extends BaseNotificationStyle {

    private ImageStyle() {
        // The layout is fixed once at construction: one variant when SDK_INT is above 24 and
        // another below.
        super(Build.VERSION.SDK_INT > 24 ? 2131559120 : 2131559121);
    }


    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }


    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        RemoteViews finalContentView = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        finalContentView.setTextViewText(2131364330, messageModel.getTitle());
        // The description is bound only above SDK 24, the same condition that picked the layout in
        // the constructor.
        if (Build.VERSION.SDK_INT > 24) {
            finalContentView.setTextViewText(2131364329, messageModel.getDesc());
        }
        bindTime(finalContentView, R.id.time, messageModel.getTimestamp());

        Bitmap bitmap = messageModel.getCachedBitmap(0);
        // The container's visibility follows the bitmap, so a missing first image removes its
        // space rather than leaving an empty frame.
        if (bitmap != null) {
            finalContentView.setViewVisibility(2131363076, View.VISIBLE);
            finalContentView.setImageViewBitmap(2131363014, bitmap);
        } else {
            finalContentView.setViewVisibility(2131363076, View.GONE);
        }
        return finalContentView;
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context ctx, MessageModel messageModel) {
        Bitmap bitmap = messageModel.getCachedBitmap(0);
        // Falls back to a bundled image so the rounded large icon always has a source bitmap.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), 2131689644);
        }

        // getDimension returns pixels as a float and the cast truncates it. The same value is used
        // for width and height, so the thumbnail is square.
        final int largeIconSize = (int) (ctx.getResources().getDimension(2131165896));
        Bitmap largeIcon = BitmapUtils.createRoundedThumbnail(ctx, bitmap, largeIconSize, largeIconSize);
        // headsUp selects the variant of the content intent and also sets autoCancel below.
        boolean headsUp = NotificationUtil.canShowHeadsUp();
        final PendingIntent contentIntent = messageModel.createPendingIntent(ctx, messageModel.getData(), messageModel.getTag(), headsUp);

        final PendingIntent deleteIntent = messageModel.createDismissIntent(ctx);
        // The chained setters' result is cast back to DefaultNotificationBuilder before build(),
        // and the built config then creates the NotificationCompat builder. The notification id is
        // also passed as the badge number.
        NotificationCompat.Builder build = ((DefaultNotificationConfig.DefaultNotificationBuilder) new DefaultNotificationConfig.DefaultNotificationBuilder(ctx)
                .setContentTitle(messageModel.getTypeName())
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(headsUp)
                .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                .setLargeIcon(largeIcon)
                .setTicker(messageModel.getTitle())
                .setSubText(messageModel.getDesc())
                .setContentInfo(messageModel.getTypeName())
                .setNumber(messageModel.getNotificationId()))
                .build().createBuilder(ctx);

        return build;
    }

    @Override
    public boolean usesCustomLayout() {
        return true;
    }


    public static class ImageStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new ImageStyle();
        }
    }
}
