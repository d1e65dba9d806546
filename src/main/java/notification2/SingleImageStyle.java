/*
 * One-image style built through the inherited buildNotification. The collapsed view inflates the
 * SDK-dependent shared layout and the expanded view inflates this style's own layout. Both show
 * time, description and the first cached bitmap, and only the expanded view adds the title.
 */
package notification2;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.appsflyer.R;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;

public final class SingleImageStyle extends BaseNotificationStyle {

    private SingleImageStyle() {
        super(2131559117);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }

    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        // getLayoutId picks between two layouts by SDK level, so this view looks the same across
        // all the styles that use the shared layout.
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), getLayoutId());
        bindTime(contentView, R.id.time, messageModel.getTimestamp());
        contentView.setTextViewText(2131364329, messageModel.getDesc());
        contentView.setImageViewBitmap(2131363014, messageModel.getCachedBitmap(0));
        return contentView;
    }

    /**
     * Uses styleLayoutRes, the layout given to the constructor, which is the only one of the two
     * views with a title.
     */
    @Override
    public RemoteViews createBigContentView(Context ctx, MessageModel messageModel) {
        RemoteViews bigContentView = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        bindTime(bigContentView, R.id.time, messageModel.getTimestamp());
        bigContentView.setTextViewText(2131364330, messageModel.getTitle());
        bigContentView.setTextViewText(2131364329, messageModel.getDesc());
        bigContentView.setImageViewBitmap(2131363014, messageModel.getCachedBitmap(0));
        return bigContentView;
    }


    public static class SingleImageStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new SingleImageStyle();
        }
    }
}
