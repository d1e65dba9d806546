/*
 * Builds and posts the app's persistent notification under the PERMANENT push group, using the tag
 * plus notificationId. When constructed from a service with the flag set, show fetches the cover
 * image through GlideUtil and scales it. In image-list style it also fetches an emoji image. It
 * then fills a custom remote-view layout and posts the result. Otherwise show serialises the data
 * to JSON and hands it to PermanentVideoService through bindService, and daemonService carries
 * later updates once the connection is up. A separate web-shoot notification is built from a
 * bundled image. Posting is gated by NewUserMsgService.shouldShow/recordShown and
 * SyncManager.canSyncNow.
 */
package com.talriza.chat.ui.notification;

import logging.Logger2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daemon.sdk.core.service.RemotePermanentService;
import com.melvirex.sdk.model.PushGroup;
import com.melvirex.sdk.notification.NewStyleNotificationUtil;
import com.melvirex.sdk.transition.PermanentVideoService;
import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.message.abtest.NewUserMsgService;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.AppPreferences;

import bitmaps.NotificationBitmapUtil;
import app.notification.CustomTransNotification;
import json.JsonUtils;
import app.privacy.PermitManager;
import notification.BitmapUtils;
import notification.DefaultNotificationConfig;

import java.util.Iterator;
import java.util.Map;

/**
 * Instances keep no per-notification state, only the context, the id and the bound service proxy,
 * so one helper can be reused for successive show calls.
 */
public class PermanentNotifyHelper {

    /**
     * Used as the posted notification id, as the request code of every PendingIntent built here,
     * and as the extra_notification_id launch extra. Both constructors that do not take an id set
     * it to 98.
     */
    private final int notificationId;
    private final String logTag = "PermanentNotify";
    private final Context context;
    private final boolean videoBound = false;
    /**
     * Chooses the path in show: true builds and posts locally, false delegates to
     * PermanentVideoService.
     */
    private boolean fromService = false;
    /**
     * Stays null until onServiceConnected runs, so bindVideoService can push updates through it
     * only after an earlier bind has connected.
     */
    private RemotePermanentService daemonService;

    public PermanentNotifyHelper(Context context) {
        this(context, 98);
    }

