/*
 * Text style whose look is picked at random on each call to createContentView. A random index from
 * 0 to 3 chooses the icon through pickIconRes and one of three color helpers for the four text
 * views. The title view is hidden when the title is empty, and the first cached bitmap and the
 * timestamp are bound as usual. Notifications come from the inherited buildNotification, so a new
 * variant is drawn each time a notification is built.
 */
package notification2;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.appsflyer.R;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.notification.BuilderSupplier;

import java.util.Random;

public final class RandomColorStyle extends BaseNotificationStyle {

    private RandomColorStyle() {
        super(2131559134);
    }

    @Override
    public Notification buildNotification(Context ctx, MessageModel messageModel) {
        return super.buildNotification(ctx, messageModel);
    }

    @Override
    public RemoteViews createContentView(Context ctx, MessageModel messageModel) {
        final RemoteViews notificationLayout = new RemoteViews(ctx.getPackageName(), styleLayoutRes);
        // An empty or null title hides its view instead of showing a blank line; otherwise the
        // view is made visible again before the text is set.
        if (TextUtils.isEmpty(messageModel.getTitle())) {
            notificationLayout.setViewVisibility(com.talriza.chat.net.R.id.tv_title, View.GONE);
        } else {
            notificationLayout.setViewVisibility(com.talriza.chat.net.R.id.tv_title, View.VISIBLE);
            notificationLayout.setTextViewText(com.talriza.chat.net.R.id.tv_title, messageModel.getTitle());
        }

        notificationLayout.setTextViewText(2131364329, messageModel.getDesc());
        bindTime(notificationLayout, R.id.time, messageModel.getTimestamp());
        // picks one of four icon/color variants at random
        int index = new Random().nextInt(4);
        notificationLayout.setImageViewBitmap(2131363014, messageModel.getCachedBitmap(0));
        notificationLayout.setImageViewResource(2131362970, pickIconRes(index));
        // index is already between 0 and 3, so variant equals index. For example, index 3 selects
        // icon case 3 and applySecondaryColors.
        int variant = index % 4;
        // Variants 0 and 3 both end in applyDefaultColors through their wrappers, so only the icon
        // tells them apart.
        if (variant == 0 || variant == 3) {
            if (variant == 0) applyFallbackColors(ctx, notificationLayout);
            else applySecondaryColors(ctx, notificationLayout);
        } else if (variant == 1) {
            applyAltColors(ctx, notificationLayout);
        } else if (variant == 2) {
            applyLightColors(ctx, notificationLayout);
        }
        return notificationLayout;
    }

    /**
     * Gives all four text views the same color.
     */
    private void applyLightColors(Context ctx, RemoteViews notificationLayout) {
        notificationLayout.setTextColor(2131362008, ContextCompat.getColor(ctx, 2131100014));
        notificationLayout.setTextColor(R.id.time, ContextCompat.getColor(ctx, 2131100014));
        notificationLayout.setTextColor(com.talriza.chat.net.R.id.tv_title, ContextCompat.getColor(ctx, 2131100014));
        notificationLayout.setTextColor(2131364329, ContextCompat.getColor(ctx, 2131100014));
    }

    /**
     * The label and time share one color, the title uses the common black color, and the
     * description uses a third color.
     */
    private void applyDefaultColors(Context ctx, RemoteViews notificationLayout) {
        notificationLayout.setTextColor(2131362008, ContextCompat.getColor(ctx, 2131099836));
        notificationLayout.setTextColor(R.id.time, ContextCompat.getColor(ctx, 2131099836));
        notificationLayout.setTextColor(com.talriza.chat.net.R.id.tv_title, ContextCompat.getColor(ctx, com.tornetra.common.R.color.black));
        notificationLayout.setTextColor(2131364329, ContextCompat.getColor(ctx, 2131099859));
    }

    /**
     * Same pattern as applyDefaultColors with different resources: the label and time share a
     * color, and the title stays black.
     */
    private void applyAltColors(Context ctx, RemoteViews notificationLayout) {
        notificationLayout.setTextColor(2131362008, ContextCompat.getColor(ctx, 2131099850));
        notificationLayout.setTextColor(R.id.time, ContextCompat.getColor(ctx, 2131099850));
        notificationLayout.setTextColor(com.talriza.chat.net.R.id.tv_title, ContextCompat.getColor(ctx, com.tornetra.common.R.color.black));
        notificationLayout.setTextColor(2131364329, ContextCompat.getColor(ctx, 2131099889));
    }

    private void applySecondaryColors(Context ctx, RemoteViews notificationLayout) {
        applyDefaultColors(ctx, notificationLayout);
    }

    private void applyFallbackColors(Context ctx, RemoteViews notificationLayout) {
        applyDefaultColors(ctx, notificationLayout);
    }

    /**
     * Maps 1, 2 and 3 to their own icons. Anything else, including 0, falls through to the default
     * icon after the switch.
     */
    private int pickIconRes(int style) {
        int styleSelect = style % 4;
        switch (styleSelect) {
            case 1: {
                return 2131230896;
            }
            case 2: {
                return 2131230893;
            }
            case 3: {
                return 2131230895;
            }
        }
        return 2131230894;
    }

    public static class RandomColorStyleFactory implements BuilderSupplier {
        @Override
        public BaseNotificationStyle createBuilder() {
            return new RandomColorStyle();
        }
    }
}
