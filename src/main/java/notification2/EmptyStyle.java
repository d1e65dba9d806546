/*
 * Style that produces nothing: buildNotification and createContentView both return null, and the
 * nested factory is the only way to get an instance because the constructor is private.
 */
package notification2;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;

public final class EmptyStyle extends BaseNotificationStyle {
    private EmptyStyle() {
        // -1 is passed as the layout; nothing in this class inflates it.
        super(-1);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return null;
    }

    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        return null;
    }

    public static class EmptyStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new EmptyStyle();
        }
    }
}
