/*
 * Four-image style built entirely through the inherited buildNotification. The collapsed view
 * inflates the SDK-dependent shared layout from getLayoutId and shows time, description and the
 * first image. The expanded view inflates this style's own layout and adds the title and the first
 * four cached bitmaps.
 */
package notification2;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.appsflyer.R;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;

public final class MultiImageStyle extends BaseNotificationStyle {

    private MultiImageStyle() {
        super(2131559133);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }


    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        // Inflates getLayoutId rather than styleLayoutRes, so this view has no title.
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), getLayoutId());
        bindTime(contentView, R.id.time, messageModel.getTimestamp());
        contentView.setTextViewText(2131364329, messageModel.getDesc());
        contentView.setImageViewBitmap(2131363014, messageModel.getCachedBitmap(0));
        return contentView;
    }

    @Override
    public RemoteViews createBigContentView(Context ctx, MessageModel messageModel) {
        // Cached bitmaps 0 to 3 fill four image views in index order. Each bitmap is passed as
        // returned, with no null check.
        RemoteViews bigView = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        bigView.setTextViewText(2131364330, messageModel.getTitle());
        bigView.setTextViewText(2131364329, messageModel.getDesc());
        bigView.setImageViewBitmap(2131363014, messageModel.getCachedBitmap(0));
        bigView.setImageViewBitmap(2131363015, messageModel.getCachedBitmap(1));
        bigView.setImageViewBitmap(2131363016, messageModel.getCachedBitmap(2));
        bigView.setImageViewBitmap(2131363017, messageModel.getCachedBitmap(3));
        bindTime(bigView, R.id.time, messageModel.getTimestamp());
        return bigView;
    }

    public static class MultiImageStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new MultiImageStyle();
        }
    }
}
