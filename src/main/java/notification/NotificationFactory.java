/*
 * Maps a NotificationConfig onto a NotificationCompat.Builder: it picks a channel, sets text,
 * icons, custom views, an expanded style, intents and defaults, then applies ongoing or grouping
 * rules. The steps run in order, and later ones overwrite earlier ones. The ongoing branch resets
 * auto-cancel and defaults set above, and a big-text style replaces a big-picture style. The
 * config's autoCancel flag steers the channel and priority choice, while the builder's auto-cancel
 * flag comes from isShowTimestamp.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.res.StringRes;

public class NotificationFactory {
  public static NotificationCompat.Builder createBuilder(Context context,
      NotificationConfig<? extends NotificationBuilder> config) {

    // The channel id starts as the config's content title. On Android O and later it may be
    // swapped for the fixed persistent channel below; before O the platform ignores it.
    String channelId = config.getContentTitle();
    boolean autoCancel = config.isAutoCancel();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Use the persistent channel when auto-cancel is set or the given channel is at least
      // of default importance
      if (!autoCancel) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);
        NotificationChannel channel =
            notificationManager.getNotificationChannel(channelId);
        // getNotificationChannel returns null for an unknown id, and in that case the title-based
        // id is kept.
        if (channel != null && channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
          channelId = "lannetro_persist_popular";
        }
      } else {
        channelId = "lannetro_persist_popular";
      }
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

    builder.setWhen(config.getWhen())
        .setSmallIcon(config.getSmallIcon())
        .setAutoCancel(config.isShowTimestamp())
        .setContentTitle(config.getTicker())
        .setContentText(config.getSubText())
        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

    if (config.getProgress() > 0) {
      // A positive progress value is passed as the accent color; zero leaves the color unset.
      builder.setColor(config.getProgress());
    }

    RemoteViews bigContentView = config.getBigContentView();
    if (bigContentView != null) {
      builder.setCustomBigContentView(bigContentView);
    } else {
      // The large icon is set only when there is no custom expanded view.
      if (config.getLargeIcon() != null) {
        builder.setLargeIcon(config.getLargeIcon());
      }
    }

    RemoteViews headsUpContentView = config.getHeadsUpContentView();
    if (headsUpContentView != null) {
      builder.setCustomHeadsUpContentView(headsUpContentView);
    }

    RemoteViews smallContentView = config.getContentView();
    if (smallContentView != null) {
      builder.setCustomContentView(smallContentView);
    }

    if (config.getBigPicture() != null) {
      NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

      bigPictureStyle.setBigContentTitle(config.getTicker());
      bigPictureStyle.bigPicture(config.getBigPicture());
      bigPictureStyle.setSummaryText(config.getSubText());
      builder.setStyle(bigPictureStyle);
    }

    // This style is applied after the big-picture style, so when both a picture and text are
    // present only the big-text style remains.
    if (!TextUtils.isEmpty(config.getBigText())) {
      NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
      bigTextStyle.setBigContentTitle(config.getTicker());
      bigTextStyle.bigText(config.getBigText());
      bigTextStyle.setSummaryText(context.getString(StringRes.app_name));

      builder.setStyle(bigTextStyle);
    }

    PendingIntent contentIntent = config.getContentIntent();
    if (contentIntent != null) {
      builder.setContentIntent(contentIntent);
    }

    PendingIntent deleteIntent = config.getDeleteIntent();
    if (deleteIntent != null) {
      builder.setDeleteIntent(deleteIntent);
    }

    // With no category, the app name is passed as sub text.
    if (!TextUtils.isEmpty(config.getCategory())) {
      builder.setCategory(config.getCategory());
    } else {
      builder.setSubText(context.getResources().getString(StringRes.app_name));
    }

    // These defaults can be replaced below: an ongoing auto-cancel config on O or later clears
    // them to 0, and a non-ongoing auto-cancel config resets them to sound only.
    if (config.isVibrate()) {
      builder.setDefaults(NotificationCompat.DEFAULT_ALL);
    } else {
      builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
    }

    builder.setShowWhen(config.isShowWhen());
    // Example: an ongoing config with autoCancel true on Android O gets the persistent channel,
    // PRIORITY_MAX, no defaults, alert-once, and no auto-cancel.
    if (config.isOngoing()) {
      builder.setOngoing(true);
      builder.setAutoCancel(false);
      builder.setOnlyAlertOnce(true);
      if (autoCancel) {
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          builder.setDefaults(0);
        }
      }
      if (!TextUtils.isEmpty(config.getContentInfo())) {
        builder.setGroup(config.getContentInfo());
      }
    } else {
      builder.setOngoing(false);
      boolean isShowTimestamp = config.isShowTimestamp();
      builder.setAutoCancel(isShowTimestamp);
      if (autoCancel) {
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setOnlyAlertOnce(true);
      } else {
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
      }
      // Without contentInfo, each non-ongoing notification is marked as a summary in one shared
      // fixed group.
      if (!TextUtils.isEmpty(config.getContentInfo())) {
        builder.setGroup(config.getContentInfo());
      } else {
        builder.setGroupSummary(true);
        builder.setGroup("lannetro notification");
      }
    }

    return builder;
  }
}
