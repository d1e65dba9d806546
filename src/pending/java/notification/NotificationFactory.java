package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.res2.StringRes;

public class NotificationFactory {
  public static NotificationCompat.Builder createBuilder(Context context,
      NotificationConfig<? extends NotificationBuilder> config) {

    String channelId = config.getContentTitle();
    boolean autoCancel = config.isAutoCancel();

    // Channels exist from Android O on; below it, channelId is passed on unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Use the persistent channel when auto-cancel is set or the given channel is at least
      // of default importance
      if (!autoCancel) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);
        NotificationChannel channel =
            notificationManager.getNotificationChannel(channelId);
        // The given id is kept when that channel is missing or below default importance.
        if (channel != null && channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
          channelId = "lannetro_persist_popular";
        }
      } else {
        channelId = "lannetro_persist_popular";
      }
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

    builder.O(config.getWhen())
        .G(config.getSmallIcon())
        .g(config.isShowTimestamp())
        .o(config.getTicker())
        .n(config.getSubText())
        .h(1);

    // Zero or less leaves progress unset.
    if (config.getProgress() > 0) {
      builder.k(config.getProgress());
    }

    RemoteViews bigContentView = config.getBigContentView();
    // The large icon is used only when no big content view is given.
    if (bigContentView != null) {
      builder.q(bigContentView);
    } else {
      if (config.getLargeIcon() != null) {
        builder.y(config.getLargeIcon());
      }
    }

    RemoteViews headsUpContentView = config.getHeadsUpContentView();
    if (headsUpContentView != null) {
      builder.p(headsUpContentView);
    }

    RemoteViews smallContentView = config.getContentView();
    if (smallContentView != null) {
      builder.r(smallContentView);
    }

    if (config.getBigPicture() != null) {
      NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

      bigPictureStyle.j(config.getTicker());
      bigPictureStyle.i(config.getBigPicture());
      bigPictureStyle.k(config.getSubText());
      builder.J(bigPictureStyle);
    }

    // Applied after the big picture style, so when both are set this style is the last one passed
    // to the builder.
    if (!TextUtils.isEmpty(config.getBigText())) {
      NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
      bigTextStyle.i(config.getTicker());
      bigTextStyle.h(config.getBigText());
      bigTextStyle.j(context.getString(StringRes.app_name));

      builder.J(bigTextStyle);
    }

    PendingIntent contentIntent = config.getContentIntent();
    if (contentIntent != null) {
      builder.m(contentIntent);
    }

    PendingIntent deleteIntent = config.getDeleteIntent();
    if (deleteIntent != null) {
      builder.t(deleteIntent);
    }

    // With no category, the app name is passed instead.
    if (!TextUtils.isEmpty(config.getCategory())) {
      builder.K(config.getCategory());
    } else {
      builder.K(context.getResources().getString(StringRes.app_name));
    }

    if (config.isVibrate()) {
      builder.s(1);
    } else {
      builder.s(-1);
    }

    if (config.isShowWhen()) {
      builder.N(1);
    }
    // Runs after the vibrate and timestamp settings above, so calls here that repeat those members
    // replace the earlier values.
    if (config.isOngoing()) {
      builder.C(true);
      builder.g(false);
      builder.D(true);
      if (autoCancel) {
        builder.E(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          builder.s(0);
        }
      }
      if (!TextUtils.isEmpty(config.getContentInfo())) {
        builder.w(config.getContentInfo());
      }
    } else {
      builder.C(false);
      boolean isShowTimestamp = config.isShowTimestamp();
      builder.g(isShowTimestamp);
      if (autoCancel) {
        builder.E(2);
        builder.s(1);
        builder.D(true);
      } else {
        builder.E(0);
      }
      if (!TextUtils.isEmpty(config.getContentInfo())) {
        builder.w(config.getContentInfo());
      } else {
        // A notification that is not ongoing and has no content info gets fixed placeholder text.
        builder.x(true);
        builder.w("lannetro notification");
      }
    }

    return builder;
  }
}
