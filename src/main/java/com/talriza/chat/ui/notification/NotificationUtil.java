/*
 * Builds, posts and cancels the app's status-bar notifications for server pushes, operation
 * messages, social notices, video posts and launcher-corner counts, and registers their Android
 * channels. Each send method checks its gates, builds a launch Intent and a delete broadcast,
 * picks a channel, fills RemoteViews and a NotificationCompat.Builder, then either posts at once
 * or hands off to a cover-image callback whose start and result events each post through
 * showNotification. showNotification cancels any notification with the same tag and id before
 * posting, so a repost replaces the earlier one. A lazily cached NotificationManager, the id seed
 * and the throttle timestamp are static state shared by all calls, and createNotificationChannels
 * or showNotification must run before the paths that use the cached manager directly.
 */
package com.talriza.chat.ui.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import io.reactivex.rxjava3.functions.Consumer;

import app.graphics.DrawableUtilsKt;
import com.appsflyer.R;
import com.google.android.exoplayer2.util.Util;
import com.melvirex.sdk.model.MessageModel;
import com.melvirex.sdk.model.NewStylePushMessage;
import com.melvirex.sdk.model.PushGroup;
import com.melvirex.sdk.model.PushSource;
import com.melvirex.sdk.model.WebNoticeType;
import com.melvirex.sdk.model.WebPushTypes;
import com.melvirex.sdk.notification.NotificationHelper;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.glide.BitmapListener;
import com.talriza.chat.glide.FastBlur;
import com.talriza.chat.message.MsgSwitchService;
import com.talriza.chat.message.abtest.NewUserMsgService;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.room.msg.OperationMsgHelper;
import com.talriza.chat.room.msg.OperationMsgInfo;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AppLifecycleMonitor;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.TimeDisplayUtils;

