/*
 * Shows a notification with the message title, description and first cached image, with the image
 * scaled to fit bounds read from dimension resources. createContentView works out the size limits
 * first, then fills the layout, and scales and sets the image only when bitmap 0 exists. Scaling
 * uses Glide's centerInside with Glide's shared bitmap pool. The private constructor leaves the
 * nested Factory as the only way to create instances, and BaseNotificationStyle builds the
 * Notification.
 */
package notification2;

import com.talriza.chat.R;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;

public final class ScaledImageNotificationAlt extends BaseNotificationStyle {

    private ScaledImageNotificationAlt() {
        super(R.layout.pc_notification_scale_image_alter);
    }

    /**
     * Fits the bitmap within scaleWidth by scaleHeight while preserving its aspect ratio.
     */
    private Bitmap scaleBitmap(Context context, Bitmap resBitmap, int scaleWidth, int scaleHeight) {
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        return TransformationUtils.centerInside(bitmapPool, resBitmap, scaleWidth, scaleHeight);
    }

    private int[] computeImageSize(Context context, Bitmap resBitmap) {
        int offset = 10;
        int defScale = (int) context.getResources().getDimension(R.dimen.notification_image_default_width_scale);
        int defWidth = (int) context.getResources().getDimension(R.dimen.notification_image_small_width_scale);
        // A null bitmap gets defScale for both bounds, which is why createContentView can size
        // before checking for an image. Otherwise an image wider than its height plus offset, such
        // as 300x200 (300 > 210), gets the narrower defWidth, and 205x200 does not.
        int scaleWidth = resBitmap != null && resBitmap.getWidth() > (resBitmap.getHeight() + offset) ? defWidth : defScale;
        return new int[]{scaleWidth, defScale};
    }

    @Override
    public RemoteViews createContentView(Context context, MessageModel data) {
        final Bitmap originImage = data.getCachedBitmap(0);
        final int[] scaleSize = computeImageSize(context, originImage);
        RemoteViews view = new RemoteViews(context.getPackageName(), styleLayoutRes);
        view.setTextViewText(R.id.title, data.getTitle());
        view.setTextViewText(R.id.text, data.getDesc());
        // With no cached image, big_image is left as the layout defines it.
        if (originImage != null) {
            view.setImageViewBitmap(R.id.big_image, scaleBitmap(context, originImage, scaleSize[0], scaleSize[1]));
        }
        return view;
    }

    @Override
    public Notification buildNotification(Context context, MessageModel data) {
        return super.buildNotification(context, data);
    }

    public static class Factory implements BuilderSupplier {

        @Override
        public BaseNotificationStyle createBuilder() {
            return new ScaledImageNotificationAlt();
        }
    }

}
