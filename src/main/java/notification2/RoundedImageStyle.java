/*
 * Image style with two builder paths and a custom content view. The content view inflates this
 * style's layout, shows the description, and scales the first two cached bitmaps into square slots
 * with Glide, hiding a slot whose bitmap is missing. createBuilder builds a
 * CustomTransNotification on a separate layout when SDK_INT is above 24, and otherwise uses
 * createLegacyBuilder with StandardNotification. Both paths resize the first bitmap to the same
 * square size and use a fixed sound name when the channel id is empty.
 */
package notification2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.notification.NotificationUtil;
import app.notification.CustomTransNotification;
import helpers.BitmapUtil2;
import notifybuilder.StandardNotification;

public final class RoundedImageStyle extends BaseNotificationStyle {

    private RoundedImageStyle() {
        super(2131559138);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }


    /**
     * TransformationUtils.fitCenter scales the bitmap to fit inside width by height, keeping its
     * aspect ratio. It draws into a bitmap taken from Glide's shared pool.
     */
    private Bitmap scaleBitmap(Context ctx, Bitmap originalBitmap, int width, int height) {
        Glide glideInstance = Glide.get(ctx);
        BitmapPool bitmapPool = glideInstance.getBitmapPool();
        return TransformationUtils.fitCenter(bitmapPool, originalBitmap, width, height);
    }

    /**
     * A null bitmap sets the view to GONE so its slot takes no space. Otherwise the bitmap is
     * scaled first and the view is made visible before the image is set.
     */
    private void bindScaledImage(Context ctx, RemoteViews notificationLayout, int imageResource, Bitmap cachedBitmap, int width, int height) {
        if (cachedBitmap == null) {
            notificationLayout.setViewVisibility(imageResource, View.GONE);
        } else {
            Bitmap scaledBitmap = scaleBitmap(ctx, cachedBitmap, width, height);
            notificationLayout.setViewVisibility(imageResource, View.VISIBLE);
            notificationLayout.setImageViewBitmap(imageResource, scaledBitmap);
        }
    }

    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        Resources resources = ctx.getResources(); // 获取资源对象
        // The dimension in pixels, truncated to int, is used as both width and height, so each
        // image fits a square of that side.
        int dimension = (int) resources.getDimension(2131165883); // 获取尺寸
        int width = dimension; // 使用尺寸作为宽度
        int height = dimension; // 使用尺寸作为高度
        RemoteViews notificationLayout = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        notificationLayout.setTextViewText(2131364329, messageModel.getDesc());
        Bitmap firstBitmap = messageModel.getCachedBitmap(0);
        // The first cached bitmap goes to the second image view id and the second bitmap to the
        // first id, so swapping either line changes where the images appear.
        bindScaledImage(ctx, notificationLayout, 2131363015, firstBitmap, width, height);
        Bitmap secondBitmap = messageModel.getCachedBitmap(1);
        bindScaledImage(ctx, notificationLayout, 2131363014, secondBitmap, width, height);
        return notificationLayout;
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context ctx, MessageModel messageModel) {
        int sdk = Build.VERSION.SDK_INT;
        // Above SDK 24 the custom transparent notification with its own layout is used; older
        // versions take createLegacyBuilder.
        if (sdk > 24) {
            Bitmap bitmap = messageModel.getCachedBitmap(0);
            Resources resources = ctx.getResources();
            int dimension = (int) resources.getDimension(2131165883);
            // The first bitmap is resized to the same square size the content view uses before it
            // is placed in the layout.
            bitmap = BitmapUtil2.resizeBitmap(ctx, bitmap, dimension, dimension, true);
            boolean headsUp = NotificationUtil.canShowHeadsUp();
            PendingIntent contentIntent = messageModel.createPendingIntent(ctx, messageModel.getData(), messageModel.getTag(), headsUp);
            PendingIntent deleteIntent = messageModel.createDismissIntent(ctx);
            String soundName = messageModel.getWebType().getChannelId();
            // A null or empty channel id falls back to a fixed sound name.
            if (TextUtils.isEmpty(soundName)) {
                soundName = "lannetro_vibrate_system_ring";
            }
            // The notification id is passed to the builder along with a layout that differs from
            // styleLayoutRes. Only the image and title are bound into that layout.
            CustomTransNotification.Builder notibuilder = new CustomTransNotification.Builder(ctx, messageModel.getNotificationId(), 2131559130);
            notibuilder.setSoundName(soundName).setSmallIcon(R.drawable.ic_logo_black).setContentIntent(contentIntent).setDeleteIntent(deleteIntent).setChannelId(messageModel.getTypeName()).setAutoCancel(true);
            notibuilder.setImage(2131363448, bitmap);
            notibuilder.setText(2131363449, messageModel.getTitle());
            return notibuilder.build().toCompatBuilder(ctx);
        }
        return createLegacyBuilder(ctx, messageModel);
    }

    /**
     * Repeats the preparation done in the newer path, but shows the resized bitmap as the large
     * icon with a plain title instead of a custom layout. The chained result is cast back to
     * NotificationBuilder before build().
     */
    public NotificationCompat.Builder createLegacyBuilder(Context ctx, MessageModel messageModel) {
        Bitmap bitmap = messageModel.getCachedBitmap(0);
        Resources resources = ctx.getResources();
        int dimension = (int) resources.getDimension(2131165883);
        bitmap = BitmapUtil2.resizeBitmap(ctx, bitmap, dimension, dimension, true);
        boolean headsUp = NotificationUtil.canShowHeadsUp();
        PendingIntent contentIntent = messageModel.createPendingIntent(ctx, messageModel.getData(), messageModel.getTag(), headsUp);
        PendingIntent deleteIntent = messageModel.createDismissIntent(ctx);
        String soundName = messageModel.getWebType().getChannelId();
        if (TextUtils.isEmpty(soundName)) {
            soundName = "lannetro_vibrate_system_ring";
        }
        return ((StandardNotification.NotificationBuilder) new StandardNotification.NotificationBuilder(ctx)
                .setSoundName(soundName)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .setChannelId(messageModel.getTypeName())
                .setSmallIcon(R.drawable.ic_logo_black)
                .setLargeIcon(bitmap)
                .setTitle(messageModel.getTitle())
                .setNotifyId(messageModel.getNotificationId())).build().toCompatBuilder(ctx);
    }

    @Override
    public boolean usesCustomLayout() {
        return true;
    }

    public static class RoundedImageStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new RoundedImageStyle();
        }
    }
}
