/*
 * Builds and posts status-bar notifications for three kinds of push content: CMS messages that
 * arrive as a flat string map, station messages that arrive as a parsed push message, and
 * video-post messages. Each public send method first runs its gates: blocking of special display
 * mode, per-type notice switches and the app-wide notification permission. It then stores an
 * operation-message entity when none exists for the message id. Text-only models are built at
 * once; image models go through the image loader with a runnable that builds later. The CMS and
 * station builders both end in showNotification, which replaces any notification with the same tag
 * and id, posts, reports statistics and schedules auto-cancel for display mode 1.
 */
package com.melvirex.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.util.Log;
import com.melvirex.sdk.model.IncentivePrefs;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.model.NewStylePushMessage;
import com.melvirex.sdk.model.NotificationStyle;
import com.melvirex.sdk.model.PushGroup;
import com.melvirex.sdk.model.WebNoticeType;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.glide.BitmapListener;
import com.talriza.chat.message.MsgSwitchService;
import com.talriza.chat.message.abtest.NewUserMsgService;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.room.msg.OperationMsgHelper;
import com.talriza.chat.room.msg.OperationMsgInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.ui.notification.OperationNotifier;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.TimeDisplayUtils;

import app.notification.CustomTransNotification;

import io.reactivex.rxjava3.core.Observable;

import json.JsonUtils;

import notification2.BaseNotificationStyle;
import notification2.EmptyStyle;
import notification2.TitleFallbackStyle;

import notifybuilder.StandardNotification;

import pushimage.PushImageLoader;

import helpers.BitmapUtil2;
import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * All members are static and the class holds no fields, so the only state is what the models,
 * stats and runnables carry between calls.
 */
public final class NewStyleNotificationUtil {