import customnotify.CustomViewNotification;
import de.greenrobot.event.EventBus;
import app.data.model.NotificationShownEvent;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import helpers.BitmapUtil2;
import logging.Logger2;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import json.JsonUtils;
import notifybuilder.BaseNotificationBuilder;
import notifybuilder.StandardNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class NotificationUtil {

    /**
     * Channel ids; notices and video posts each get a dedicated channel, while pushes get one of
     * the sound and vibration variants below through pickChannelId.
     */
    static final String CHANNEL_VIDEO_POST = "lannetro_video_post";
    static final String CHANNEL_NOTICE_COMMENT = "lannetro_notice_comment";
    static final String CHANNEL_NOTICE_LIKE = "lannetro_notice_like";
    static final String CHANNEL_NOTICE_DUET = "lannetro_notice_duet";
    static final String CHANNEL_NOTICE_FOLLOWER = "lannetro_notice_follower";
    static final String CHANNEL_NO_VIBRATE_NO_SOUND = "lannetro_no_vibrate_no_sound";
    static final String CHANNEL_VIBRATE ="lannetro_only_vibrate";
    /**
     * CHANNEL_SOUND and CHANNEL_SOUND_DEFAULT hold the same id, as do CHANNEL_VIBRATION_SOUND and
     * CHANNEL_VIBRATION_SOUND_DEFAULT, so the default-sound ids pickChannelId returns are the
     * channels createNotificationChannels registers under the plain names.
     */
    static final String CHANNEL_SOUND = "lannetro_only_system_sound";
    static final String CHANNEL_SOUND_DEFAULT = "lannetro_only_system_sound";
    static final String CHANNEL_SOUND_RING1 = "lannetro_only_custom_ring1";
    static final String CHANNEL_SOUND_RING2 = "lannetro_only_custom_ring2";
    static final String CHANNEL_VIBRATION_SOUND = "lannetro_vibrate_system_ring";
    static final String CHANNEL_VIBRATION_SOUND_DEFAULT = "lannetro_vibrate_system_ring";
    static final String CHANNEL_VIBRATION_SOUND_RING1 = "lannetro_vibrate_custom_ring1";
    static final String CHANNEL_VIBRATION_SOUND_RING2 = "lannetro_vibrate_custom_ring2";
    /**
     * Low-importance channel used when no heads-up alert is wanted, for example for auto-hide or
     * highest-priority pushes and for corner posts while the app is in the foreground.
     */
    static final String CHANNEL_NOTIC_RESIDENT = "lannetro_persist_popular";//常住
    /**
     * Fixed id for every video-post notification, so a newer one replaces the previous; it is also
     * the request code of its tap PendingIntent.
     */
    static final int NOTIFICATION_ID_VIDEO_POST = 110;
    /**
     * Group whose tag the notice, video-post and bulk cancel helpers use.
     */
    private static final PushGroup PUSH_GROUP = PushGroup.CMS;

    /**
     * Cached on first use by showNotification or createNotificationChannels; notifyWithPushSdk,
     * cancelNotification and createChannel read it without a lookup of their own.
     */
    private static NotificationManager notificationManager;

    final static Map<String, Integer> groupNotifyIds = new HashMap<>();

    /**
     * Next generated notification id; it starts at 1000, above the fixed ids 110 and 111 used in
     * this class.
     */
    private static int notificationIdSeed = 1000;

    /**
     * Time in milliseconds of the last throttled operation notification that was let through;
     * shared by every shouldNotify call.
     */
    public static long lastOperationNotifyTime = 0L;

    // 检查是否需要显示，有限制时间内不发重复的通知
    public static boolean shouldNotify(String type, int msgType) {
        boolean notify_show = true;
        // Non-web types pass at once. For web types, msgType 1 and 4 are throttled to one per
        // 300000 ms: with the last shown at 1,000,000, a call at 1,200,000 is suppressed and
        // leaves the timestamp alone, while a call at 1,300,001 is shown and moves it. Other web
        // msgTypes always pass.
        boolean isCmsOperate = WebPushTypes.isWebType(type);
        // 系统的类型不管
        if (!isCmsOperate) {
            return true;
        }

        // The timestamp only advances when a notification is let through, so the window is
        // measured from the last shown one, not the last attempt.
        if (((msgType == 1) || (msgType == 4)) &&
                isCmsOperate) {
            long now = System.currentTimeMillis();
            if (now - lastOperationNotifyTime <= 300000L) {  // within 5 minutes
                notify_show = false;
            } else {
                lastOperationNotifyTime = now;
            }
        }

        if(!notify_show) {
            Logger2.logDebug("NotificationUtil", "notify_show = " + notify_show + " type=" + type
                    + " isCmsOperate=" + isCmsOperate + " msgType=" + msgType);
        }

        return notify_show;
    }

    /**
     * Notice ids are 80 plus the type's value, one slot per type, so a new notice of a type
     * replaces the older one; COMMENT_LIKE is folded into LIKE so both share one slot. A type
     * whose value is 3 maps to 83.
     */
    private static int noticeNotifyId(NoticeInfo.NoticeType type) {
        if (type == NoticeInfo.NoticeType.COMMENT_LIKE) {
            type = NoticeInfo.NoticeType.LIKE;
        }

        return 80 + type.getValue();
    }

    /**
     * Synchronized so concurrent senders never receive the same id. The reset can only hit when
     * the seed equals Integer.MAX_VALUE; it then restarts at 1000, so MAX_VALUE itself is never
     * returned and the increment never overflows.
     */
    public static synchronized int nextNotificationId() {
        if (notificationIdSeed >= Integer.MAX_VALUE) {
            notificationIdSeed = 1000;
        }

        return notificationIdSeed++;
    }

    public static Intent createLaunchIntent(Context context,
                                            String groupTag,
                                            int notifyId,
                                            String from,
                                            String messageCode,
                                            String messageId,
                                            boolean hasBitmap,
                                            boolean isFromPushSdk) {
        // The id and group tag extras let cancelFromIntent remove the notification after a tap.
        // Null tag, source and message id are left out, while messageCode is always put, even as
        // null.
        Intent launchIntent = new Intent(context, LaunchActivity.class);
        launchIntent.putExtra("extra_notification_id", notifyId);
        if (groupTag != null) {
            launchIntent.putExtra("extra_notification_group_tag", groupTag);
        }
        if (from != null) {
            launchIntent.putExtra("extra_source", from);
        }
        launchIntent.putExtra("type", messageCode);
        if (messageId != null) {
            launchIntent.putExtra("extra_message_id", messageId);
        }
        launchIntent.putExtra("extra_bitmap", hasBitmap);
        launchIntent.putExtra("extra_from_push_sdk", isFromPushSdk);
        // SINGLE_TOP with CLEAR_TOP reuses a LaunchActivity already in the task and clears the
        // activities above it, instead of stacking a new instance.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.setAction(Intent.ACTION_VIEW);

        return launchIntent;
    }

    private static PushGroup pickPushType(boolean isFromPushSdk, Map<String, String> data) {
        // Pushes delivered by the push SDK get UNSPECIFIED, which buildNotificationBuilder treats
        // as no group; others resolve from the data's type and from_type, with os_style only
        // considered when CommonUtils reports support for it.
        if (isFromPushSdk) {
            return  PushGroup.UNSPECIFIED;
        } else {
            String styleType = null;
            if (CommonUtils.isOsStyleSupported()) {
                styleType = data.get("os_style");
            }
            return PushGroup.resolveForToken(data.get("type"), data.get("from_type"), styleType);
        }
    }


    private static boolean isScreenActive(Context context) {
        // Reports whether the user can see the device now. From API 23 the device must be
        // interactive and not in doze idle mode, API 20 to 22 only checks interactivity, and older
        // versions use isScreenOn. A missing PowerManager or any exception counts as not active.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }
        boolean ret = false;
        try {
            // On API 23+ this tests interactivity and idle mode.
            if (Util.SDK_INT >= 23) {
                ret = powerManager.isInteractive() && !powerManager.isDeviceIdleMode();
            } else if (Util.SDK_INT >= 20) {
                ret = powerManager.isInteractive();
            } else {
                ret = powerManager.isScreenOn();
            }
        } catch (Exception ignored) {

        }

        return ret;
    }

    public static boolean isNoticeDisabled(final NoticeInfo.NoticeType type,
                                           String overrideType,
                                           String from,
                                           String messageId) {

        // The result is the inverse of NoticesManager's per-type open flag.
        boolean isEnabled = NoticesManager.getInstance().isNoticeOpen(type);

        return !isEnabled;
    }

    private static void cancelNotification(
            String tag,
            Context context,
            PushGroup pushGroup,
            Integer integer) throws Throwable {
        try {
            // Runs from the delayed auto-cancel in showNotification: removes the notification by
            // tag and id through the cached manager, then tells the push SDK the group was cleared
            // so its records match. Exceptions are reported, not thrown.
            notificationManager.cancel(tag, integer);
            // 通知 sdk 真正取消打点
            NotificationHelper.getInstance().clearNotifications(context, pushGroup);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }

    private static void applyCoverBitmap(RemoteViews rvExpanded, Consumer<Boolean> renderCallback, Bitmap bitmap) throws Throwable {
        // Puts the blurred cover into the expanded view, then fires the render callback, which
        // reposts the notification so the new bitmap is shown.
        rvExpanded.setImageViewBitmap(R.id.cover, bitmap);
        renderCallback.accept(true);
    }

    public static void showNotification(final Context context,
                                         final int notifyId,
                                         final NotificationCompat.Builder builder,
                                         final NotificationStat stat,
                                         final String title,
                                         final String content,
                                         final String channelId,
                                         boolean hasCover,
                                         final OperationMsgInfo msgItem,
                                         boolean highPriority,
                                         final PushGroup pushGroup) {
        // All posting in these files goes through here. Posting needs the push-allowed flag, the
        // new-user message service and shouldNotifyMsg to agree; the message record is saved even
        // when posting is skipped. Stats and OperationNotifier are only touched when stat is
        // non-null and the first gate passed. A null context or builder, or no notification
        // service, ends the call before anything happens.
        if (context == null || builder == null) {
            return;
        }

        // Caches the manager for notifyWithPushSdk and later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager == null) {
            return;
        }

        final String notifyTag = pushGroup.getTag();

        try {
            // Clears any earlier notification with the same tag and id, so a repost from a cover
            // callback replaces the first post instead of stacking next to it.
            notificationManager.cancel(notifyTag, notifyId);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }

        //排序默认按从大到小，这里设成（当前最大时间毫秒 - 通知时间），把最新消息都放到最上面
        builder.setSortKey((Long.MAX_VALUE - System.currentTimeMillis()) + "");

        // Sort keys compare as strings in ascending order; the key set just above gives later
        // posts smaller keys of the same length, e.g. now=1000 yields 9223372036854774807 and
        // now=2000 yields 9223372036854773807, so the newer one sorts first.
        Notification notification = builder.build();
        // Whether the builder carried a large icon; it feeds banner_id below.
        boolean hasBitmap = notification.getLargeIcon() != null;
        // The priority field only takes effect before Android 8; from there the channel importance
        // decides.
        if (highPriority) {
            notification.visibility = Notification.VISIBILITY_PUBLIC;
            notification.priority = Notification.PRIORITY_MAX;
        }
        if (highPriority) {
            long[] vibrate = new long[4];
            //3个参数分别为震动、暂停、再震动的毫秒数，以此类推
            vibrate[0] = 0;
            vibrate[1] = 300;
            vibrate[2] = 100;
            vibrate[3] = 300;
            // Android reads the pattern as alternating off and on durations starting with a delay:
            // no delay, buzz 300 ms, pause 100 ms, buzz 300 ms.
            notification.vibrate = vibrate;
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // Assigning rather than OR-ing replaces all flags the builder set, such as ongoing;
            // only lights and auto-cancel remain.
            notification.flags = Notification.FLAG_SHOW_LIGHTS
                    | Notification.FLAG_AUTO_CANCEL;
        }

        // Display mode 1 marks a special notification: it is dismissed on tap, and removed
        // automatically 4700 ms after posting further below.
        if (stat != null && stat.displayMode == 1) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // A null stat passes an empty activity id to the new-user check. Posting needs both this
        // gate and shouldNotifyMsg, which throttles operation messages.
        boolean showNewUserView = VshowApplication.getInstance().isPushAllowed() &&
                NewUserMsgService.Companion.getInstance().shouldShow(stat != null ? stat.activity_id : "");
        boolean showNotification = showNewUserView && shouldNotifyMsg(msgItem);

        if (showNotification) {
            notifyWithPushSdk(context, title, content, channelId, pushGroup, builder, notifyId, notification);
        }

        // The record is stamped with the id actually used and saved whether or not it was posted,
        // so a later sendOperationNotification for the same message reuses this id.
        if (msgItem != null) {
            msgItem.setNotifyId(notifyId);
            markMsgShown(msgItem);
        }

        if (stat != null && showNewUserView) {
            // item_type records whether a cover is present; banner_id is 1 for special
            // notifications, otherwise 0 when the builder carried a large icon and 2 when it had
            // none.
            stat.item_type = hasCover ? "1" : "0";
            if (stat.displayMode == 1) {
                // 专属
                stat.banner_id = "1";
            } else {
                stat.banner_id = hasBitmap ? "0" : "2";
            }

            // Reported for each call that reaches this point, posted or suppressed.
            StatisticsManager.reportNotification(100002, stat);

            if (!showNotification) {
                // A suppressed post records status 1 and returns early, so the corner-received
                // time at the end is not updated.
                OperationNotifier.INSTANCE.updateStatusWithId(
                        OperationNotifier.INSTANCE.buildNotifyTag(
                                stat.activity_id,
                                stat.notify_msg_type
                        ),
                        1, notifyId, false
                );
                return;
            } else {
                // A posted message records status 3 under the same tag.
                OperationNotifier.INSTANCE.updateStatusWithId(
                        OperationNotifier.INSTANCE.buildNotifyTag(
                                stat.activity_id,
                                stat.notify_msg_type
                        ),
                        3, notifyId, false
                );
                if (stat.isFromPushSdk) {
                    try {
                        Long.parseLong(stat.activity_id);
                    } catch (Exception ignored) {

                    }
                }
                //特殊通知统一删除

                if (stat.displayMode == 1) {
                    // The timer runs on the computation scheduler and the cancel itself happens on
                    // the main thread, 4700 ms after this post.
                    Observable.just(notifyId)
                            .delay(4700L, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> {
                                cancelNotification(notifyTag, context, pushGroup, integer);
                            });
                }
            }

        }

        long time = System.currentTimeMillis();
        // Records the post time under its formatted date in AppPreferences.
        AppPreferences.getInstance().setCornerReceived(TimeDisplayUtils.formatDate(time), time);
    }

    public static void notifyWithPushSdk(Context context, String title, String text, String channelId,
                                         PushGroup pushGroup, NotificationCompat.Builder builder, int notifyId,
                                         Notification notification) {

        try {
            // Posts through the cached manager, so showNotification or createNotificationChannels
            // must have set it first; failures, a null manager included, are logged instead of
            // thrown.
            notificationManager.notify(pushGroup.getTag(), notifyId, notification);
        } catch (Exception e) {
            Logger2.logError("NotificationUtil", e.getMessage(), e);
        }

        // Only known groups are reported to the push SDK for its statistics.
        if (pushGroup.isKnownGroup()) {
            // 接入 sdk 统计逻辑
            NotificationHelper.getInstance().postNotification(context, pushGroup, channelId, title, text);
        }
    }

    public static void sendPushNotification(Context context,
                                            String title,
                                            String content,
                                            String badge,
                                            Map<String, String> data,
                                            String from,
                                            String messageId,
                                            boolean showVideoOnPop,
                                            NotificationStat stat,
                                            boolean isFromPushSdk,
                                            boolean isHighestPriority,
                                            OperationMsgInfo operationMsgInfo,
                                            int notificationId,
                                            Long sendTime) {
        // Entry for a push with title, body and optional cover URL (badge). Nothing is shown when
        // both texts are empty, when data is null, or when a special notification is blocked. stat
        // must be non-null: its fields are read from the launch Intent step on.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }

        if (data == null) {
            LogUtils.infoWithTag("NotificationUtil", "sendNotification, data map is null");
            return;
        }

        boolean isSpecialNotification = stat != null && stat.displayMode == 1;
        if (isSpecialNotification) {
            if (isSpecialNotificationBlocked(context)) {
                LogUtils.infoWithTag("NotificationUtil", "disable show special notification.");
                return;
            }
        }

        // A positive id from the caller, such as one stored for an earlier delivery, is kept so
        // the new post replaces the old one; zero or negative takes a fresh id.
        if (notificationId <= 0) {
            notificationId = nextNotificationId();
        }
        PushGroup pushGroup = pickPushType(isFromPushSdk, data);
        Intent intent = createLaunchIntent(context, pushGroup.getTag(), notificationId,
                from, stat.notify_msg_type, messageId, !TextUtils.isEmpty(badge), isFromPushSdk);

        // Data entries are copied after the base extras, so a data key such as type overwrites the
        // value createLaunchIntent put; extra_1, extra_2 and logBanner_id come afterwards and win
        // over data.
        for (String name : data.keySet()) {
            intent.putExtra(name, data.get(name));
        }

        intent.putExtra("extra_1", stat.extra_1);
        intent.putExtra("extra_2", stat.extra_2);
        // logBanner_id is 1 for special notifications, otherwise 0 when a heads-up may show (app
        // in the background) and 2 when the app is in the foreground.
        intent.putExtra("logBanner_id", isSpecialNotification ? "1" :
                canShowHeadsUp() ? "0" : "2");

        if (!TextUtils.isEmpty(stat.prevId)) {
            intent.putExtra("prevId", stat.prevId);
        }

        // Creating the delete intent also records status 2 for this message in OperationNotifier.
        PendingIntent deletePendingIntent = createDeletePendingIntent(context, messageId, stat.notify_msg_type, stat);
        stat.isFromPushSdk = isFromPushSdk;
        // The notification id is the request code, so each notification gets its own PendingIntent
        // instead of sharing extras with another.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, notificationId, intent,
                CommonUtils.getPendingIntentFlags());
        // 真正消息入口
        NewStylePushMessage pushMessage = (NewStylePushMessage) JsonUtils.fromJson(JsonUtils.toJson(data), NewStylePushMessage.class);
        // The data map is round-tripped through JSON into a NewStylePushMessage; a null result
        // drops the push.
        if (pushMessage == null) {
            return;
        }

        new MessageModel(pushMessage, stat, from);

        // Highest-priority pushes pass false, so pickChannelId yields the resident channel for
        // them; other pushes get alerting channels only while the app is in the background.
        String channelId = pickChannelId(pushMessage,
                isHighestPriority ? false : canShowHeadsUp());
        // The expanded view is only built when showVideoOnPop is true, and the heads-up view only
        // while the app is in the background; a null view is simply not attached by the builder.
        RemoteViews rvExpanded = createExpandedViews(context, content, title, pendingIntent, showVideoOnPop, sendTime);
        RemoteViews rvCollapsed = createCollapsedViews(context, content, title, false, pendingIntent, sendTime);
        RemoteViews rvHeadsUp = createHeadsUpViews(context, content, title, false, true, pendingIntent, sendTime);
        NotificationCompat.Builder builder = buildNotificationBuilder(context, content, title,
                false, channelId,  pendingIntent, deletePendingIntent, rvCollapsed,
                rvExpanded, rvHeadsUp, pushGroup.getKey(), isHighestPriority);

        // retrieve bitmap
        if (!TextUtils.isEmpty(badge)) {
            // With a cover URL, posting is left to PushCoverCallback, which posts with a
            // placeholder on start and again with the image on result. Without one the cover slots
            // are hidden and the notification is posted once.
            PushCoverCallback callback = new PushCoverCallback(rvCollapsed, rvExpanded, rvHeadsUp, context,
                    notificationId, builder, stat, title, content,
                    channelId, operationMsgInfo, isHighestPriority, pushGroup);
            GlideUtil.getNotificationCover(context, badge, callback);
        } else {
            updateCoverPlaceholder(rvCollapsed, rvExpanded, rvHeadsUp, false);
            showNotification(context, notificationId, builder, stat, title, content,
                    channelId, false, operationMsgInfo, isHighestPriority, pushGroup);
        }
    }

    public static void sendOperationNotification(Context context,
                                                  String title,
                                                  String content,
                                                  String badge,
                                                  Map<String, String> data,
                                                  String from,
                                                  String messageId,
                                                  boolean showVideoOnPop,
                                                  NotificationStat stat,
                                                  boolean isFromPushSdk,
                                                  boolean isHighestPriority,
                                                  Long sendTime) {
        // Wraps sendPushNotification for operation messages. A message already stored under
        // messageId reuses its saved notification id so the repost replaces the earlier
        // notification, and no new record is passed on. An unknown message gets a fresh id and a
        // kind-4 record built from the popup JSON, which showNotification saves.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }

        if (data == null) {
            LogUtils.infoWithTag("NotificationUtil", "sendNotification, data map is null 1");
            return;
        }

        int notificationId = nextNotificationId();
        OperationMsgInfo operationMsgInfo = null;
        OperationMsgInfo info = findOperationMsg(messageId);
        if (info != null) {
            Integer nId = info.getNotifyId();
            if (nId != null && nId > 0) {
                notificationId = nId;
            }
        } else {
            String payload = MsgSwitchService.INSTANCE.buildPopupJson(from, stat, isFromPushSdk);
            // showVideoOnPop is stored in the record as big or small.
            operationMsgInfo = createMessageEntity(notificationId, 4, payload, messageId, content, null,
                    title, badge, showVideoOnPop ? "big" : "small",
                    JsonUtils.toJson(data), null, stat);
        }

        sendPushNotification(context, title, content, badge, data, from, messageId, showVideoOnPop, stat,
                isFromPushSdk, isHighestPriority, operationMsgInfo, notificationId, sendTime);

    }


    public static void sendVideoPostNotification(Context context,
                                                 AfVideoInfo info,
                                                 String from,
                                                 String messageId,
                                                 NotificationStat stat,
                                                 boolean showVideoOnPop,
                                                 boolean isFromPushSdk,
                                                 boolean isHighestPriority,
                                                 Long sendTime) {
        // Builds a cover-only video-post notification under the fixed id and the CMS group. Both
        // info and stat must be non-null; a blocked special notification or a disabled VIDEO_POST
        // switch ends the call before anything is posted. The cover is always requested, and
        // VideoPostCoverCallback posts on start and again once the image arrives.
        if (info == null || stat == null) {
            LogUtils.infoWithTag("NotificationUtil", "AfVideoInfo data is null");
            return;
        }
        boolean isSpecialNotification = stat.displayMode == 1;
        if (isSpecialNotification) {
            if (isSpecialNotificationBlocked(context)) {
                LogUtils.infoWithTag("NotificationUtil", "disable show special notification.");
                return;
            }
        }

        // The group is obtained by round-tripping the CMS key through fromKey.
        String typeCMS = PushGroup.CMS.getKey();
        PushGroup pushGroup = PushGroup.fromKey(typeCMS);

        // The title is a format string filled with the video's creator.
        String title = context.getResources().getString(R.string.send_remote_push_tile, info.getCreater());
        String badge = info.img_url;

        stat.isFromPushSdk = isFromPushSdk;

        Intent intent = createLaunchIntent(context, pushGroup.getTag(), NOTIFICATION_ID_VIDEO_POST,
                from, stat.notify_msg_type, messageId, !TextUtils.isEmpty(badge), isFromPushSdk);

        // The video id travels to LaunchActivity as the source extra.
        intent.putExtra("source", info.vid);
        intent.putExtra("extra_1", stat.extra_1);
        intent.putExtra("extra_2", stat.extra_2);
        intent.putExtra("logBanner_id", isSpecialNotification ? "1" :
                canShowHeadsUp() ? "0" : "2");

        if (!TextUtils.isEmpty(stat.prevId)) {
            intent.putExtra("prevId", stat.prevId);
        }

        PendingIntent deletePendingIntent = createDeletePendingIntent(context, messageId, stat.notify_msg_type, stat);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, NOTIFICATION_ID_VIDEO_POST, intent,
                CommonUtils.getPendingIntentFlags());
        RemoteViews rvCollapsed = createCollapsedViews(context, null,
                title, true,
                pendingIntent, sendTime);
        RemoteViews rvExpanded = createExpandedViews(context, null,  title, pendingIntent, showVideoOnPop, sendTime);
        RemoteViews rvHeadsUp = createHeadsUpViews(context, null, title, true, false, pendingIntent, sendTime);
        NotificationCompat.Builder builder = buildNotificationBuilder(context,
                null,  title,  //content 不设置任何内容模拟新闻类型通知
                false, CHANNEL_VIDEO_POST, pendingIntent, deletePendingIntent, rvCollapsed,
                rvExpanded, rvHeadsUp, typeCMS, isHighestPriority);

        // 总开关
        if(isNoticeDisabled(NoticeInfo.NoticeType.VIDEO_POST, title, from, messageId)) {
            LogUtils.infoWithTag("NotificationUtil", "VIDEO_POST is disabled");
            return;
        }

        // add to new operation notify list
        OperationMsgInfo operationMsgInfo = null;
        // The switch check runs after the builder was made, so a disabled switch just discards it.
        // A stored record for messageId means the message was seen before, and no new kind-3
        // record is made.
        OperationMsgInfo msgInfo = findOperationMsg(messageId);
        if (msgInfo == null) {
            String payload = MsgSwitchService.INSTANCE.buildVideoJson(
                    info, from, messageId, stat, showVideoOnPop, isFromPushSdk);
            operationMsgInfo = createMessageEntity(NOTIFICATION_ID_VIDEO_POST,
                    3, payload, messageId, null,
                     null, null, null, null,
                    null, null, stat);
        }

        VideoPostCoverCallback callback = new VideoPostCoverCallback(context, builder, stat, title, operationMsgInfo, isHighestPriority,
                pushGroup, rvCollapsed, rvExpanded, rvHeadsUp);
        GlideUtil.getNotificationCover(context, badge, callback);
    }

    /**
     * Collapsed layout with time, text and tap target; unlike the expanded and heads-up views it
     * is built for every notification.
     */
    static RemoteViews createCollapsedViews(Context context,
                                             String lineContent, String title,
                                             boolean hasCover, PendingIntent pendingIntent, Long sendTime) {

        RemoteViews rvCollapsed = new RemoteViews(context.getPackageName(), R.layout.noti_collapsed_layout);
        bindCommonViews(rvCollapsed, lineContent, title, hasCover, pendingIntent, false, sendTime);
        applyViewState(rvCollapsed, TextUtils.isEmpty(lineContent) || TextUtils.isEmpty(title));
        return rvCollapsed;
    }

    /**
     * Returns null unless a cover is wanted, which makes buildNotificationBuilder skip the big
     * content view.
     */
    static RemoteViews createExpandedViews(Context context,
                                            String title, String content,
                                            PendingIntent pendingIntent,
                                            boolean hasCover,
                                            Long sendTime) {
        if (!hasCover) {
            return null;
        }

        RemoteViews rvExpanded = new RemoteViews(context.getPackageName(), R.layout.noti_expanded_layout);
        bindCommonViews(rvExpanded, title, content, hasCover, pendingIntent, false, sendTime);

        return rvExpanded;
    }

    /**
     * Returns null while the app is in the foreground, so no custom heads-up view is attached
     * then; otherwise it reuses the collapsed layout.
     */
    private static RemoteViews createHeadsUpViews(Context context,
                                                  String title, String content,
                                                  boolean hasCover,
                                                  boolean keepPlace,
                                                  PendingIntent pendingIntent,
                                                  Long sendTime) {
        if (!canShowHeadsUp()) {
            return null;
        }

        RemoteViews rvHeadsUp = new RemoteViews(context.getPackageName(), R.layout.noti_collapsed_layout);
        bindCommonViews(rvHeadsUp, title, content, hasCover, pendingIntent, false, sendTime);
        applyViewState(rvHeadsUp, false);
        return rvHeadsUp;
    }

    private static void applyViewState(RemoteViews remoteViews, boolean disableApplyView) {
    }

    /**
     * Fills the shared slots of any notification layout. The time slot is filled while
     * shouldSkipCustomStyle is false, using sendTime when positive and the current time otherwise.
     * An empty title or content leaves that view as the layout defines it; the title also fills
     * the app-name slot. Without a cover one more view is hidden, and a non-null tap intent goes
     * on the item root.
     */
    static RemoteViews bindCommonViews(RemoteViews remoteViews,
                                       String title,
                                       String content,
                                       boolean hasCover,
                                       PendingIntent pendingIntent,
                                       boolean hasAppView,
                                       Long sendTime) {
        // skip setting custom style
        if(!shouldSkipCustomStyle()) {
            long time = (sendTime != null && sendTime > 0) ? sendTime : System.currentTimeMillis();
            try {
                // Sets the time through the view's setTime(long) method; if that call throws, the
                // formatted time is written as text instead.
                remoteViews.setLong(R.id.time, "setTime", time);
            } catch (Exception e) {
                remoteViews.setTextViewText(R.id.time, TimeDisplayUtils.formatTime(time));
            }
            remoteViews.setViewVisibility(R.id.tv_noti_time, View.VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.tv_app_name, title);
        }
        if (!TextUtils.isEmpty(content)) {
            remoteViews.setViewVisibility(R.id.content, View.VISIBLE);
            remoteViews.setTextViewText(R.id.content, content);
        }

        if (!hasCover) {
            remoteViews.setViewVisibility(2131363457, View.GONE);
        }

        if (pendingIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.ll_item_style, pendingIntent);
        }

        return remoteViews;
    }

    public static boolean shouldSkipCustomStyle() {
        return false;
    }


    /**
     * Returns a copy blurred with radius 100, used as the expanded view's cover; applyCoverImage
     * runs it on the io scheduler.
     */
    private static Bitmap compressBitmap(Bitmap bitmap) throws Throwable {
        return FastBlur.blur(bitmap, 100, false);
    }

    /**
     * Cancels the notification a launch Intent came from, using the id and group tag
     * createLaunchIntent stored. A missing id, read as Integer.MIN_VALUE, does nothing, and id 98
     * is left alone.
     */
    public static void cancelFromIntent(Context context, Intent intent) {
        if (intent == null) {
            LogUtils.warn("bad parameter.");
            return;
        }

        int notifyId = intent.getIntExtra("extra_notification_id", Integer.MIN_VALUE);
        if (notifyId == 98) {
            // ignored
            return;
        }

        if (notifyId != Integer.MIN_VALUE) {
            String notifyGroupTag = intent.getStringExtra("extra_notification_group_tag");
            cancelNotificationById(context, notifyGroupTag,
                    notifyId);
        }
    }

    /**
     * Looks up the system manager itself instead of the cached one, so it works before anything
     * was posted. After the cancel the push SDK is told to clear the group derived from the tag.
     * Exceptions are reported, not thrown.
     */
    public static void cancelNotificationById(Context context,
                                              String tag,
                                              int notifyId) {

        if(context == null) {
            LogUtils.warn("bad parameter.");
            return;
        }

        NotificationManager nsm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        if(nsm == null) {
            LogUtils.warn("NotificationManager is not available");
            return;
        }

        try {
            nsm.cancel(tag, notifyId);

            //通知 sdk 真正取消打点
            PushGroup pushGroup = PushGroup.fromTag(tag);
            NotificationHelper.getInstance().clearNotifications(context, pushGroup);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }

    /**
     * Cancels by the CMS group tag and the per-type id from noticeNotifyId.
     */
    public static void cancelNoticeNotification(Context context, NoticeInfo.NoticeType noticeType) {
        cancelNotificationById(
                context, PUSH_GROUP.getTag(), noticeNotifyId(noticeType));
    }


    public static void cancelAllNoticeNotifications(Context context) {
        // Cancelling LIKE also covers COMMENT_LIKE, which shares its id; the last call removes the
        // fixed video-post id.
        cancelNoticeNotification(context, NoticeInfo.NoticeType.LIKE);
        cancelNoticeNotification(context, NoticeInfo.NoticeType.COMMENTS);
        cancelNoticeNotification(context, NoticeInfo.NoticeType.FOLLOWER);
        cancelNoticeNotification(context, NoticeInfo.NoticeType.AT_ME);
        cancelNoticeNotification(context, NoticeInfo.NoticeType.DUET);
        cancelNotificationById(context, PUSH_GROUP.getTag(), NOTIFICATION_ID_VIDEO_POST);
    }

    /**
     * Cancels one notification per code from WebNoticeType.getMsgCodes() under the CMS tag, then
     * clears the group's push SDK records; it reaches only notifications whose id equals one of
     * those codes.
     */
    public static void cancelAllPushNotifications(Context context) {

        if(context == null) {
            LogUtils.warn("bad parameter.");
            return;
        }

        NotificationManager nsm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(nsm == null) {
            LogUtils.warn("NotificationManager is not available");
            return;
        }

        try {
            for (Integer code : WebNoticeType.getMsgCodes()) {
                nsm.cancel(PUSH_GROUP.getTag(), code);
            }

            //通知 sdk 真正取消打点
            NotificationHelper.getInstance().clearNotifications(context, PUSH_GROUP);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }


    /**
     * Derives a PendingIntent request code like a two-field hashCode: for "a" and "b" it is
     * 31*97+98 = 3105, and large hashes wrap around in int arithmetic. A single null side counts
     * as 0; when both are empty a random code is used, so such calls do not share a PendingIntent.
     */
    private static int buildRequestCode(String s1, String s2) {
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return new Random().nextInt();
        }

        int code = 0;
        code = 31 * (s1 == null ? 0 : s1.hashCode()) +
                (s2 == null ? 0 : s2.hashCode());
        return code;
    }

    /**
     * Broadcast fired when the user dismisses the notification, carrying id, type and show mode
     * (stat.extra_2, empty without stat) to NotificationReceiver. Equal messageId and messageType
     * give equal request codes, so a repeat of the same message maps to the same PendingIntent
     * slot. The OperationNotifier status 2 is recorded when the intent is created, not when it
     * fires.
     */
    public static PendingIntent createDeletePendingIntent(Context context, String messageId, String messageType, NotificationStat stat) {
        int requestCode = buildRequestCode(messageId, messageType);
        Intent deleteIntent = new Intent(context, NotificationReceiver.class);
        // setPackage keeps the broadcast inside this app.
        deleteIntent.setPackage(context.getPackageName());
        deleteIntent.setAction("com.talriza.chat.NOTIFICATION_DELETE");
        deleteIntent.putExtra("MESSAGE_ID", messageId);
        deleteIntent.putExtra("MESSAGE_TYPE", messageType);
        deleteIntent.putExtra("MESSAGE_SHOW_MODE", stat == null ? "" : stat.extra_2);
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OperationNotifier.INSTANCE.updateStatus(OperationNotifier.INSTANCE.buildNotifyTag(messageId, messageType), 2);
        return PendingIntent.getBroadcast(context, requestCode, deleteIntent,
                CommonUtils.getPendingIntentFlags());
    }

    /**
     * Looks up a stored operation record by message id; callers create a new record only when this
     * returns null.
     */
    public static OperationMsgInfo findOperationMsg(String notify_id) {
        return OperationMsgHelper.INSTANCE.getMDao().queryById(notify_id);
    }


    public static void sendNoticeNotificationWithDefaults(Context context,
                                                          final NoticeInfo info,
                                                          String from,
                                                          String messageId,
                                                          boolean showVideoOnPop,
                                                          final boolean isFromPushSdk,
                                                          final NotificationStat statInfo,
                                                          Long sendTime,
                                                          boolean isHighestPriority) {
        // Passes isHeadUpStyle as false; sendTime and isHighestPriority sit in a different order
        // in the two signatures.
        sendNoticeNotification(context, info, from, messageId, showVideoOnPop, isFromPushSdk, statInfo, isHighestPriority, sendTime, false);
    }

    public static void sendNoticeNotification(Context context,
                                              final NoticeInfo info,
                                              String from,
                                              String messageId,
                                              boolean showVideoOnPop,
                                              final boolean isFromPushSdk,
                                              final NotificationStat statInfo,
                                              boolean isHighestPriority,
                                              Long sendTime,
                                              boolean isHeadUpStyle) {

        // Posts a like, comment-like, comment, follower or duet notice; any other type returns
        // without posting. The type fixes channel, message type, title and push code, and its id
        // slot, so a newer notice of the same kind replaces the older. statInfo must be non-null,
        // since its fields are read once the switch check passes. The callback posts with a
        // placeholder first, then with the loaded image.
        boolean isSpecialNotification = statInfo != null && statInfo.displayMode == 1;
        if (isSpecialNotification) {
            if (isSpecialNotificationBlocked(context)) {
                LogUtils.infoWithTag("NotificationUtil", "disable show special notification.");
                return;
            }
        }

        String avatarUrl = info.getVideoCover();
        String title;
        final int notifyId;

        String channelId;
        String msgType;
        int msgCode;

        final NoticeInfo.NoticeType nType = info.getType();
        notifyId = noticeNotifyId(nType);

        if (nType == NoticeInfo.NoticeType.LIKE) {
            channelId = CHANNEL_NOTICE_LIKE;
            msgType = "web_like_msg";
            title = context.getString(R.string.app_new_notice_like);
            msgCode = 1;
        } else if (nType == NoticeInfo.NoticeType.COMMENT_LIKE) {
            channelId = CHANNEL_NOTICE_LIKE;
            msgType = "web_comment_like_msg";
            title = context.getString(R.string.comment_like_notice);
            msgCode = 7;
        } else if (nType == NoticeInfo.NoticeType.COMMENTS) {
            channelId = CHANNEL_NOTICE_COMMENT;
            msgType = "web_comment_msg";
            if (info.isReplyComment()) {
                title = context.getString(R.string.app_new_notice_comment_reply);
            } else {
                title = context.getString(R.string.app_new_notice_comment);
            }
            msgCode = 2;
        } else if (nType == NoticeInfo.NoticeType.FOLLOWER) {
            channelId = CHANNEL_NOTICE_FOLLOWER;
            msgType = "web_follow_msg";
            title = context.getString(R.string.app_new_notice_follower);
            // Follower notices load the follower's avatar instead of a video cover.
            avatarUrl = info.getAvatarUrl();
            msgCode = 3;
        } else if (nType == NoticeInfo.NoticeType.DUET) {
            channelId = CHANNEL_NOTICE_DUET;
            msgType = "web_duet_msg";
            title = context.getString(R.string.lannetro_duet_notification);
            msgCode = 8;

        } else {
            return;
        }

        // skip denied type
        if (isNoticeDisabled(nType, msgType, from, messageId)) {
            return;
        }

        // add user name
        title = title.replace("{$someone}", info.getUserName());

        // Notices come from the station source, so their group resolves from the message type
        // alone.
        PushGroup pushGroup = PushGroup.resolveForToken(msgType, PushSource.STATION.getValue(), null);

        final Intent intent = createLaunchIntent(context, pushGroup.getTag(), notifyId,
                from, msgType, messageId, !TextUtils.isEmpty(avatarUrl), isFromPushSdk);

        // push_type carries the numeric code chosen above: 1, 7, 2, 3 or 8.
        intent.putExtra("push_type", msgCode);
        intent.putExtra("extra_1", statInfo.extra_1);
        intent.putExtra("extra_2", statInfo.extra_2);
        intent.putExtra("logBanner_id", isSpecialNotification ? "1" :
                canShowHeadsUp() ? "0" : "2");

        if (!TextUtils.isEmpty(statInfo.prevId)) {
            intent.putExtra("prevId", statInfo.prevId);
        }
        PendingIntent deletePendingIntent = createDeletePendingIntent(context, messageId, msgType, statInfo);

        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context, notifyId, intent, CommonUtils.getPendingIntentFlags());

        final String vaTitle = title;

        SyncManager.getInstance().syncUnreadCountIfNeeded(true, null);

        // StandardNotification builds the base notification, which is converted to a
        // NotificationCompat.Builder so showNotification can finish it like the other paths.
        BaseNotificationBuilder baseBuilder = new StandardNotification.NotificationBuilder(context)
                .setChannelId(channelId).setContentIntent(pendingIntent)
                .setDeleteIntent(deletePendingIntent)
                .setHeadsUp(isHeadUpStyle)
                .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black).setTitle(null);

        NotificationCompat.Builder builder = ((StandardNotification.NotificationBuilder) baseBuilder
                .setContent(vaTitle)
                .setGroupKey(pushGroup.getKey())
                .setNotifyId(notifyId))
                .build()
                .toCompatBuilder(context);

        int version = Build.VERSION.SDK_INT;
        // Heads-up notices get max priority, the default sound (defaults value 1 is DEFAULT_SOUND)
        // and only-alert-once.
        if (isHeadUpStyle) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setDefaults(1);
            builder.setChannelId(channelId);
            builder.setOnlyAlertOnce(true);
        }

        String channelIdNew = channelId;
        // On Android 8 and later the channel id is read back from a built notification; below
        // that, non-heads-up notices report the resident channel id.
        if (version >= 26) {
            channelIdNew = builder.build().getChannelId();
        } else if (!isHeadUpStyle) {
            channelIdNew = CHANNEL_NOTIC_RESIDENT;
        }

        // These fields are written onto the caller's stat object.
        statInfo.notify_msg_type = msgType;
        statInfo.isFromPushSdk = isFromPushSdk;

        //消息记录
        OperationMsgInfo operationMsgInfo = null;
        OperationMsgInfo msgInfo1 = findOperationMsg(messageId);
        // The first delivery of a message id creates a kind-2 record from the notice JSON; later
        // deliveries pass null and nothing is saved again.
        if (msgInfo1 == null) {
            String noticeStr = MsgSwitchService.INSTANCE.buildNoticeJson(info, from, messageId, showVideoOnPop, isFromPushSdk, statInfo);
            operationMsgInfo = createMessageEntity(notifyId, 2, noticeStr, messageId, null,
                    null, null, null, null,
                    null, null, statInfo);
        }

        final String channelFinal = channelIdNew;
        final NotificationCompat.Builder builderCopy = builder;
        final OperationMsgInfo msgCopy = operationMsgInfo;
        final boolean highestPriority = isHighestPriority;
        com.talriza.chat.glide.BitmapListener callback = new BitmapListener() {
            @Override
            public void onStart() {
                // Posts at once with a scaled placeholder large icon, a follower-specific one for
                // follower notices, without waiting for the download.
                int notiResId = info.getType() == NoticeInfo.NoticeType.FOLLOWER
                        ? R.drawable.follower_notification : R.drawable.ic_placeholder;
                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), notiResId);

                int imgWidth = (int)context.getResources().getDimension(R.dimen.img_width);
                int imgHeight = (int)context.getResources().getDimension(R.dimen.img_height);

                Bitmap bitmap = BitmapUtil2.scaleBitmap(context, defaultBitmap, imgWidth, imgHeight, false);
                builderCopy.setLargeIcon(bitmap);
                showNotification(context, notifyId, builderCopy, statInfo, vaTitle, null, channelFinal, false, msgCopy, highestPriority, pushGroup);
            }

            @Override
            public void onResult(Bitmap bitmap) {
                // Follower avatars are cut to a circle before scaling. The repost with hasCover
                // true replaces the placeholder post; a null bitmap reposts with whatever large
                // icon the builder already holds.
                if (bitmap != null) {
                    if (info.getType() == NoticeInfo.NoticeType.FOLLOWER) {
                        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        roundDrawable.setCircular(true);
                        bitmap = DrawableUtilsKt.drawableToBitmap(roundDrawable, bitmap.getWidth(), bitmap.getHeight(), null);
                    }

                    int imgWidth = (int)context.getResources().getDimension(R.dimen.img_width);
                    int imgHeight = (int)context.getResources().getDimension(R.dimen.img_height);
                    bitmap = BitmapUtil2.scaleBitmap(context, bitmap, imgWidth, imgHeight, false);
                    builderCopy.setLargeIcon(bitmap);
                    showNotification(context, notifyId, builderCopy, statInfo, vaTitle, null, channelFinal, true, msgCopy, highestPriority, pushGroup);
                    return;
                }

                showNotification(context, notifyId, builderCopy, statInfo, vaTitle, null, channelFinal, true, msgCopy, highestPriority, pushGroup);
            }
        };
        GlideUtil.getNotificationCover(context, avatarUrl, callback);
    }

    public static void sendVideoPostNotificationWithDefaults(Context context,
                                                             AfVideoInfo info, String from,
                                                             String messageId,
                                                             NotificationStat stat,
                                                             boolean showVideoOnPop,
                                                             boolean isFromPushSdk,
                                                             Long sendTime) {
        // Video post without highest priority.
        sendVideoPostNotification(context, info, from, messageId, stat, showVideoOnPop, isFromPushSdk, false, sendTime);
    }

    public static OperationMsgInfo createMessageEntity(int notifyId, int kindType, String payload, String messageId, String cover,
                                                      String ico, String title, String desc,
                                                      String showVideo, String jumpJsonData, String soundUri, NotificationStat stat) {
        // Builds an unsaved record; callers here pass kindType 2 for notices, 3 for video posts
        // and 4 for operation pushes. The display mode is copied from stat, or 0 without one;
        // markMsgShown saves the record later.
        OperationMsgInfo operationMsgInfo = new OperationMsgInfo(null, kindType, payload,
                messageId, 0L, cover, ico, title, desc, showVideo,
                1, 0, jumpJsonData, soundUri,
                null, null, null, 1, notifyId, 0, false, null,
                stat == null ? 0 : stat.displayMode);
        return operationMsgInfo;
    }

    public static NotificationCompat.Builder buildNotificationBuilder(Context context,
                                                                      String title, String content,
                                                                      boolean isFlowStyle, String channel, PendingIntent clickIntent,
                                                                      PendingIntent deleteIntent, RemoteViews contentView,
                                                                      RemoteViews bigContentView, RemoteViews headsUpContentView,
                                                                      String cmsAliasKey,
                                                                      boolean isHighestPriority) {
        // Assembles the builder for pushes and video posts: app-name ticker, optional title and
        // text, timing, channel, small icon, intents and the three custom views, each attached
        // only when non-null.
        int version = Build.VERSION.SDK_INT;
        // Heads-up treatment applies only when the notification is not highest priority and the
        // app is in the background.
        final boolean isHeadUpStyle = !isHighestPriority && canShowHeadsUp();

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channel);
        builder.setTicker(context.getResources().getString(com.aliyun.quview.R.string.app_name));
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }

        builder.setShowWhen(true);

        // Flow style makes an ongoing notification that a tap does not remove; from Android 8 its
        // heads-up form clears all defaults.
        if (isFlowStyle) {
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            if (isHeadUpStyle) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                if (version >= 26) {
                    builder.setDefaults(0);
                }
            }
        } else {
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);

            if (isHeadUpStyle) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                // Defaults value 1 is Notification.DEFAULT_SOUND.
                builder.setDefaults(1);
                builder.setOnlyAlertOnce(true);
            }

            // Non-flow notifications are grouped by the push group key, except when the key is
            // empty or UNSPECIFIED, as with push SDK deliveries.
            if (!TextUtils.isEmpty(cmsAliasKey) && !TextUtils.equals(cmsAliasKey, PushGroup.UNSPECIFIED.getKey())) {
                builder.setGroup(cmsAliasKey);
            }
        }
        builder.setChannelId(channel);
        // 1 is NotificationCompat.BADGE_ICON_SMALL.
        builder.setBadgeIconType(1);

        if(shouldSkipCustomStyle()) {
            // 明确使用默认样式
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        builder.setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black);
        builder.setContentIntent(clickIntent);
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        if (contentView != null) {
            builder.setCustomContentView(contentView);
        }

        if (bigContentView != null) {
            builder.setCustomBigContentView(bigContentView);
        }

        if (headsUpContentView != null) {
            builder.setCustomHeadsUpContentView(headsUpContentView);
        }

        return builder;
    }

    public static boolean shouldNotifyMsg(OperationMsgInfo operationMsgInfo) {
        // No record means no throttling; otherwise the record's type and msgType go through
        // shouldNotify, which may advance the shared throttle timestamp.
        return operationMsgInfo == null || NotificationUtil.shouldNotify(operationMsgInfo.getType(), operationMsgInfo.getMsgType());
    }

    public static void markMsgShown(OperationMsgInfo operationMsgInfo) {
        // Saves the record through OperationMsgHelper; showNotification calls it after stamping
        // the notify id.
        OperationMsgHelper.INSTANCE.save(operationMsgInfo);
    }

    public static boolean canShowHeadsUp() {
        // 用户不在前台
        boolean ret = false;
        // True only while the app is not in the foreground; each call logs the foreground state.
        boolean isShowHeadsUpView = AppLifecycleMonitor.getInstance().isAppForeground();
        LogUtils.infoWithTag("NotificationUtil", "isShowHeadsUpView:" + isShowHeadsUpView);

        ret = !isShowHeadsUpView;
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void addChannel(ArrayList<NotificationChannel> channels,
                                   String id,
                                   String name,
                                   int importance) {
        // Badges show for HIGH and above. Only importance above HIGH, the MAX passed by
        // addDefaultChannel, turns on lights, the 0/300/100/300 vibration and public lock-screen
        // content and sets MAX again. Importance 2, the IMPORTANCE_LOW used for the resident
        // channel, turns lights and vibration off.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(importance >= NotificationManager.IMPORTANCE_HIGH);
        if (importance > NotificationManager.IMPORTANCE_HIGH) {
            channel.enableLights(true);
            channel.setLightColor(Color.parseColor("#FFFF00FF"));
            channel.enableVibration(true);
            long[] vibrate = new long[4];
            //3个参数分别为震动、暂停、再震动的毫秒数，以此类推
            vibrate[0] = 0;
            vibrate[1] = 300;
            vibrate[2] = 100;
            vibrate[3] = 300;
            channel.setVibrationPattern(vibrate);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setImportance(NotificationManager.IMPORTANCE_MAX);
            channel.setShowBadge(true);
        }
        if (2 == importance){
            channel.enableLights(false);
            channel.enableVibration(false);
        }
        channels.add(channel);
    }

    public static String pickChannelId(NewStylePushMessage pushMessage, boolean enableHeaderPopup) {

        // Auto-hide pushes and calls without header popup get the resident channel. Otherwise the
        // vibrate and sound flags pick one of eight channels, and sound only counts when the
        // ringtone A/B value is exactly A. Example: vibrate on, sound on, group A, displaySound 2
        // gives CHANNEL_VIBRATION_SOUND_RING2; the same push outside group A gives
        // CHANNEL_VIBRATE.
        if(pushMessage.isAutoHide()) {
            return CHANNEL_NOTIC_RESIDENT;
        }

        if (enableHeaderPopup) {
            if (pushMessage.isDisplayVibrate()) {
                if (pushMessage.isDisplaySound() && AppPreferences.getInstance().getActiveUserNotifyRingtoneAb().equals("A")) {
                    // displaySound 1 or 2 picks a custom ring; any other value uses the system
                    // sound.
                    if (pushMessage.getDisplaySound() == 1) {
                        return CHANNEL_VIBRATION_SOUND_RING1;
                    } else if (pushMessage.getDisplaySound() == 2) {
                        return CHANNEL_VIBRATION_SOUND_RING2;
                    }
                    return CHANNEL_VIBRATION_SOUND_DEFAULT;
                } else {
                    return CHANNEL_VIBRATE;
                }
            } else {
                if (pushMessage.isDisplaySound() && AppPreferences.getInstance().getActiveUserNotifyRingtoneAb().equals("A")) {
                    if (pushMessage.getDisplaySound() == 1) {
                        return CHANNEL_SOUND_RING1;
                    } else if (pushMessage.getDisplaySound() == 2) {
                        return CHANNEL_SOUND_RING2;
                    }

                    return CHANNEL_SOUND_DEFAULT;
                } else {
                    return CHANNEL_NO_VIBRATE_NO_SOUND;
                }
            }
        } else {
            return CHANNEL_NOTIC_RESIDENT;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannels(Context context) {
        // Registers all channels on Android 8 and later and does nothing below that. It caches the
        // manager, which createChannel needs, so the eight HIGH sound and vibration channels are
        // created one by one first, then the five MAX content channels and the LOW resident
        // channel in one batch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Sound URIs for the RING1 and RING2 channels.
        Uri ringProposal1 = Uri.parse("android.resource://com.talriza.chat/2131820544");
        Uri ringProposal2 = Uri.parse("android.resource://com.talriza.chat/2131820545");

        // No default sound and a null URI, so setSound(null, null) leaves this channel silent.
        createChannel(CHANNEL_NO_VIBRATE_NO_SOUND, false, null, false);
        createChannel(CHANNEL_VIBRATE,false,null ,true);
        createChannel(CHANNEL_SOUND, true, null, false);
        createChannel(CHANNEL_SOUND_RING1, false, ringProposal1, false);
        createChannel(CHANNEL_SOUND_RING2, false, ringProposal2, false);
        createChannel(CHANNEL_VIBRATION_SOUND, true, null, true);
        createChannel(CHANNEL_VIBRATION_SOUND_RING1, false, ringProposal1, true);
        createChannel(CHANNEL_VIBRATION_SOUND_RING2, false, ringProposal2, true);

        ArrayList<NotificationChannel> channels = new ArrayList<>();
        // Content channels use MAX importance, so addChannel gives them lights, vibration and
        // badges.
        addDefaultChannel(channels, CHANNEL_VIDEO_POST, context.getString(R.string.app_new_video));
        addDefaultChannel(channels, CHANNEL_NOTICE_COMMENT, context.getString(R.string.app_new_notice_title_comment));
        addDefaultChannel(channels, CHANNEL_NOTICE_LIKE, context.getString(R.string.app_new_notice_title_like));
        addDefaultChannel(channels, CHANNEL_NOTICE_FOLLOWER, context.getString(R.string.app_new_notice_title_follower));
        addDefaultChannel(channels, CHANNEL_NOTICE_DUET, context.getString(R.string.filter_duet));

        // At IMPORTANCE_LOW the resident channel gets no badge, lights or vibration from
        // addChannel.
        addChannel(channels,CHANNEL_NOTIC_RESIDENT,"Resident",NotificationManager.IMPORTANCE_LOW);

        notificationManager.createNotificationChannels(channels);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void addDefaultChannel(ArrayList<NotificationChannel> channels, String id, String name) {
        addChannel(channels, id, name, NotificationManager.IMPORTANCE_MAX);
    }


    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(String id,
                                      boolean useDefaultSound, Uri definedSound, boolean enableVibration) {
        // Creates one HIGH channel named other with lights, public lock-screen content and a
        // badge. useDefaultSound keeps the system sound; otherwise definedSound replaces it and
        // null means silence. Vibration uses the 0/300/100/300 pattern when enabled. Relies on the
        // manager cached by createNotificationChannels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String name = "other";
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.enableLights(true);
        channel.setLightColor(Color.parseColor("#FFFF00FF"));
        channel.enableVibration(enableVibration);
        if (enableVibration) {
            long[] vibrate = new long[4];
            //3个参数分别为震动、暂停、再震动的毫秒数，以此类推
            vibrate[0] = 0;
            vibrate[1] = 300;
            vibrate[2] = 100;
            vibrate[3] = 300;
            channel.setVibrationPattern(vibrate);
        }
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(true);
        if (!useDefaultSound) {
            channel.setSound(definedSound, null);
        }
        notificationManager.createNotificationChannel(channel);
    }

    public static boolean isSpecialNotificationBlocked(Context context) {
        // A special notification is allowed only when the app is in the background and the screen
        // is interactive; in every other case it is blocked.
        boolean headUpStyle = canShowHeadsUp();

        if (!headUpStyle) {
            // 不在前台
            return true;
        }

        boolean screenActive = NotificationUtil.isScreenActive(context);
        if (!screenActive) {
            // 息屏
            return true;
        }

        return false;
    }

    public static void sendCornerNotification(Context context, int count, int type, String id, Long sendTime) {
        // Posts the corner-count notification under fixed id 111 and the CMS group, with high
        // priority. Types 112 and 113 put the count into the follower text and give msgType 8 and
        // 9; 114 uses the new-message text and msgType 10; any other type leaves title, content
        // and msgType null. Afterwards a 100059 stat with msgType 8 is reported and a
        // NotificationShownEvent posted.
        PushGroup pushGroup = PushGroup.CMS;

        String title = null, content = null, msgType = null;
        if (type == 112) {
            content = context.getString(R.string.corner_notification_new_follower).replace("{$count}", String.valueOf(count));
            title = context.getString(R.string.corner_notification_title);
            msgType = "8";
        } else if (type == 113) {
            content = context.getString(R.string.corner_notification_new_follower).replace("{$count}", String.valueOf(count));
            title = context.getString(R.string.corner_notification_title);
            msgType = "9";
        } else if (type == 114) {
            content = context.getString(R.string.corner_notification_new_msg);
            title = context.getString(2131886392);
            msgType = "10";
        }

        Intent intent = createLaunchIntent(context, pushGroup.getTag(), 111, "", "web_corner", id, false, false);
        intent.putExtra("corner_push_type", type);
        intent.putExtra("corner_push_count", count);
        intent.putExtra("corner_push_id", id);
        // The delete intent gets the type number as its message type and no stat, so its show mode
        // is empty.
        PendingIntent deletePendingIntent = createDeletePendingIntent(context, id, String.valueOf(type), null);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 111, intent, CommonUtils.getPendingIntentFlags());

        RemoteViews rvCollapsed = createCollapsedViews(context, title, content, false, pendingIntent, sendTime);
        rvCollapsed.setViewVisibility(2131363450, View.GONE);
        String channelId;
        Bitmap bitmap = null;

        // Alerting channel while the app is in the background, resident channel otherwise.
        if (canShowHeadsUp()) {
            channelId = CHANNEL_VIBRATION_SOUND;
        } else {
            channelId = CHANNEL_NOTIC_RESIDENT;
        }
        //针对xiaomi适配自定义view
        NotificationCompat.Builder notificationBuilder;
        // One manufacturer gets a custom layout filled through CustomViewNotification with a
        // scaled placeholder cover; other devices get the standard builder.
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            //获取资源
            Resources resources = context.getResources();
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_placeholder);
            int imgWidth = (int)context.getResources().getDimension(R.dimen.img_width);
            int imgHeight = (int)context.getResources().getDimension(R.dimen.img_height);
            bitmap = BitmapUtil2.scaleBitmap(context, bitmap, imgWidth, imgHeight, true);

            CustomViewNotification.Builder notificationBuilder1 = new CustomViewNotification.Builder(context,
                    111, R.layout.xiaomi_corner_notification_layout);
            notificationBuilder1
                    .setChannelId(channelId)
                    //状态栏icon
                    .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                    //点击事件
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(deletePendingIntent)
                    .setGroupKey(pushGroup.getKey())
                    //高优先级
                    .setHeadsUp(canShowHeadsUp());

            notificationBuilder1.setImageBitmap(R.id.cover, bitmap);
            notificationBuilder1.setTitleText(R.id.title, title);
            notificationBuilder1.setContentText(R.id.content, content);
            notificationBuilder = notificationBuilder1
                    .buildCustom().toCompatBuilder(context);

        } else {

            notificationBuilder = ((StandardNotification.NotificationBuilder) new StandardNotification.NotificationBuilder(context)
                    .setChannelId(channelId)
                    //点击事件
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(deletePendingIntent)
                    //高优先级
                    .setHeadsUp(canShowHeadsUp())
                    //状态栏icon
                    .setSmallIcon(com.talriza.chat.net.R.drawable.ic_logo_black)
                    //标题
                    .setTitle(title)
                    //内容
                    .setContent(content)
                    .setGroupKey(pushGroup.getKey())
                    .setNotifyId(111))
                    .build().toCompatBuilder(context);

        }
        SyncManager.getInstance().syncUnreadCountIfNeeded(true, null);

        // showNotification gets a fresh stat carrying msgType and, on Android 8 and later, the
        // channel actually set on the built notification.
        showNotification(context, 111, notificationBuilder,
                new NotificationStat("", "0", id, "0", "", "", msgType),
                content, title, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        notificationBuilder.build().getChannelId() : channelId,
                false, null, true, pushGroup);

        // The placeholder bitmap is recycled after posting; on the standard path it is still null.
        BitmapUtil2.recycleBitmap(bitmap);

        StatisticsManager.reportNotification(100059,
                new NotificationStat("", "0", id, "0", "", "", "8"));

        EventBus.getDefault().post(new NotificationShownEvent());
    }

    static void updateCoverPlaceholder(RemoteViews collapsedViews,
                                       RemoteViews expandedViews,
                                       RemoteViews headsUpViews,
                                       boolean isPlaceHolder) {
        // The expanded view's cover and one more view are hidden in every case. With isPlaceHolder
        // the collapsed and heads-up covers show the placeholder drawable while the image loads;
        // without it those covers are hidden. Null views are skipped.
        if (expandedViews != null) {
            expandedViews.setViewVisibility(R.id.cover, View.GONE);
            expandedViews.setViewVisibility(2131363457, View.GONE);
        }

        if (isPlaceHolder) {
            if (collapsedViews != null) {
                collapsedViews.setImageViewResource(R.id.cover, R.drawable.ic_placeholder);
            }

            if (headsUpViews != null) {
                headsUpViews.setImageViewResource(R.id.cover, R.drawable.ic_placeholder);
            }
        } else {
            if (collapsedViews != null) {
                collapsedViews.setViewVisibility(R.id.cover, View.GONE);
            }

            if (headsUpViews != null) {
                headsUpViews.setViewVisibility(R.id.cover, View.GONE);
            }
        }
    }

    @SuppressLint("CheckResult")
    static void applyCoverImage(final RemoteViews collapsedViews,
                                final RemoteViews expandedViews,
                                final RemoteViews headsUpViews,
                                final Bitmap bitmapCollapsed,
                                final Bitmap bitmapExpanded,
                                final Consumer<Boolean> renderCallback) {
        // Collapsed and heads-up views get a copy scaled to the dimen size; the expanded view gets
        // the unscaled bitmap in one slot and a blurred copy as its cover. The blur runs on the io
        // scheduler and the render callback fires on the main thread once it is applied; without
        // an expanded view the callback fires at once. Both callers pass the same bitmap for both
        // arguments.
        final Context context = BaseApp.getAppContext();

        int imgWidth = (int)context.getResources().getDimension(R.dimen.img_width);
        int imgHeight = (int)context.getResources().getDimension(R.dimen.img_height);
        Bitmap zoomBitmap = BitmapUtil2.scaleBitmap(context, bitmapExpanded, imgWidth, imgHeight, false);

        if (collapsedViews != null) {
            collapsedViews.setImageViewBitmap(R.id.cover, zoomBitmap);
        }
        if(headsUpViews != null) {
            headsUpViews.setImageViewBitmap(R.id.cover, zoomBitmap);
        }

        if (expandedViews != null) {
            expandedViews.setImageViewBitmap(2131363458, bitmapExpanded);
            // blurred copy is applied as the cover of the expanded view
            Observable.just(bitmapCollapsed)
                    .subscribeOn(Schedulers.io())
                    .map(NotificationUtil::compressBitmap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap1 -> applyCoverBitmap(expandedViews, renderCallback, bitmap1));
        } else {
            try {
                // Exceptions from the callback are printed, not rethrown.
                renderCallback.accept(true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

}
