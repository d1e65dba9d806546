/*
 * Three-image style built through the inherited buildNotification. The collapsed view inflates the
 * SDK-dependent shared layout with time, description and the first image. The expanded view
 * inflates this style's own layout with title, description and the first three cached bitmaps.
 */
package notification2;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.appsflyer.R;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;

public final class ThreeImageStyle extends BaseNotificationStyle {

    private ThreeImageStyle() {
        super(2131559158);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }


    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        // The shared layout from getLayoutId has no title field, so only the expanded view shows
        // the title.
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), getLayoutId());
        bindTime(contentView, R.id.time, messageModel.getTimestamp());
        contentView.setTextViewText(2131364329, messageModel.getDesc());
        contentView.setImageViewBitmap(2131363014, messageModel.getCachedBitmap(0));
        return contentView;
    }

    @Override
    public RemoteViews createBigContentView(Context ctx, MessageModel messageModel) {
        // Cached bitmaps 0 to 2 fill three image views in index order, each passed as returned.
        RemoteViews bigView = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        bigView.setTextViewText(2131364330, messageModel.getTitle());
        bigView.setTextViewText(2131364329, messageModel.getDesc());
        bigView.setImageViewBitmap(2131363014, messageModel.getCachedBitmap(0));
        bigView.setImageViewBitmap(2131363015, messageModel.getCachedBitmap(1));
        bigView.setImageViewBitmap(2131363016, messageModel.getCachedBitmap(2));
        bindTime(bigView, R.id.time, messageModel.getTimestamp());
        return bigView;
    }


    public static class ThreeImageStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new ThreeImageStyle();
        }
    }
}
