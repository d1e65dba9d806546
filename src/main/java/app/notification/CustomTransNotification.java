/*
 * Builds a notification whose content is drawn by a custom RemoteViews layout. The Builder's
 * constructor stores the context, sets the notification id and creates the RemoteViews from the
 * given layout. Its setters write each value into the base notification (title, text, large icon,
 * time) and also into a view of that layout, skipping the layout part when no RemoteViews exist.
 * build() shows or hides the clear button, fills in a timestamp when none is set and wraps the
 * builder in a CustomTransNotification. The clear and refresh actions are broadcasts limited to
 * the app's own package.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.appsflyer.R;
import com.talriza.chat.utils.CommonUtils;

import intentflags.PendingIntentFlags;
import logging.Logger2;
import notificationbase.BaseBuilder;

public class CustomTransNotification extends BaseBuilder<CustomTransNotification.Builder> {

    public CustomTransNotification(CustomTransNotification.Builder builder) {
        super(builder);
    }

    public static class Builder extends notificationbase.BaseNotification {

        private Context context;

        @SuppressLint("RemoteViewLayout")
        public Builder(Context context, int notificationId, int layoutResId) {
            super(context);
            this.context = context;
            // Every caller passes the notification id here (the clear and refresh intents are keyed by it).
            setNotificationId(notificationId);
            // context must be assigned first, because createRemoteViews reads this field to get
            // the package name.
            remoteViews = createRemoteViews(layoutResId);
        }

        /**
         * Does nothing without a context or a view tree. A null or empty brief leaves the view's
         * text unchanged and only attaches the click intent.
         */
        private Builder setClickAction(RemoteViews parentView, int viewId, String brief, PendingIntent pendingIntent) {
            if (getContext() != null && parentView != null) {
                if (!TextUtils.isEmpty(brief)) {
                    parentView.setTextViewText(viewId, brief);
                }
                parentView.setOnClickPendingIntent(viewId, pendingIntent);
            }
            return this;
        }

        /**
         * Errors while changing the clear button are logged and swallowed, so build() still
         * returns a notification.
         */
        private void showClearView() {
            try{
                setViewVisibility(R.id.trans_permanent_notification_clear, View.VISIBLE);
                setClickIntent(R.id.trans_permanent_notification_clear, getClearPendingIntent());
            } catch (Exception e) {
                Logger2.e("CustomTransNotification1", "showClearView error:", e);
            }
        }

        private void hideClearView() {
            try{
                setViewVisibility(R.id.trans_permanent_notification_clear, View.GONE);
            } catch (Exception e) {
                Logger2.e("CustomTransNotification1", "hideClearView error:", e);
            }
        }

        public CustomTransNotification build() {
            // The clear button is only offered for clearable notifications on supported devices
            if (isClearEnabled() && CommonUtils.isSupportedBrand()) {
                showClearView();
            } else {
                hideClearView();
            }
            // When no time has been set, getWhen() is 0, so setTime(0) stamps the current time.
            if (getWhen() <= 0) {
                setTime(0);
            }
            return new CustomTransNotification(this);
        }

        /**
         * Returns null without a context or with a non-positive id. The id doubles as the request
         * code, so notifications with different ids get separate PendingIntents, and one
         * notification's extras don't overwrite another's.
         */
        public PendingIntent getClearPendingIntent() {
            if (getContext() != null && getNotificationId() > 0) {
                Context context = getContext();
                int notifyId = getNotificationId();
                Intent intent = new Intent("com.talriza.chat.notify.permanent.clear")
                        .setPackage(context.getPackageName());
                intent.putExtra("extra_notification_id", notifyId);
                // The group tag travels with the id, so both reach the receiver of the clear
                // broadcast.
                intent.putExtra("extra_notification_group_tag", getGroupTag());
                return PendingIntent.getBroadcast(context, notifyId,
                        intent, PendingIntentFlags.defaultFlags());
            }
            return null;
        }

        /**
         * Uses the same checks and request code as the clear intent but carries only the id.
         */
        public PendingIntent getRefreshPendingIntent() {
            if (getContext() != null && getNotificationId() > 0) {
                Context context = getContext();
                int notifyId = getNotificationId();
                Intent intent = new Intent("com.talriza.chat.notify.permanent.refresh")
                        .setPackage(context.getPackageName());
                intent.putExtra("extra_notification_id", notifyId);
                return PendingIntent.getBroadcast(context, notifyId,
                        intent, PendingIntentFlags.defaultFlags());
            }
            return null;
        }

        public Builder setTitle(int viewId, String title) {
            setContentTitle(title);
            if (remoteViews != null) {
                remoteViews.setTextViewText(viewId, title);
            }
            return this;
        }

        /** A drawable resource into an image view of the custom layout. */
        public Builder setImageViewResource(int viewId, int resId) {
            if (remoteViews != null) {
                remoteViews.setImageViewResource(viewId, resId);
            }
            return this;
        }

        /** The body line of the custom layout (PermanentNotifyHelper's name): the same as setText. */
        public Builder setBodyText(int viewId, String text) {
            return setText(viewId, text);
        }

        public Builder setText(int viewId, String text) {
            setContentText(text);
            if (remoteViews != null) {
                remoteViews.setTextViewText(viewId, text);
            }
            return this;
        }

        /**
         * A null or recycled bitmap hides the view instead of drawing it. A usable bitmap is also
         * set as the notification's large icon.
         */
        public Builder setImage(int viewId, Bitmap bitmap) {
            if (remoteViews == null) {
                return this;
            }
            if (bitmap == null || bitmap.isRecycled()) {
                remoteViews.setViewVisibility(viewId, View.GONE);
            } else {
                setLargeIcon(bitmap);
                remoteViews.setImageViewBitmap(viewId, bitmap);
                remoteViews.setViewVisibility(viewId, View.VISIBLE);
            }
            return this;
        }

        /**
         * Behaves like setImage but leaves the large icon untouched.
         */
        public Builder setImageWithoutCache(int viewId, Bitmap bitmap) {
            if (remoteViews == null) {
                return this;
            }
            if (bitmap == null || bitmap.isRecycled()) {
                remoteViews.setViewVisibility(viewId, View.GONE);
            } else {
                remoteViews.setImageViewBitmap(viewId, bitmap);
                remoteViews.setViewVisibility(viewId, View.VISIBLE);
            }
            return this;
        }

        /**
         * A non-positive time means now, so setTime(0) and setTime(-5) both store
         * System.currentTimeMillis(). Failures are logged and the builder is still returned.
         */
        public Builder setTime(long when) {
            try{
                if (when <= 0) {
                    when = System.currentTimeMillis();
                }
                setWhen(when);
                if (remoteViews!= null) {
                    // Pushes the timestamp into the time view of the custom layout
                    remoteViews.setLong(R.id.time, "setTime", when);
                }
            } catch (Exception e) {
                Logger2.e("CustomTransNotification1", "setTime error:", e);
            }
            return this;
        }

        public Builder setPriority(int priority, int channelPriority) {
            setChannelPriority(channelPriority);
            return this;
        }
        /**
         * Silently does nothing when no RemoteViews exist.
         */
        public Builder setViewVisibility(int viewId, int visibility) {
            if (remoteViews != null)
                remoteViews.setViewVisibility(viewId, visibility);
            return this;
        }

        /**
         * Passes a null brief, so the view's text is kept and only the click intent changes.
         */
        public Builder setClickIntent(int viewId, PendingIntent pendingIntent) {
            return setClickAction(remoteViews, viewId, null, pendingIntent);
        }

        public RemoteViews createRemoteViews(int layoutResId) {
            return new RemoteViews(context.getPackageName(), layoutResId);
        }

    }
}
