/*
 * Two-image style built through the inherited buildNotification. It overrides only the collapsed
 * view, which shows title, description and the first two cached bitmaps. createBigContentView
 * keeps the base default of null, so the notification gets no expanded custom view.
 */
package notification2;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;

public final class TwoImageStyle extends BaseNotificationStyle {

    private TwoImageStyle() {
        super(2131559159);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }


    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        contentView.setTextViewText(2131364330, messageModel.getTitle());
        contentView.setTextViewText(2131364329, messageModel.getDesc());
        // The first bitmap is set as returned, while the second is checked before use.
        contentView.setImageViewBitmap(2131363014, messageModel.getCachedBitmap(0));
        Bitmap bitmapTwo = messageModel.getCachedBitmap(1);
        // A missing second image hides its view; otherwise the bitmap is set. The view's
        // visibility is never set to VISIBLE here, so a shown image relies on the layout's default
        // visibility.
        if (bitmapTwo == null) {
            contentView.setViewVisibility(2131363015, View.GONE);
        } else {
            contentView.setImageViewBitmap(2131363015, bitmapTwo);
        }

        return contentView;
    }

    public static class TwoImageStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new TwoImageStyle();
        }
    }
}