    // CMS
    public static void sendCmsNotification(Context context, String text, String buttonText, String buttonColor, Map<String, String> data, String tag, String activityId, NotificationStat stat, boolean isFromPushSdk, boolean isSilent, Long timestamp) {
        // Entry point for CMS pushes. It returns quietly on a null context, empty text and button
        // text, a null data map, or a blocked special message. Only after those checks does it
        // parse the map into a model.
        if (context == null) {
            return;
        }
        // Everything after the context check runs inside this try, so a failure in JSON
        // conversion, model setup, entity creation or image loader setup is logged and never
        // reaches the caller.
        try {
            // The message is dropped only when both strings are empty; either one alone lets the
            // message continue.
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(buttonText)) {
                Logger2.warn("push_NewStyleNotificationUtil", "sendNotification, body and title empty");
                return;
            }
            if (data == null) {
                Logger2.warn("push_NewStyleNotificationUtil", "sendNotification, data map is null");
                return;
            }
            // A displayMode of 1 marks a special message, which is dropped when the user has
            // blocked special notifications; with a null stat the check is skipped.
            if (stat != null) {
                final boolean isSpecialMsg = stat.displayMode == 1;
                if (isSpecialMsg && NotificationUtil.isSpecialNotificationBlocked(context)) {
                    Logger2.warn("push_NewStyleNotificationUtil", "disable show special notification.");
                    return;
                }
            }
            // The map goes to JSON and back so its string entries fill the matching fields of
            // NewStylePushMessage.
            NewStylePushMessage message = JsonUtils.fromJson(JsonUtils.toJson(data), NewStylePushMessage.class);
            MessageModel model = new MessageModel(message, stat, tag);
            model.setTimestamp(timestamp);
            // Stat is filled in before the entity is created because buildPushMessageJson receives
            // the stat and so sees the message type and push-SDK flag.
            if (stat != null) {
                stat.notify_msg_type = model.getType();
                stat.isFromPushSdk = isFromPushSdk;
            }
            final int id = model.getNotificationId();
            final String order = model.getMessageId();

            // The message id is the lookup key. If an entity is already stored, it alone decides
            // whether to show. Otherwise a new entity of kind 4 is created and checked (the
            // station path uses 5, video posts 3).
            final OperationMsgInfo msgEntity = NotificationUtil.findOperationMsg(order);
            OperationMsgInfo newMsg = null;
            boolean notifyMsg = false;
            if (msgEntity != null) {
                notifyMsg = NotificationUtil.shouldNotifyMsg(msgEntity);
            } else {
                final String groupTag = model.getChannelConfig().getTag();
                newMsg = NotificationUtil.createMessageEntity(id,
                        4, MsgSwitchService.INSTANCE.buildPushMessageJson(model.getMessage(), model.getTag(), order, isFromPushSdk, stat),
                        order, model.getTitle(), model.getType(), model.getDesc(), groupTag, null, JsonUtils.toJson(data), null, stat);
                notifyMsg = NotificationUtil.shouldNotifyMsg(newMsg);
            }

            // Only an entity created in this call is marked shown, so a push whose id is already
            // stored does not mark it again. Marking happens before the permission gate below, so
            // it happens even when the notification is then suppressed.
            if (newMsg != null) {
                NotificationUtil.markMsgShown(newMsg);
            }

            // The gate needs both the system-level notification switch and the new-user message
            // service's decision for this activity id.
            final boolean notifyEnable = VshowApplication.getInstance().areNotificationsEnabled() && NewUserMsgService.Companion.getInstance().shouldShow(activityId);
            if (!notifyEnable) {
                Logger2.warn("push_NewStyleNotificationUtil", "notify_enable false");
                return;
            }


            if (!notifyMsg) {
                Logger2.warn("push_NewStyleNotificationUtil", "notify_show false");
                return;
            }

            // Text-only models are built on this thread. Other models are wrapped in
            // CmsMainRunnable and handed to PushImageLoader with the model, and
            // buildCmsNotification later reads the images through getCachedBitmap.
            if (model.isTextOnly()) {
                buildCmsNotification(context, model, data);
            } else {
                CmsMainRunnable cmsRunnable = new CmsMainRunnable(context, model, data);
                PushImageLoader.getInstance().loadImages(context, model, cmsRunnable);
            }
        } catch (Exception e) {
            Logger2.error("push_NewStyleNotificationUtil", "sendCmsNotification error.", e);
        }
    }

    /**
     * Chooses one of four builders: the transparent layout, custom layout 3 or 4, the standard
     * builder, or a registered style. It then shows the notification and releases the model's
     * cached bitmaps.
     */
    private static void buildCmsNotification(Context context, MessageModel model, Map<String, String> data) {
        if (context == null) {
            return;
        }
        // isTop is computed once and reused for the content intent, the channel choice, the
        // ongoing flag and both heads-up arguments of showNotification, so all of them agree.
        final boolean isTop = NotificationUtil.canShowHeadsUp();
        final PendingIntent intent = model.createPendingIntent(context, data, model.getTag(), isTop);
        final PendingIntent deleteIntent = model.createDismissIntent(context);
        final PushGroup pushGroup = model.getChannelConfig();
        final String typeName = NotificationUtil.pickChannelId(model.getMessage(), isTop);
        final StandardNotification.NotificationBuilder pushNotificationBuilder;

        // The os_style branch below runs only when one of these is true. "empty" needs an OS
        // style, no-style and not debug; "osStyle" needs an OS style in debug. When neither holds,
        // building falls through to the registry at the end.
        final boolean empty = model.hasOsStyle() && model.isNoStyle() && !model.isDebug();
        final boolean osStyle = model.hasOsStyle() && model.isDebug();
        // The first cached image serves as the small picture. If an image message has none, its
        // style is downgraded to PLAIN before any style lookup happens.
        Bitmap smallBitmap = model.getCachedBitmap(0);
        if (!(model.isTextOnly()) && smallBitmap == null) {
            // 这种情况图片拉不到
            model.setStyle(NotificationStyle.Styles.PLAIN);
        }

        NotificationCompat.Builder builder = null;
        if (osStyle || empty) {
            // os_style comes from the raw data map. "1" always takes the standard builder. "2"
            // uses the transparent layout on API 28+ and otherwise the standard builder. "3" and
            // "4" use their own layouts. Any other value, including a missing key, matches no
            // branch and leaves builder null for the registry fallback.
            final String style = data.get("os_style");
            final boolean transparent = TextUtils.equals(style, "2");
            int sdkInt = Build.VERSION.SDK_INT;
            if (!TextUtils.equals(style, "1") && (!transparent || sdkInt >= 28)) {
                if (transparent) {
                    // 透明样式
                    final CustomTransNotification.Builder transparentBuilder = new CustomTransNotification.Builder(context, model.getNotificationId(), R.layout.notification_builtin_transparent_layout);
                    transparentBuilder.setChannelId(typeName)
                            .setSmallIcon(R.drawable.ic_logo_black)
                            .setGroupTag(pushGroup.getKey())
                            .setAutoCancel(true)
                            .setContentIntent(intent)
                            .setDeleteIntent(deleteIntent);
                    // High priority and importance are set only on this transparent layout; styles
                    // 3 and 4 keep the builder defaults and also skip setAutoCancel.
                    transparentBuilder.setPriority(NotificationCompat.PRIORITY_HIGH, NotificationManager.IMPORTANCE_HIGH);
                    // A recycled bitmap cannot be drawn, so in that case the image slot is cleared
                    // with null instead of being given the stale bitmap.
                    if (smallBitmap != null && !smallBitmap.isRecycled()) {
                        final float width = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_width);
                        final float height = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_height);
                        final Bitmap bitmap = BitmapUtil2.resizeBitmap(context, smallBitmap, (int)width, (int)height, true);
                        transparentBuilder.setImage(com.talriza.chat.net.R.id.image_logo, bitmap);
                    } else {
                        transparentBuilder.setImage(com.talriza.chat.net.R.id.image_logo, null);
                    }
                    // The model's title goes into the content view id and its description into the
                    // title view id; the other two custom layouts do the same.
                    transparentBuilder
                            .setText(com.talriza.chat.net.R.id.content, model.getTitle())
                            .setTitle(com.talriza.chat.net.R.id.title, model.getDesc());
                    builder = transparentBuilder.build().toCompatBuilder(context);
                } else if (TextUtils.equals(style, "3")) {
                    // 样式3
                    final CustomTransNotification.Builder transparentBuilder = new CustomTransNotification.Builder(context, model.getNotificationId(), R.layout.notification_builtin_transparent_layout_3);
                    // Style 3 differs from style 4 only in its layout and in the "_new" image
                    // dimensions used for resizing.
                    transparentBuilder.setChannelId(typeName)
                            .setSmallIcon(R.drawable.ic_logo_black)
                            .setGroupTag(pushGroup.getKey())
                            .setContentIntent(intent)
                            .setDeleteIntent(deleteIntent);
                    transparentBuilder
                            .setText(com.talriza.chat.net.R.id.content, model.getTitle())
                            .setTitle(com.talriza.chat.net.R.id.title, model.getDesc());
                    if (smallBitmap != null && !smallBitmap.isRecycled()) {
                        final float width = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_width_new);
                        final float height = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_height_new);
                        final Bitmap bitmap = BitmapUtil2.resizeBitmap(context, smallBitmap, (int)width, (int)height, true);
                        transparentBuilder.setImage(com.talriza.chat.net.R.id.image_logo, bitmap);
                    } else {
                        transparentBuilder.setImage(com.talriza.chat.net.R.id.image_logo, null);
                    }
                    builder = transparentBuilder.build().toCompatBuilder(context);
                } else if (TextUtils.equals(style, "4")) {
                    // 样式 4
                    final CustomTransNotification.Builder transparentBuilder = new CustomTransNotification.Builder(context, model.getNotificationId(), R.layout.notification_builtin_transparent_layout_4);
                    // Style 4 uses the "_new2" dimensions, the same as the station and video-post
                    // custom layouts.
                    transparentBuilder.setChannelId(typeName)
                            .setSmallIcon(R.drawable.ic_logo_black)
                            .setGroupTag(pushGroup.getKey())
                            .setContentIntent(intent)
                            .setDeleteIntent(deleteIntent);
                    transparentBuilder
                            .setText(com.talriza.chat.net.R.id.content, model.getTitle())
                            .setTitle(com.talriza.chat.net.R.id.title, model.getDesc());
                    if (smallBitmap != null && !smallBitmap.isRecycled()) {
                        final float width = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_width_new2);
                        final float height = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_height_new2);
                        final Bitmap bitmap = BitmapUtil2.resizeBitmap(context, smallBitmap, (int)width, (int)height, true);
                        transparentBuilder.setImage(com.talriza.chat.net.R.id.image_logo, bitmap);
                    } else {
                        transparentBuilder.setImage(com.talriza.chat.net.R.id.image_logo, null);
                    }
                    builder = transparentBuilder.build().toCompatBuilder(context);
                }
            } else {
                // 标准样式, 低版本的透明样式也走这里
                if (transparent) {
                    // On the standard path that stands in for a transparent style on devices below
                    // API 28, the model id is replaced with a fixed value. This happens before
                    // setNotifyId and before showNotification read it, so such notifications in
                    // one group share a single id and replace each other.
                    model.setNotificationId(10070);
                }
                pushNotificationBuilder = new StandardNotification.NotificationBuilder(context);
                pushNotificationBuilder
                        .setChannelId(typeName)
                        .setContentIntent(intent)
                        .setDeleteIntent(deleteIntent)
                        .setOngoing(isTop)
                        .setSmallIcon(R.drawable.ic_logo_black)
                        .setGroupKey(model.getChannelConfig().getKey())
                        .setTitle(model.getTitle())
                        .setContent(model.getDesc())
                        .setNotifyId(model.getNotificationId());
                // The large icon is square, with both sides taken from the width dimension. It is
                // left out on the transparent fallback, so that variant shows text only.
                if (!transparent && smallBitmap != null && !smallBitmap.isRecycled()) {
                    final float width = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_width_new2);
                    pushNotificationBuilder.setLargeIcon(BitmapUtil2.resizeBitmap(context, smallBitmap, (int) width, (int) width, true));
                }

                builder = pushNotificationBuilder.build().toCompatBuilder(context);
            }
        }
        // The registry fallback always ends with a style: a null or EmptyStyle result is replaced
        // by TitleFallbackStyle. A custom-layout style builds its own builder; any other style
        // supplies content and big views to createNotificationBuilder, with "Recommend" as the
        // channel name argument.
        if (builder == null) {
            final NotificationStyle style = model.getStyle();
            BaseNotificationStyle builtinStyle = BuilderRegistry.getInstance().getBuilder(style);
            if (builtinStyle == null || builtinStyle instanceof EmptyStyle) {
                final TitleFallbackStyle.TitleFallbackStyleFactory factory = new TitleFallbackStyle.TitleFallbackStyleFactory();
                builtinStyle = factory.createBuilder();
            }
            if (builtinStyle.usesCustomLayout()) {
                builder = builtinStyle.createBuilder(context, model);
            } else {
                builder = createNotificationBuilder(context, model, false, typeName, "Recommend", pushGroup, intent, deleteIntent, builtinStyle.createContentView(context, model),builtinStyle.createBigContentView(context, model), null, false);
            }
        }

        // Unread counts are synced before showing, on every path through this method.
        SyncManager.getInstance().syncUnreadCountIfNeeded(true, null);

        // On API 26+ the builder is built once only to read the channel id it actually holds,
        // which a custom builder may have set differently from typeName. Below API 26 there are no
        // channels, so typeName is kept.
        final String newChannelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? builder.build().getChannelId() : typeName;
        model.setTypeName(newChannelId);
        // hasImages feeds the item_type statistic. isTop is passed both as the heads-up flag and
        // as showImmediately, which decides banner_id.
        showNotification(context, model, builder, model.hasImages(), isTop, isTop);
        // Bitmaps are released after showNotification returns, whatever its result, so the model
        // must not be built again afterwards.
        model.recycleBitmaps();
    }

    // 台标
    public static void sendStationNotification(Context context, NewStylePushMessage message, String tag, String activityId, boolean isFromPushSdk, NotificationStat stat, Long timestamp){
        // Entry point for station pushes. Unlike the CMS path there is no surrounding try, so
        // exceptions from model creation, entity storage or the image loader reach the caller.
        if (context == null) {
            return;
        }

        boolean isSpecialMsg = stat != null && stat.displayMode == 1;
        if (isSpecialMsg && NotificationUtil.isSpecialNotificationBlocked(context)) {
            Logger2.warn("push_NewStyleNotificationUtil", "disable show special notification.");
            return;
        }

        MessageModel model = new MessageModel(message, stat, tag);
        WebNoticeType stationType = model.getWebType();

        // Only built-in web notice types go on; every other type is logged and dropped.
        if (!stationType.isBuiltin()) {
            Logger2.warn("push_NewStyleNotificationUtil", "disable stationType NO_MATCH.");
            return;
        }

        final String type = message.getType();
        // The per-type notice switch is checked with the notice type, message type, tag and
        // activity id; a disabled type stops here before any entity is stored.
        if (NotificationUtil.isNoticeDisabled(stationType.getNoticeType(), type, tag, activityId)) {
            Logger2.warn("push_NewStyleNotificationUtil", "disabled notification:" + stationType.getNoticeType());
            return;
        }

        if (stat != null) {
            stat.notify_msg_type = model.getType();
            stat.isFromPushSdk = isFromPushSdk;
        }
        final int id = model.getNotificationId();
        // For persistent types, stored operation messages with the same notification id are
        // deleted first, so only the newest one remains.
        if (stationType.isPersistent()) {
            OperationMsgHelper.INSTANCE.deleteByNotifyId(id);
        }
        model.setTimestamp(timestamp);
        final String msgId = model.getMessageId();
        final OperationMsgInfo msgEntity = NotificationUtil.findOperationMsg(msgId);
        // Unlike the CMS path, a stored entity does not decide whether the message is shown. A new
        // entity (kind 5) is created and marked shown only when none exists, with the model body
        // as its payload.
        if (msgEntity == null) {
            final String groupTag = model.getChannelConfig().getTag();
            final OperationMsgInfo info = NotificationUtil.createMessageEntity(id,
                    5, MsgSwitchService.INSTANCE.buildPushMessageJson(model.getMessage(), model.getTag(), msgId, isFromPushSdk, stat),
                    msgId, model.getTitle(), model.getType(), model.getDesc(), groupTag, null, model.getBody(),null, stat);
            NotificationUtil.markMsgShown(info);
        }

        // This uses the same split as the CMS path: text-only builds now, while image messages
        // build in StationMainRunnable once the loader has the model.
        if (model.isTextOnly()) {
            buildStationNotification(context, model);
        } else {
            StationMainRunnable stationMainRunnable = new StationMainRunnable(context, model);
            PushImageLoader.getInstance().loadImages(context, model, stationMainRunnable);
        }
    }

    /**
     * 构建台标push
     */
    private static void buildStationNotification(Context context, MessageModel model) {
        // The station builder tries three things in order: a custom-layout builder from the
        // registry style, the custom layout 4 when the model has an OS style and the device
        // supports custom styles, and finally the standard builder. It gives up without showing if
        // the registry has no style for the model.
        if (context == null) {
            return;
        }
        BaseNotificationStyle builtinStyle = BuilderRegistry.getInstance().getBuilder(model.getStyle());
        if (builtinStyle == null) {
            return;
        }
        NotificationCompat.Builder builder = null;
        WebNoticeType style = model.getWebType();
        PushGroup pushGroup = model.getChannelConfig();
        // The channel id comes from the web notice type, not from the heads-up-aware choice used
        // for CMS messages.
        String typeName = style.getChannelId();
        final boolean isTop = NotificationUtil.canShowHeadsUp();
        // A style with its own layout may still return a null builder, in which case the later
        // branches take over.
        if (builtinStyle.usesCustomLayout()) {
            builder = builtinStyle.createBuilder(context, model);
        }

        if (builder == null && model.hasOsStyle() && CommonUtils.supportsCustomStyle()) {
            final PendingIntent intent = model.createPendingIntent(context, model.getData(), model.getTag(), isTop);
            final PendingIntent deleteIntent = model.createDismissIntent(context);

            Bitmap smallBitmap = model.getCachedBitmap(0);
            // The cover is sized with the "_new2" dimensions, matching the CMS style 4 layout that
            // this branch also uses.
            final float width = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_width_new2);
            final float height = context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_height_new2);
            final Bitmap bitmap = BitmapUtil2.resizeBitmap(context, smallBitmap, (int)width, (int)height, true);

            final CustomTransNotification.Builder transparentBuilder = new CustomTransNotification.Builder(context, model.getNotificationId(), R.layout.notification_builtin_transparent_layout_4);
            transparentBuilder.setChannelId(typeName)
                    .setSmallIcon(R.drawable.ic_logo_black)
                    .setGroupTag(model.getChannelConfig().getKey())
                    .setContentIntent(intent)
                    .setDeleteIntent(deleteIntent);
            transparentBuilder.setImage(com.talriza.chat.net.R.id.image_logo, bitmap)
                    .setText(com.talriza.chat.net.R.id.content, model.getTitle())
                    .setTitle(com.talriza.chat.net.R.id.title, model.getDesc());
            builder = transparentBuilder.build().toCompatBuilder(context);
        }

        // Only this standard path syncs unread counts. The channel display name comes from the
        // notice type's localized title.
        if (builder == null) {
            // 标准样式
            final RemoteViews compatRemoteViews = builtinStyle.createContentView(context, model);
            final RemoteViews largeRemoteViews = builtinStyle.createBigContentView(context, model);
            SyncManager.getInstance().syncUnreadCountIfNeeded(true, null);
            final PendingIntent intent = model.createPendingIntent(context, model.getData(), model.getTag(), isTop);
            final PendingIntent deleteIntent = model.createDismissIntent(context);
            builder = createNotificationBuilder(context, model, false, typeName, style.getTitle(context), pushGroup,
                    intent, deleteIntent, compatRemoteViews, largeRemoteViews, null, false);
        }

        model.setTypeName(typeName);

        // Every known type is forced to heads-up behaviour: priority 2 is PRIORITY_MAX, defaults 1
        // is DEFAULT_SOUND, and alert-once keeps updates to the same id silent.
        if (model.getWebType() != WebNoticeType.UNKNOWN) {
            builder.setPriority(2);
            builder.setDefaults(1);
            builder.setOnlyAlertOnce(true);
        }

        showNotification(context, model, builder, model.hasImages(), isTop, isTop) ;
        // The unread counter for the notice type is raised after the show call, whether or not the
        // notification was actually posted.
        NoticesManager.getInstance().increaseUnread(model.getWebType().getNoticeType());

        // The first-receive time is recorded when the open flag is set or no time has been stored
        // yet (a value of 0 or below). The flag is then cleared. After one pass both conditions
        // are false, so later station pushes skip this block until the flag is set again.
        if (AppPreferences.getInstance().getBoolean("station_producer_incentive_has_open", false)
                || IncentivePrefs.getInstance().getStationIncentiveFirstReceive(context) <= 0L) {
            IncentivePrefs.getInstance().markStationIncentiveFirstReceive(context);
            AppPreferences.getInstance().putBoolean("station_producer_incentive_has_open", false);
        }
        // The cached bitmaps are released last, after the custom layout has been built from them.
        model.recycleBitmaps();
    }

    /**
     * 统一设置 NotificationCompat.Builder 的信息
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, MessageModel model, boolean cancelAfterOpen,
                                                                     String type, String typeEn, PushGroup pushGroup, PendingIntent pendingIntent,
                                                                     PendingIntent deletePendingIntent, RemoteViews compatRemoteViews,
                                                                     RemoteViews remoteViews, RemoteViews headUpRemoteViews, boolean patch) {
        // Shared builder setup for registry styles. When patch is true heads-up is switched off.
        // On API 26+ the channel is created first if the system does not have it, with typeEn
        // passed along.
        final boolean isTop = !patch && NotificationUtil.canShowHeadsUp();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null && mgr.getNotificationChannel(type) == null) {
                PushNotificationManager.getInstance().createChannel(context, type, typeEn);
            }
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, type);
        // The ticker always uses the application name resource, whatever the message text.
        builder.setTicker(context.getResources().getString(com.aliyun.quview.R.string.app_name));

        // An empty title or description is left unset instead of being set to an empty string.
        if(!TextUtils.isEmpty(model.getTitle())){
            builder.setContentTitle(model.getTitle());
        }
        if(!TextUtils.isEmpty(model.getDesc())){
            builder.setContentText(model.getDesc());
        }
        builder.setShowWhen(true);
        // With cancelAfterOpen the notification is ongoing and is not cancelled on tap. If it can
        // be heads-up it gets maximum priority, and on API 26+ defaults of -1, which is
        // DEFAULT_ALL.
        if (cancelAfterOpen) {
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            if (isTop) {
                builder.setPriority(2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setDefaults(-1);
                }
            }
        } else {
            // In the usual case the notification is cancelled on tap. Heads-up adds maximum
            // priority, sound only and alert-once. Grouping is applied only in this branch, and
            // only for a specified group.
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            if (isTop) {
                // 头部显示
                builder.setPriority(2);
                builder.setDefaults(1);
                builder.setOnlyAlertOnce(true);
            }
            if (!PushGroup.isNullOrUnspecified(pushGroup)) {
                builder.setGroup(pushGroup.getKey());
            }
        }
        builder.setChannelId(type);
        builder.setBadgeIconType(Notification.VISIBILITY_PUBLIC);

        // When custom styling is to be skipped, DecoratedCustomViewStyle wraps the custom views in
        // the system header and actions.
        if (NotificationUtil.shouldSkipCustomStyle()) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        builder.setSmallIcon(R.drawable.ic_logo_black);
        builder.setContentIntent(pendingIntent);
        if(deletePendingIntent != null){
            builder.setDeleteIntent(deletePendingIntent);
        }
        // A null view leaves the matching slot on the system default layout, so callers may pass
        // null for any of the three views.
        if (compatRemoteViews != null) {
            builder.setCustomContentView(compatRemoteViews);
        }
        if (remoteViews != null) {
            builder.setCustomBigContentView(remoteViews);
        }
        if (headUpRemoteViews != null) {
            builder.setCustomHeadsUpContentView(headUpRemoteViews);
        }
        return builder;
    }

    /**
     * Whether permanent notifications use the new-style layout (app_new_style_notification_layout).
     * Nothing in the project says what switched it on (no flag, setting or config key was found), so
     * it stays off and the standard layout is used. Replace with the real switch once known.
     */
    public static boolean isNewStyleEnabled() {
        return false;
    }

    public static boolean isAndroidSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Returns false only for a null context or builder or a missing NotificationManager. In every
     * other case it returns true, even when the permission gate kept the notification from being
     * posted.
     */
    public static boolean showNotification(Context context, MessageModel model, NotificationCompat.Builder baseBuilder,
                                           boolean hasBitmap, boolean hasHUN, boolean showImmediately) {
        if (context == null || baseBuilder == null) {
            return false;
        }
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        final int id = model.getNotificationId();
        final NotificationStat stat = model.getStat();
        final PushGroup pushGroup = model.getChannelConfig();

        try {
            // Any notification with the same group tag and id is cancelled before the new one is
            // posted; a failure here is logged and the post still goes ahead.
            notificationManager.cancel(pushGroup.getTag(), id);
        } catch (Exception e) {
            Logger2.error("push_NewStyleNotificationUtil", e.getMessage(), e);
        }

        // The built Notification is edited directly. In heads-up mode its flags are replaced, not
        // combined, so any flag the builder set, such as ongoing, is dropped in favour of
        // show-lights and auto-cancel.
        final Notification notification = baseBuilder.build();
        if (hasHUN) {
            notification.visibility = Notification.VISIBILITY_PUBLIC; //  显示完整内容
            notification.priority = Notification.PRIORITY_MAX;
            // The vibration pattern is: start at once, vibrate 300 ms, pause 100 ms, vibrate 300
            // ms.
            notification.vibrate = new long[]{0, 300, 100, 300};
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        }

        // Special display mode always gets auto-cancel, on top of whatever flags are already set.
        if (stat != null && stat.displayMode == 1) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        // The permission gate is checked again at post time, which may come after an asynchronous
        // image load. With no stat, an empty activity id is used.
        final boolean notifyEnable = VshowApplication.getInstance().areNotificationsEnabled() && NewUserMsgService.Companion.getInstance().shouldShow(stat == null ? "" : stat.activity_id);
        if (notifyEnable) {
            postNotification(context, pushGroup, baseBuilder, model, notificationManager, id, notification);
        }


        if (stat != null && notifyEnable) {
            // item_type is "1" when images were present. banner_id is "1" for display mode 1,
            // otherwise "0" when showImmediately and "2" when not. For example, display mode 0
            // with showImmediately true gives "0".
            final String item_type = hasBitmap ? "1" : "0";
            final String banner_id = stat.displayMode == 1 ? "1" : showImmediately ? "0" : "2";
            stat.item_type = item_type;
            stat.banner_id = banner_id;

            // The show statistic with event 100002 is reported for every id except 12408.
            if (id != 12408) {
                StatisticsManager.reportNotification(100002, stat);
            }
            if (!notifyEnable) {
                OperationNotifier.INSTANCE.updateStatusWithId(OperationNotifier.INSTANCE.buildNotifyTag(stat.activity_id, stat.notify_msg_type), 1, id, false);
                return false;
            }

            // The operation notifier records status 3 under the tag built from activity id and
            // message type.
            OperationNotifier.INSTANCE.updateStatusWithId(OperationNotifier.INSTANCE.buildNotifyTag(stat.activity_id, stat.notify_msg_type), 3, id, false);
            if (stat.isFromPushSdk) {
                try {
                    Long.parseLong(stat.activity_id);
                }catch (Exception e){
                    Logger2.error("push_NewStyleNotificationUtil", "trackShow error:", e);
                }

            }
            // Special notifications are cancelled 4700 ms after posting. The id travels through
            // the Observable, the wait starts from an io-scheduler subscription, and the cancel
            // runs on the main thread.
            if (stat.displayMode == 1) {
                // 延迟后自动取消
                Observable.just(id)
                        .delay(4700L, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(id1 -> cancelNotification(notificationManager, pushGroup, context, id1));
            }
        }

        // The corner-received time is stored as a formatted date plus raw millis whenever the
        // method gets this far, even when the gate kept the notification from being posted.
        final long time = System.currentTimeMillis();
        AppPreferences.getInstance().setCornerReceived(TimeDisplayUtils.formatDate(time), time);
        return true;
    }

    /**
     * Posts under the group tag and id. For known groups it then hands the channel id, title and
     * description to NotificationHelper. A failed post is logged, and the group step still runs.
     */
    private static void postNotification(Context context, PushGroup pushGroup, NotificationCompat.Builder baseBuilder, MessageModel model, NotificationManager notificationManager, int id, Notification notification) {
        if (context == null) {
            return;
        }
        try {
            notificationManager.notify(pushGroup.getTag(), id, notification);
        } catch (Exception e) {
            Logger2.error("push_NewStyleNotificationUtil", e.getMessage(), e);
        }

        // On API 26+ the channel of the notification actually posted overrides the model's
        // typeName before the group step reads it.
        if (pushGroup.isKnownGroup()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String newChannelId = notification.getChannelId();
                if (!TextUtils.equals(newChannelId, model.getTypeName())) {
                    // 以实际投递的通知所属channel的id为准
                    model.setTypeName(newChannelId);
                }
            }
            NotificationHelper.getInstance().postNotification(context, pushGroup, model.getTypeName(), model.getTitle(), model.getDesc());
        }
    }

    /**
     * Deferred CMS build. The context is held weakly, so a pending image load does not keep it
     * alive; the model and data map are held strongly until the runnable runs.
     */
    private static class CmsMainRunnable implements Runnable {
        protected WeakReference<Context> mContextWeakReference;
        protected MessageModel mMessage;
        protected Map<String, String> mData;

        public CmsMainRunnable(Context context, MessageModel messageModel, Map<String, String> data) {
            mContextWeakReference = new WeakReference<>(context);
            mMessage = messageModel;
            mData = data;
        }

        @Override
        public void run() {
            // If the context has been collected by the time images are ready, the notification is
            // silently dropped.
            final Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }
            // This runs outside the try in sendCmsNotification, so build failures are caught and
            // logged here.
            try {
                buildCmsNotification(context, mMessage, mData);
            } catch (Exception e) {
                Logger2.error("push_NewStyleNotificationUtil", e.getMessage(), e);
            }
        }
    }

    /**
     * Deferred station build. It holds the context weakly and logs failures at debug level only,
     * since buildStationNotification has no error handling of its own.
     */
    private static class StationMainRunnable implements Runnable {
        protected WeakReference<Context> mContextWeakReference;
        protected MessageModel mMessage;

        public StationMainRunnable(Context context, MessageModel messageModel) {
            mContextWeakReference = new WeakReference<>(context);
            mMessage = messageModel;
        }

        @Override
        public void run() {
            Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }
            Log.d("push_NewStyleNotificationUtil", "buildStationNotification");
            try {
                buildStationNotification(context, mMessage);
            } catch (Exception e) {
                Log.d("push_NewStyleNotificationUtil", "StationMainRunnable run error:", e);
            }
        }
    }

    /**
     * 取消通知
     */
    private static void cancelNotification(NotificationManager notificationManager, PushGroup pushGroup, Context context, Integer id) throws Throwable {
        // Declared to throw Throwable so it can be called from the RxJava subscribe lambda. It
        // cancels the notification by group tag and id, then clears the group's notifications
        // through NotificationHelper, logging any exception.
        try {
            notificationManager.cancel(pushGroup.getTag(), id);
            NotificationHelper.getInstance().clearNotifications(context, pushGroup);
        } catch (Exception e) {
            Logger2.error("push_NewStyleNotificationUtil", e.getMessage(), e);
        }
    }

    // 投放视频帖子
    public static void sendVideoPostNotification(Context context, AfVideoInfo infoObj, String activityId, String source, NotificationStat stat, boolean hasImage, boolean isFromSdk, boolean isSilent, Long timestamp){
        // Video-post entry point. It builds a custom layout 4 notification on a fixed channel and
        // shows it twice through NotificationUtil.showNotification: first with a default picture
        // when loading starts, then with the resized cover once it arrives.
        if (context == null) {
            return;
        }
        // Unlike the other entry points, this one needs a non-null stat, because it reads display
        // mode, extras and message type directly.
        if (infoObj == null || stat == null) {
            LogUtils.errorWithTag("push_NewStyleNotificationUtil", "AfVideoInfo data is null");
            return;
        }
        boolean isSpecialMsg = stat.displayMode == 1;
        if (isSpecialMsg && NotificationUtil.isSpecialNotificationBlocked(context)) {
            LogUtils.errorWithTag("push_NewStyleNotificationUtil", "disable show special notification.");
            return;
        }

        // The fixed id 110 is used as both the PendingIntent request code and the notification id,
        // so every video post uses the same id.
        final int pid = 110;
        final PushGroup pushGroup = PushGroup.CMS;
        final String title = context.getResources().getString(R.string.message_video_star_tips, infoObj.getCreater());
        String img_url = infoObj.img_url;
        stat.isFromPushSdk = isFromSdk;

        // The launch intent carries the group tag, id, activity id, message type and source, plus
        // whether an image URL is present. logBanner_id follows the same rule as banner_id in
        // showNotification: "1" for display mode 1, otherwise "0" or "2" depending on heads-up.
        final Intent intent = NotificationUtil.createLaunchIntent(context, pushGroup.getTag(), pid, activityId, stat.notify_msg_type, source, !TextUtils.isEmpty(img_url), isFromSdk);
        intent.putExtra("source", infoObj.vid);
        intent.putExtra("extra_1", stat.extra_1);
        intent.putExtra("extra_2", stat.extra_2);
        intent.putExtra("logBanner_id", stat.displayMode == 1 ? "1" : NotificationUtil.canShowHeadsUp() ? "0" : "2");
        if (!TextUtils.isEmpty(stat.prevId)) {
            intent.putExtra("prevId", stat.prevId);
        }
        PendingIntent deleteIntent = NotificationUtil.createDeletePendingIntent(context, source, stat.notify_msg_type, stat);



        // 构建运营通知的状态栏消息，需要异步加载图片后进行后续的操作。
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pid, intent, CommonUtils.getPendingIntentFlags());
        final int coverWidth = (int) context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_width_new2);
        final int coverHeight = (int) context.getResources().getDimension(com.talriza.chat.net.R.dimen.notification_index_area_img_height_new2);

        // The channel id is a fixed literal, not picked through NotificationUtil as in the CMS
        // path.
        final CustomTransNotification.Builder builder = new CustomTransNotification.Builder(context, pid, R.layout.notification_builtin_transparent_layout_4);
        builder.setChannelId("lannetro_video_post")
                .setSmallIcon(R.drawable.ic_logo_black)
                .setGroupTag(pushGroup.getKey())
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent);
        builder
                .setTitle(com.talriza.chat.net.R.id.title, title)
                .setTime(0);  // 0 = now: shows the post time

        // The disabled check runs after the builder is assembled but before any entity is stored
        // or image requested, so a disabled video post leaves nothing behind.
        final boolean disableThis = NotificationUtil.isNoticeDisabled(NoticeInfo.NoticeType.VIDEO_POST, title, activityId, source);
        if (disableThis) {
            LogUtils.errorWithTag("push_NewStyleNotificationUtil", "VIDEO_POST is disabled");
            return;
        }

        OperationMsgInfo msgEntity = null;
        // The source string is the message id here. An entity (kind 3) is created only when none
        // is stored; otherwise null goes to both show calls.
        boolean hasSaved = NotificationUtil.findOperationMsg(source) != null;
        if (!hasSaved) {
            msgEntity = NotificationUtil.createMessageEntity(pid, 3, MsgSwitchService.INSTANCE.buildVideoJson(infoObj, activityId, source, stat, hasImage, isFromSdk), source, null, null, null, null, null, null, null, stat);
        }
        final OperationMsgInfo finalMsgEntity = msgEntity;
        final CustomTransNotification.Builder finalBuilder = builder;
        final String finalTitle = title;
        // Both callbacks fill in the same builder and show it with id 110. onStart passes false
        // for the image flag and onResult passes true, so the cover version is shown with the same
        // id as the placeholder.
        GlideUtil.getNotificationCover(context, img_url, new BitmapListener() {
            @Override
            public void onStart() {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notice_receive_default);
                finalBuilder.setImage(com.talriza.chat.net.R.id.image_logo, defaultBitmap);
                final NotificationCompat.Builder notification = finalBuilder.build().toCompatBuilder(context);
                NotificationUtil.showNotification(context, pid, notification, stat, finalTitle, null, "lannetro_video_post", false, finalMsgEntity, isSilent, pushGroup);
            }

            @Override
            public void onResult(Bitmap cover) {
                // The cover is resized to the "_new2" image dimensions measured earlier before it
                // is placed in the image slot.
                cover = BitmapUtil2.resizeBitmap(context, cover, coverWidth, coverHeight, true);
                finalBuilder.setImage(com.talriza.chat.net.R.id.image_logo, cover);
                final NotificationCompat.Builder notification = finalBuilder.build().toCompatBuilder(context);
                NotificationUtil.showNotification(context, pid, notification, stat, finalTitle, null, "lannetro_video_post", true, finalMsgEntity, isSilent, pushGroup);
            }
        });
    }
}
