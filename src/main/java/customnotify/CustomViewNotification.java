/*
 * Builds a notification whose content is a RemoteViews inflated from a layout of this app's
 * package. The Builder sets the image and texts on views of that layout by id, and buildCustom
 * wraps it. toCompatBuilder then hands the views to a NotificationCompat.Builder with the
 * decorated custom-view style, so the system frame stays around the custom content.
 */
package customnotify;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import notifybuilder.BaseNotificationBuilder;

/**
 * A notification drawn from the app's own layout: image and texts are set on its views by id.
 */
public class CustomViewNotification {

    private final Builder builder;

    private CustomViewNotification(Builder builder) {
        this.builder = builder;
    }

    /**
     * Each call starts from the base builder's newCompatBuilder and reuses the same RemoteViews,
     * so setter calls made on the Builder later show in notifications built afterwards.
     */
    public NotificationCompat.Builder toCompatBuilder(Context context) {
        return builder.newCompatBuilder(context)
                .setCustomContentView(builder.views)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
    }

    public static class Builder extends BaseNotificationBuilder {
        private final RemoteViews views;

        public Builder(Context context, int notifyId, int layoutRes) {
            super(context);
            setNotifyId(notifyId);
            views = new RemoteViews(context.getPackageName(), layoutRes);
        }

        public Builder setImageBitmap(int viewId, Bitmap bitmap) {
            // A null or recycled bitmap is skipped, which leaves whatever image the layout already
            // shows, since a recycled bitmap can no longer be drawn.
            if (bitmap != null && !bitmap.isRecycled()) {
                views.setImageViewBitmap(viewId, bitmap);
            }
            return this;
        }

        public Builder setTitleText(int viewId, CharSequence text) {
            views.setTextViewText(viewId, text);
            return this;
        }

        public Builder setContentText(int viewId, CharSequence text) {
            views.setTextViewText(viewId, text);
            return this;
        }

        public CustomViewNotification buildCustom() {
            return new CustomViewNotification(this);
        }
    }
}