    public PermanentNotifyHelper(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    /**
     * The service itself becomes the context, and boolService decides which path show takes.
     */
    public PermanentNotifyHelper(Service service, boolean boolService) {
        this.context = service;
        this.fromService = boolService;
        this.notificationId = 98;
    }

    public void show(PermanentNotification data, Long time) {
        // The video service builds the notification; elsewhere the data is handed to that service.
        if (fromService) {
            loadImageAndShow(data, time);
        } else {
            showPermanentNotification(data, time);
        }
    }

    /**
     * Cancels under the PERMANENT tag both id 98 and the group's own code, whatever id this helper
     * was built with, and then schedules the receiver's cleanup. Without a context it does
     * nothing.
     */
    public void cancelNotifications() {
        if (context == null) {
            return;
        }

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        PushGroup group = PushGroup.PERMANENT;
        notificationManager.cancel(group.getTag(), 98);
        notificationManager.cancel(group.getTag(), group.getCode());

        NotificationReceiver.Companion.scheduleCleanup(context);
    }

    /**
     * os_style 5 is the value this class treats as image-list style. getImageUrl, both show paths
     * and buildAndShowNotification branch on it.
     */
    public boolean isImageListStyle(int os_style) {
        return os_style == 5;
    }


    /**
     * Returns null without a context. On API 24 and below it returns the plain builder result from
     * buildWebShootBuilder. Above that it fills the custom layout with a rounded thumbnail.
     * Ongoing follows PermitManager.isNoticePermanent. Statistics are reported here at build time,
     * so a caller that never posts the result still counts it.
     */
    @SuppressLint("LongLogTag")
    public Notification createWebShootNotification() {
        if (context == null) return null;
        if (Build.VERSION.SDK_INT <= 24) {
            return buildWebShootBuilder(context).build();
        }

        // Decodes a bundled image and rounds it to the cover width by the small cover width.
        // getDimension returns pixels as a float, and the cast drops the fraction.
        Bitmap webBitmap = BitmapFactory.decodeResource(context.getResources(), 2131689659);

        int width = (int) context.getResources().getDimension(R.dimen.permanent_cover_width);
        int height = (int) context.getResources().getDimension(R.dimen.permanent_cover_width_small);


        Bitmap roundedThumbnail = BitmapUtils.createRoundedThumbnail(context, webBitmap, width, height);

        // The fixed id and type on this data object go into the intent extras and into the
        // statistics report, because no server payload exists for the web-shoot notification.
        Intent intent = createLaunchIntent(context, "0", "web_shoot",false);
        PermanentNotification data = new PermanentNotification();
        data.id = "pmi_103_10086";
        data.type = "web_shoot";
        putNotificationExtras(intent, data);
        // Every activity intent here targets LaunchActivity with ACTION_VIEW and request code
        // notificationId. Android compares PendingIntents without their extras, so these all
        // resolve to one PendingIntent. Whether the newest extras replace older ones depends on
        // the flags from CommonUtils.getPendingIntentFlags.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                intent,
                CommonUtils.getPendingIntentFlags());


        PermitManager mPermitManager = PermitManager.getInstance();
        boolean userPermanent = mPermitManager.isNoticePermanent(context);
        CustomTransNotification.Builder builder;
        if (NewStyleNotificationUtil.isNewStyleEnabled()) {
            builder = new CustomTransNotification.Builder(context,
                    notificationId, com.talriza.chat.R.layout.app_new_style_notification_layout);

            builder
                    .setChannelId("lannetro_persist_popular")
                    .setContentIntent(contentIntent)
                    .setOngoing(userPermanent)
                    .setAutoCancel(false)
                    .setGroup(PushGroup.PERMANENT.getKey())
                    .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black);
            builder.setImageWithoutCache(R.id.new_style_notify_img, roundedThumbnail);
        } else {
            builder = new CustomTransNotification.Builder(context, notificationId,
                    2131559071);

            builder.setChannelId("lannetro_persist_popular")
                    .setContentIntent(contentIntent)
                    .setOngoing(userPermanent)
                    .setAutoCancel(false)
                    .setGroup(PushGroup.PERMANENT.getKey())
                    .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black);
            builder.setImageWithoutCache(R.id.new_style_notify_img, roundedThumbnail);
        }

        reportStatistics(data);
        return builder.build().toCompatBuilder(context).build();
    }

    /**
     * Reports only for non-null data and only when the application reports notifications as
     * enabled, so nothing is counted while notifications are switched off.
     */
    private void reportStatistics(PermanentNotification data) {
        boolean areNotificationsEnabled = VshowApplication.getInstance().areNotificationsEnabled();
        if (data != null && areNotificationsEnabled) {
            StatisticsManager.reportPermanentNotification(100124, data, null);
        }
    }

    /**
     * Example: os_style 5 with os_image_list "a.png,b.png" returns "a.png". A list of "," splits
     * into an empty array and returns data.image. Any other style returns data.image unchanged.
     * data must not be null.
     */
    public String getImageUrl(PermanentNotification data) {
        String imageUrl = data.image;
        if (data.os_style == 5) {
            if (!TextUtils.isEmpty(data.os_image_list)) {
                String[] urlArray = data.os_image_list.split(",");
                if (urlArray.length == 0) return imageUrl;
                return urlArray[0];
            }
        }
        return imageUrl;
    }

    /**
     * Path used when not running from the service. With no image and no list style it delegates at
     * once. Otherwise it runs the Glide load and delegates on success and on failure alike, and
     * the loaded bitmap itself is not used here.
     */
    public void showPermanentNotification(PermanentNotification data, Long time) {
        if (context == null) return;
        if (TextUtils.isEmpty(data.image) && !isImageListStyle(data.os_style)) {
            preloadVideoService(data, time);
            return;
        }
        final String imageUrl = getImageUrl(data);
        // Returning true from onResourceReady tells Glide the listener consumed the result, so it
        // is not set on the target. Returning false on failure lets Glide continue its normal
        // failure handling.
        GlideUtil.showNotification(context, imageUrl, createDefaultDrawable(), new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                preloadVideoService(data, time);
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                preloadVideoService(data, time);
                return true;
            }
        });
    }

    /**
     * Service path. An empty image outside list style goes straight to the fallback notification,
     * which uses the app icon. The context check comes after that branch, but
     * buildAndShowNotification repeats it, so nothing is posted without a context.
     */
    public void loadImageAndShow(PermanentNotification data, Long time) {
        if (TextUtils.isEmpty(data.image) && !isImageListStyle(data.os_style)) {
            showFallbackNotification(data, time, null);
            return;
        }
        if (context == null) return;
        final String imageUrl = getImageUrl(data);
        GlideUtil.showNotification(context, imageUrl, createDefaultDrawable(), new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // An exception while scaling or building is printed and swallowed. No notification
                // is shown in that case, yet the listener still reports the resource as handled.
                try {
                    Bitmap photo = processBitmap(resource, false);
                    // List style needs a second image, the emoji, before anything is shown, so
                    // showing continues in the emoji load's callbacks.
                    if (isImageListStyle(data.os_style)) {
                        loadEmojiAndShow(data, time, photo);
                    } else {
                        buildAndShowNotification(data, time, photo, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                showFallbackNotification(data, time, null);
                return false;
            }
        });
    }

    /**
     * The app icon, scaled to the cover size, stands in for the photo whenever the cover image is
     * missing or fails to load.
     */
    private void showFallbackNotification(PermanentNotification data, Long time, Bitmap titleBitmap) {
        buildAndShowNotification(data, time, loadDefaultBitmap(), titleBitmap);
    }

    /**
     * Shared builder for the service path. photo fills the main image view. multiPhotoBitmap, the
     * emoji, is used only in list style, where null selects the default drawable instead.
     */
    private void buildAndShowNotification(PermanentNotification data,
                                          Long time,
                                          Bitmap photo,
                                          Bitmap multiPhotoBitmap) {
        if (context == null) return;
        NewUserMsgService.Companion companion = NewUserMsgService.Companion;
        // Each id is shown at most once as far as shouldShow allows. The id is marked before the sync
        // check and the post, so a notification dropped later in this method still counts as
        // shown.
        if (!companion.getInstance().shouldShow(data.id)) {
            return;
        }
        companion.getInstance().recordShown(data.id);
        // True whenever data.image is set, even in list style where the displayed URL came from
        // os_image_list. It is passed to LaunchActivity as extra_bitmap.
        boolean hasExtra = !TextUtils.isEmpty(data.image);

        Intent intent = createLaunchIntent(context, "0", data.getType(), hasExtra);
        putNotificationExtras(intent, data);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                intent,
                CommonUtils.getPendingIntentFlags());


        PendingIntent deleteIntent = NotificationUtil.createDeletePendingIntent(context, data.getId(), data.getType(), null);


        CustomTransNotification.Builder builder;
        if (NewStyleNotificationUtil.isNewStyleEnabled()) {
            builder = new CustomTransNotification.Builder(context,
                    notificationId, com.talriza.chat.R.layout.app_new_style_notification_layout);

        } else {
            builder = new CustomTransNotification.Builder(context, notificationId,
                    com.talriza.chat.R.layout.app_notification_layout_new);
        }

        // Read from AppPreferences, whereas the web-shoot notification asks PermitManager. The
        // notification becomes ongoing only when both this flag and data.permanent are true, and
        // postNotification uses the same pair for FLAG_NO_CLEAR.
        boolean userPermanent = AppPreferences.getInstance().isUserPermanent();

        Logger2.INSTANCE.info("NoticePermanentControlTAG", "PermanentNotify\uff1a userPermanent:" + (userPermanent ? "true" : "false") + ",data.permanent:" + (data.permanent ? "true" : "false"));
        PushGroup group = PushGroup.PERMANENT;
        builder.setChannelId("lannetro_persist_popular")
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setOngoing(data.permanent && userPermanent)
                .setGroup(group.getKey());

        // network_status 0 makes the multi image INVISIBLE, which keeps its layout space. Any
        // other value shows it and makes it clickable.
        int notif_network_live_visibility = data.network_status == 0 ? View.INVISIBLE : View.VISIBLE;
        // Tapping the multi image sends a refresh broadcast carrying the same extras as the
        // content intent. As a broadcast it does not share a PendingIntent with the activity
        // intents, even though the request code matches.
        Intent imageIntent = new Intent(context, NotificationBroadcastReceiver.class);
        imageIntent.setAction("com.talriza.chat.notify.permanent.refresh");
        putNotificationExtras(imageIntent, data);

        PendingIntent imagePendingIntent = PendingIntent.getBroadcast(context, notificationId,
                imageIntent, CommonUtils.getPendingIntentFlags());

        try {
            // A null or non-positive time falls back to now. For example, time 0 shows the current
            // clock, while time 5000 is used as given.
            long showTime = System.currentTimeMillis();
            if (time != null && time > 0) {
                showTime = time;
            }
            // In list style the multi view stays hidden and the background view shows either the
            // rounded emoji or a rounded default drawable. Outside list style the background is
            // GONE, so it takes no space.
            if (isImageListStyle(data.os_style)) {
                if (multiPhotoBitmap != null) {
                    int width = (int) context.getResources().getDimension(R.dimen.new_style_notify_icon_size);
                    int height = (int) context.getResources().getDimension(R.dimen.new_style_notify_icon_size);
                    Bitmap bitmap1 = NotificationBitmapUtil.createRoundedBitmap(context, multiPhotoBitmap, width, height, true);
                    builder.setViewVisibility(R.id.new_style_notify_img_multi, View.INVISIBLE);
                    builder.setViewVisibility(R.id.new_style_notify_img_bg, View.VISIBLE);
                    builder.setImageWithoutCache(R.id.new_style_notify_img_bg, bitmap1);
                } else {
                    int width = (int) context.getResources().getDimension(R.dimen.new_style_notify_icon_size);
                    int height = (int) context.getResources().getDimension(R.dimen.new_style_notify_icon_size);
                    builder.setViewVisibility(R.id.new_style_notify_img_multi, View.INVISIBLE);
                    Bitmap dst = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_style_notify_default);
                    Bitmap bitmap1 = NotificationBitmapUtil.createRoundedDefaultBitmap(context, dst, width, height, true);
                    builder.setImageWithoutCache(R.id.new_style_notify_img_bg, bitmap1);
                }
            } else {
                builder.setClickIntent(R.id.new_style_notify_img_multi, imagePendingIntent)
                        .setViewVisibility(R.id.new_style_notify_img_multi, notif_network_live_visibility);
                builder.setViewVisibility(R.id.new_style_notify_img_bg, View.GONE);
            }
            // Title and body views swap sources by network status. See getNotificationTitle and
            // getNotificationText.
            builder.setTitle(R.id.new_style_notify_title, getNotificationTitle(data))
                    .setBodyText(R.id.new_style_notify_text, getNotificationText(data))
                    .setImageViewResource(R.id.new_style_notify_icon, com.talriza.chat.net.R.drawable.ic_logo_black)
                    .setImageWithoutCache(R.id.new_style_notify_img, photo)
                    .setWhen(showTime);
            NotificationCompat.Builder notificationBuilder =  builder.build().toCompatBuilder(context);
            // The group is set again on the compat builder so that the posted notification carries
            // the PERMANENT key.
            notificationBuilder.setGroup(group.getKey());

            postNotification(notificationBuilder, data, userPermanent);
        } catch (Exception ex) {
            // Any failure while filling views or posting is logged. The photo is then recycled, so
            // it must not be reused after this call.
            Log.e("PermanentNotify", ex.getMessage(), ex);
            if (photo != null && !photo.isRecycled())
                photo.recycle();
        }
    }

    /**
     * Example: network_status 0 with title "A" and content "B" puts "A" in the title view and "B"
     * in the body. Any other status puts desc in the title and "A" in the body. A null source
     * yields an empty string.
     */
    private String getNotificationText(PermanentNotification data) {
        String text = null;
        if (data.network_status == 0) {
            text = data.getContent();
        } else {
            text = data.getTitle();
        }
        return text == null ? "" : text;
    }

    private String getNotificationTitle(PermanentNotification data) {
        String title = null;
        if (data.network_status == 0) {
            title = data.getTitle();
        } else {
            title = data.desc;
        }
        return title == null ? "" : title;
    }


    /**
     * Placeholder for the cover loads: the app icon scaled to cover size. It is built only after
     * the callers have checked the context, because loadDefaultBitmap returns null without one.
     */
    private Drawable createDefaultDrawable() {
        Bitmap bitmap = loadDefaultBitmap();
        return new BitmapDrawable(bitmap);
    }

    private Bitmap loadDefaultBitmap() {
        if (context == null) return null;
        Bitmap defaultMaskBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        return processBitmap(defaultMaskBitmap, false);
    }


    /**
     * Placeholder for the emoji load. Unlike the other bitmap helpers it reads context resources
     * without a null check.
     */
    private Drawable createPlaceholderDrawable() {
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_style_notify_default);
        return new BitmapDrawable(placeholderBitmap);
    }

    /**
     * Whether the emoji loads or fails, the notification is shown with the already processed cover
     * photo. On failure a null emoji selects the default background.
     */
    private void loadEmojiAndShow(final PermanentNotification data, final Long time, final Bitmap photo) {
        GlideUtil.showNotification(context, data.emoji_icon, createPlaceholderDrawable(),
                new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap bitmap = processBitmap(resource, true);
                        buildAndShowNotification(data, time, photo, bitmap);
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        buildAndShowNotification(data, time, photo, null);
                        return false;
                    }
                });

    }

    // Scales the bitmap to the emoji icon size or to the cover size, with a fallback resource.
    private Bitmap processBitmap(Bitmap multiPhotobitmap, boolean isEmoji) {
        if (context == null) return multiPhotobitmap;
        Bitmap bitmap = multiPhotobitmap;
        int id;
        int width;
        int height;
        // The emoji is scaled to icon size by corner size with the default notify drawable as
        // fallback. The cover is scaled to the two cover dimensions with the app icon as fallback.
        if (isEmoji) {
            id = R.drawable.new_style_notify_default;
            width = (int) context.getResources().getDimension(R.dimen.new_style_notify_icon_size);
            height = (int) context.getResources().getDimension(R.dimen.new_style_notify_corner_size);
        } else {
            id = R.mipmap.icon;
            width = (int) context.getResources().getDimension(R.dimen.permanent_cover_width);
            height = (int) context.getResources().getDimension(R.dimen.permanent_cover_width_small);
        }
        bitmap = NotificationBitmapUtil.scaleOrDefault(context, bitmap, width, height, true, id);
        return bitmap;
    }


    /**
     * The id goes in only when non-null. Each dataBody entry then overwrites any extra with the
     * same key. For example, a body entry "type" to "chat" replaces the "type" of "web_shoot" set
     * by createLaunchIntent, because this runs afterwards. The whole object is added last under
     * permanent_data.
     */
    private void putNotificationExtras(Intent intent, PermanentNotification data) {
        if (data.getId() != null) {
            intent.putExtra("extra_message_id", data.getId());
        }
        Map<String, String> dataMap = data.getDataBody();
        if (dataMap != null) {
            Iterator<String> keyIter = dataMap.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                intent.putExtra(key, dataMap.get(key));
            }
        }
        intent.putExtra("permanent_data", data);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP lets an existing LaunchActivity at the top receive the intent
     * instead of a new instance. The id extra comes from the field, not from the context argument.
     * A null source leaves extra_source unset.
     */
    Intent createLaunchIntent(Context context, String source, String pageValue, boolean isBitmapShow) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_notification_id", notificationId);
        intent.putExtra("extra_notification_group_tag", PushGroup.PERMANENT.getTag());
        if (source != null) {
            intent.putExtra("extra_source", source);
        }
        intent.putExtra("type", pageValue);
        intent.putExtra("extra_bitmap", isBitmapShow);
        intent.putExtra("extra_permanent_notification", true);
        return intent;
    }


    /**
     * Delegation for the non-service path: the data travels as JSON, with the time and
     * isToolPermanent set to false. Serialisation or bind failures are logged and nothing is
     * shown.
     */
    private void preloadVideoService(PermanentNotification data, Long time) {
        if (context == null) return;
        try {
            String jsonText = JsonUtils.toJson(data);
            Intent intent = new Intent(context, PermanentVideoService.class);
            intent.setAction("com.melvirex.sdk.notification.permanent.video");
            intent.putExtra("json", jsonText);
            intent.putExtra("time", time);
            intent.putExtra("isToolPermanent", false);
            bindVideoService(intent);
        } catch (Exception e) {
            Logger2.error("PermanentNotify", "preloadStartPermanentVideoService", e);
        }
    }

    /**
     * Tool variant: no JSON or time is attached, so bindVideoService forwards a null JSON string
     * and time 0 with the flag set to true.
     */
    public void startToolVideoService() {
        if (context == null) return;
        try {
            Intent intent = new Intent(context, PermanentVideoService.class);
            intent.setAction("com.melvirex.sdk.notification.permanent.video");
            intent.putExtra("isToolPermanent", true);
            bindVideoService(intent);
        } catch (Exception e) {
            Logger2.error("PermanentNotify", "preloadStartPermanentVideoService", e);
        }
    }

    /**
     * Uses the fixed key "pmi_" for shouldShow. The key is recorded before the sync check, so a
     * refresh skipped by SyncManager still counts as shown.
     */
    public void refreshWebShootNotification() {
        NewUserMsgService.Companion companion = NewUserMsgService.Companion;
        if (companion.getInstance().shouldShow("pmi_")) {
            companion.getInstance().recordShown("pmi_");
        } else {
            return;
        }
        if (!SyncManager.getInstance().canSyncNow()) {
            return;
        }
        final Notification notification = createWebShootNotification();
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm == null) return;

        try {
            PushGroup group = PushGroup.PERMANENT;
            // Cancelling first makes the notify a fresh post rather than an in-place update. Any
            // failure from either call is ignored.
            nm.cancel(group.getTag(), notificationId);
            nm.notify(group.getTag(), notificationId, notification);
        } catch (Exception ipex) {
        }
    }

    /**
     * Fallback builder used on API 24 and below: a standard notification with a square rounded
     * large icon of the large-icon size, the same launch extras and the same ongoing rule as the
     * custom-layout version.
     */
    public NotificationCompat.Builder buildWebShootBuilder(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 2131689659);
        int width = (int) context.getResources().getDimension(R.dimen.permanent_notification_large_icon_size);
        Bitmap largeIcon = BitmapUtils.createRoundedThumbnail(context, bitmap, width, width);
        Intent contentIntent = createLaunchIntent(context, "0", "web_shoot",false);
        PermanentNotification data = new PermanentNotification();
        data.id = "pmi_103_10086";
        data.type = "web_shoot";
        putNotificationExtras(contentIntent, data);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                contentIntent,
                CommonUtils.getPendingIntentFlags());

        PermitManager mPermitManager = PermitManager.getInstance();
        boolean userPermanent = mPermitManager.isNoticePermanent(context);
        return new DefaultNotificationConfig.DefaultNotificationBuilder(context)
                .setContentTitle("lannetro_persist_popular")
                .setContentIntent(pendingIntent)
                .setOngoing(userPermanent)
                .setAutoCancel(false)
                .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                .setLargeIcon(largeIcon)
                .setTicker(context.getString(R.string.lannetro_permanent_notification_ticker))
                .setSubText(context.getString(R.string.lannetro_permanent_notification_subtext))
                .setContentInfo(PushGroup.PERMANENT.getKey())
                .setNumber(notificationId)
                .build()
                .toCompatBuilder(context);
    }


    /**
     * Binds on every call with BIND_AUTO_CREATE. Android calls onBind once per distinct intent and
     * ignores extras, so later payloads reach the service only through updateNotification. That
     * call runs only after an earlier connection has set daemonService, so the call made before
     * the first connection sends nothing through it.
     */
    private void bindVideoService(Intent intent) {
        if (context == null) return;
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (daemonService != null) {
            try {
                daemonService.updateNotification(intent.getBooleanExtra("isToolPermanent", true),
                        intent.getStringExtra("json"), intent.getLongExtra("time", 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On connect it stores the remote proxy and asks the service to keep alive. On disconnect it
     * only logs and leaves daemonService as it was.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.info(logTag, "preloadBindPermanentVideoService onServiceConnected");
            try {
                daemonService = RemotePermanentService.Stub.asInterface(service);
                daemonService.keepAlive();
            } catch (RemoteException e) {
                Logger2.error(logTag, "preloadBindPermanentVideoService onBindServiceConnected", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.warn(logTag, "preloadBindPermanentVideoService onServiceDisconnected");
        }
    };


    /**
     * Returns without posting or reporting when the context, the builder or the manager is
     * missing, or when SyncManager disallows syncing now. FLAG_NO_CLEAR follows the same condition
     * as setOngoing. Statistics are reported only after cancel and notify succeed, so a failed
     * post returns before reporting.
     */
    void postNotification(NotificationCompat.Builder notificationBuilder, PermanentNotification data, boolean usePermanent) {
        if (context == null || notificationBuilder == null) return;
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null)
            return;
        if (!SyncManager.getInstance().canSyncNow()) {
            return;
        }
        Notification notification = notificationBuilder.build();
        if (usePermanent && data.permanent) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        try {
            PushGroup group = PushGroup.PERMANENT;
            nm.cancel(group.getTag(), notificationId);
            nm.notify(group.getTag(), notificationId, notification);

        } catch (Exception ipex) {
            return;
        }
        reportStatistics(data);
    }

}
