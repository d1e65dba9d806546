/*
 * Fills a notification layout with the message title, description and two cached images, bitmaps 0
 * and 1, each in its own image view. The constructor is private, so instances come only from the
 * nested Factory, and building the Notification itself is left to BaseNotificationStyle.
 */
package notification2;

import com.talriza.chat.R;
import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;

public final class DualImageNotification extends BaseNotificationStyle {

    private DualImageNotification() {
        super(R.layout.pc_notification_dual_image);
    }

    @Override
    public RemoteViews createContentView(Context context, MessageModel data) {
        // Inflates the inherited styleLayoutRes layout from this app's package, so every view id
        // set below must exist in that layout.
        RemoteViews view = new RemoteViews(context.getPackageName(), styleLayoutRes);
        view.setTextViewText(R.id.title, data.getTitle());
        view.setTextViewText(R.id.text, data.getDesc());
        view.setImageViewBitmap(R.id.big_image, data.getCachedBitmap(0));
        view.setImageViewBitmap(R.id.big_image2, data.getCachedBitmap(1));
        return view;
    }

    @Override
    public Notification buildNotification(Context context, MessageModel data) {
        return super.buildNotification(context, data);
    }

    public static class Factory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new DualImageNotification();
        }
    }
}
