/*
 * Takes one push payload as a string map, filters it, and shows it as a system notification, a
 * PushFloat popup, or a log-switch action. It also reports statistics events through
 * `NotificationStat`. Both public entry points tag the map and funnel into `handlePush`. That
 * method drops alert, already-handled, awake-client and gated messages, then branches on image
 * size, style and source. `dispatchByType` routes the rest by "type". Throughout, the caller's map
 * is mutated: keys are put, and some are removed before the map is serialised to JSON.
 * `resolveFromType` also adds marker keys that later JSON round-trips carry along.
 */
package com.talriza.chat.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import report.PushResultCallback;

import com.melvirex.sdk.model.NewStylePushMessage;
import com.melvirex.sdk.model.PushSource;
import com.melvirex.sdk.model.WebNoticeType;
import com.melvirex.sdk.notification.NewStyleNotificationUtil;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.message.abtest.NewUserMsgService;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfoUtils;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.utils.AccountManager;
import com.talriza.chat.utils.CommonUtils;

import app.pushfloat.PushFloatController;
import app.res5.ImChatManager;

import json.JsonUtils;

import java.util.Map;
import java.util.Random;

/**
 * 处理 hand 协议消息展示逻辑
 * 负责：下拉栏展示、PushFloat 弹窗、统计上报
 */
public class PushMsgShowHelper {

    /**
     * Declared volatile so the double-checked lock in `getInstance` publishes a fully built
     * instance.
     */
    private static volatile PushMsgShowHelper instance;
    private static final Object LOCK = new Object();

    private PushMsgShowHelper() {}

    public static PushMsgShowHelper getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PushMsgShowHelper();
                }
            }
        }
        return instance;
    }

    /**
     * CMS 下拉栏推送的常规展示入口
     */
    public void parsePushAndShow(Context context, Map<String, String> data) {
        // Every payload from this entry is stamped as CMS with notificationType "0". Any exception
        // from `handlePush`, including a put on an unmodifiable map, is logged and never reaches
        // the caller.
        try {
            data.put("from_type", PushSource.CMS.getValue());
            handlePush(context, data, false, "0");
        } catch (Exception e) {
            Log.e("PushMsgShowHelper", "parsePushDataAndShow ", e);
        }
    }

    /**
     * 推送 SDK 激活展示的入口
     * @param fromPushSdk true 表示来自推送 SDK 激活
     */
    public void parsePushAndShowFrom(Context context, Map<String, String> data, boolean fromPushSdk) {
        try {
            // `from_type` is overwritten only for SDK pushes; otherwise whatever the sender
            // supplied stays. notificationType "1" is what later enables the already-operated
            // check.
            if (fromPushSdk) {
                data.put("from_type", PushSource.OS.getValue());
            }
            handlePush(context, data, fromPushSdk, "1");
        } catch (Exception e) {
            Log.e("PushMsgShowHelper", "parsePushDataAndShow ", e);
        }
    }

    /**
     * 协议主处理流程
     */
    private void handlePush(Context context, Map<String, String> data, boolean fromPushSdk, String notificationType) {
        // Null context, null map or empty map ends processing with no statistics reported.
        if (context == null || data == null || data.isEmpty()) {
            return;
        }
        String alert = data.get("alert");
        // A non-empty "alert" short-circuits everything: it is passed to `ImChatManager` and
        // nothing is shown or reported.
        if (!TextUtils.isEmpty(alert)) {
            ImChatManager.INSTANCE.onUserChanged(alert);
            return;
        }
        String type = data.get("type");

        String isAutoHideStr = data.get("isAutoHide");
        boolean isAutoHide = TextUtils.equals(isAutoHideStr, "true");
        String messageId = "";
        //消息已被操作，不用继续显示
        try {
            // `messageId` starts as "" but becomes null when the key is absent. Only the SDK entry
            // ("1") skips messages that `NotificationUtil` already knows as operated, unless
            // isAutoHide is "true". Lookup errors are swallowed, so display continues.
            messageId = data.get("message_id");
            if (TextUtils.equals(notificationType, "1") &&
                    NotificationUtil.findOperationMsg(messageId) != null && !isAutoHide) {
                return;
            }
        } catch (Exception ignored) {
        }

        String recId = data.get("recId");
        String recAlg = data.get("recAlg");
        String fromType = data.get("from_type");
        String awakeClientType = data.get("awake_client_type");
        String awakeDelayTime = data.get("awake_delay_time");

        // Awake-client pushes are never displayed. They report 100059 with the type falling back
        // to "awake_client_type" and source "5", then schedule a sync.
        if (TextUtils.equals("1", awakeClientType)) {
            NotificationStat notificationStat = new NotificationStat(
                    !TextUtils.isEmpty(type) ? type : "awake_client_type",
                    notificationType,
                    messageId,
                    "1",
                    !TextUtils.isEmpty(recId) ? recId : null,
                    recAlg,
                    "5");
            notificationStat.extra_1 = data.get("config_id");
            notificationStat.notLogReceived = data.containsKey("needReceiveLog") && "1".equals(data.get("needReceiveLog"));
            notificationStat.prevId = data.get("fcmMsgType");
            StatisticsManager.reportNotificationEvent(100059, notificationStat);
            // The delay defaults to 10. A non-numeric or non-positive value also falls back to 10,
            // which keeps `nextInt` from receiving 0 or a negative bound. For example, "3" yields
            // a random 1000, 2000 or 3000 ms.
            int delayTime = 10;
            try {
                if (!TextUtils.isEmpty(awakeDelayTime)) {
                    delayTime = Integer.parseInt(awakeDelayTime);
                }
            } catch (Exception e) {
            }
            if (delayTime <= 0) {
                delayTime = 10;
            }
            int randomDelayTime = (new Random().nextInt(delayTime) + 1) * 1000;
            SyncManager.getInstance().scheduleSync(randomDelayTime);
            return;
        }

        // A message rejected by `NewUserMsgService` produces no display and no statistics.
        if (!NewUserMsgService.Companion.getInstance().shouldShow(messageId)) {
            return;
        }

        // Besides returning the tracking key, this call may add a marker key to `data`, which then
        // appears in every later JSON conversion of the map.
        String trackingFromType = resolveFromType(data, fromPushSdk, fromType);
        // Only an exact "BIG" with no "style" counts. On devices that `CommonUtils` does not
        // report as its own brand, such pushes skip styled handling and go straight to type
        // dispatch.
        boolean isBigImage = isBigImage(data) && !hasStyle(data);
        boolean isBigImageOnOtherDevice = isBigImage && !CommonUtils.isOwnBrandDevice();

        if (isBigImageOnOtherDevice) {
            NotificationStat notificationStat = new NotificationStat(
                    type,
                    notificationType,
                    messageId,
                    "1",
                    !TextUtils.isEmpty(recId) ? recId : null,
                    recAlg,
                    trackingFromType);
            notificationStat.video_id = data.get("source");
            notificationStat.extra_1 = data.get("config_id");
            notificationStat.notLogReceived = data.containsKey("needReceiveLog") && "1".equals(data.get("needReceiveLog"));
            notificationStat.prevId = data.get("fcmMsgType");
            dispatchByType(context, data, fromPushSdk, notificationType, type, messageId, notificationStat);
        } else {
            PushSource source = PushSource.fromKey(fromType);
            // "Styled" means `os_style` parses to a positive integer or "style" is non-empty. This
            // branch also requires the source to be CMS or OS.
            if (isStyledPush(data) && source.isCmsOrOs()) {
                final String desc = data.get("desc");
                final String title = data.get("title");
                // Pushes with `os_style` set read their images from "os_image_list"; all others
                // read from "image_list".
                final String imageList = isOsStyle(data) ? data.get("os_image_list") : data.get("image_list");
                String style = data.get("style");
                boolean isFirstCharging = TextUtils.equals(style, "11") || TextUtils.equals(style, "12");
                boolean isDiBright = TextUtils.equals(data.get("is_display_bright"), "1");
                boolean isDiSink = TextUtils.equals(data.get("is_display_sink"), "1");
                if ((isFirstCharging || isDiBright || isDiSink) && !isAutoHide) {
                    if (!NewUserMsgService.Companion.getInstance().shouldShow(messageId)) {
                        return;
                    }
                }
                if ((isFirstCharging || isDiBright || isDiSink) && !isAutoHide) {
                    final String msgId = messageId;
                    // Priority is charging style first, then bright, then sink. For example, style
                    // "12" with `is_display_bright` "1" gives styleType 1.
                    int styleType = isFirstCharging ? 1 : (isDiBright ? 2 : 3);
                    // The callback reports 100002 on success or 100003 on failure, passing the
                    // callback string as curvid. The 100059 report below is sent right after the
                    // popup request, whatever its outcome.
                    PushFloatController.Companion.getInstance().openPushPopup(context, data, styleType, notificationType, fromPushSdk, new PushResultCallback() {
                        @Override
                        public void onSuccess(String s) {
                            reportNotificationStat(100002, imageList, data, notificationType, msgId, type, fromPushSdk, s);
                        }

                        @Override
                        public void onFailure(String err) {
                            reportNotificationStat(100003, imageList, data, notificationType, msgId, type, fromPushSdk, err);
                        }
                    });
                    reportNotificationStat(100059, imageList, data, notificationType, msgId, type, fromPushSdk, null);
                } else if (desc != null || title != null) {
                    // When there is neither desc nor title, nothing is shown and no statistics are
                    // reported on this path.
                    data.put("message_id", messageId);
                    showStyleNotification(context, desc, title, imageList, data, notificationType, messageId, type, fromPushSdk);
                }
            } else if (isStyledPush(data) && source.isStation() && WebNoticeType.isBuiltinType(type)) {
                // The image flag here is "1" only when "image_list" is non-empty, unlike the fixed
                // "1" used on the other branches.
                NotificationStat notificationStat = new NotificationStat(
                        type,
                        notificationType,
                        messageId,
                        !TextUtils.isEmpty(data.get("image_list")) ? "1" : "0",
                        TextUtils.isEmpty(recId) ? null : recId,
                        recAlg,
                        trackingFromType);
                notificationStat.video_id = data.get("source");
                notificationStat.extra_1 = data.get("config_id");
                notificationStat.notLogReceived = data.containsKey("needReceiveLog") && "1".equals(data.get("needReceiveLog"));
                notificationStat.prevId = data.get("fcmMsgType");
                StatisticsManager.reportNotificationEvent(100059, notificationStat);
                data.put("message_id", messageId);
                showNewStyleMessage(context, data, messageId, type, fromPushSdk, notificationStat);
            } else {
                NotificationStat notificationStat = new NotificationStat(
                        type,
                        notificationType,
                        messageId,
                        "1",
                        TextUtils.isEmpty(recId) ? null : recId,
                        recAlg,
                        trackingFromType);
                notificationStat.video_id = data.get("source");
                notificationStat.extra_1 = data.get("config_id");
                notificationStat.notLogReceived = data.containsKey("needReceiveLog") && "1".equals(data.get("needReceiveLog"));
                notificationStat.prevId = data.get("fcmMsgType");
                dispatchByType(context, data, fromPushSdk, notificationType, type, messageId, notificationStat);
            }
        }
    }

    /**
     * Returns true for a positive `os_style` or any non-empty "style".
     */
    private boolean isStyledPush(Map<String, String> data) {
        if (data == null) return false;
        if (isOsStyle(data)) return true;
        return !TextUtils.isEmpty(data.get("style"));
    }

    /**
     * "0", negative values and non-numeric text all count as not OS-styled; a parse failure
     * returns false instead of throwing.
     */
    public static boolean isOsStyle(Map<String, String> data) {
        if (data == null) return false;
        String osStyle = data.get("os_style");
        if (TextUtils.isEmpty(osStyle)) return false;
        try {
            return Integer.parseInt(osStyle) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static final String TAG = "PushMsgShowHelper";

    private boolean isBigImage(Map<String, String> data) {
        if (data == null) return false;
        return TextUtils.equals(data.get("image_size"), "BIG");
    }

    private boolean hasStyle(Map<String, String> data) {
        if (data == null) return false;
        return !TextUtils.isEmpty(data.get("style"));
    }

    /**
     * The key is removed so it does not bind into the JSON-parsed objects that follow. The check
     * is case-insensitive, so "Big" counts here, while `isBigImage` requires exactly "BIG".
     */
    private boolean consumeBigImageFlag(Map<String, String> data) {
        if (data == null) {
            return false;
        }
        return "big".equalsIgnoreCase(data.remove("image_size"));
    }

    private void showStyleNotification(Context context, String desc, String title, String imageList,
                                       Map<String, String> data, String notificationType, String messageId, String type,
                                       boolean fromPushSdk) {
        String recId = null;
        String curvid = "1";
        String recAlg = null;
        String videoId = null;
        // The defaults apply only when `data` is null.
        String from_type = null;
        String configId = null;
        boolean notLogReceived = false;
        String burningNew = "0";
        String fcm_msg_type = null;
        if (data != null) {
            recId = data.get("recId");
            recAlg = data.get("recAlg");
            videoId = data.get("source");
            from_type = data.get("from_type");
            configId = data.get("config_id");
            notLogReceived = data.containsKey("needReceiveLog") && "1".equals(data.get("needReceiveLog"));
            burningNew = data.get("burningNews");
            fcm_msg_type = data.get("fcmMsgType");
        }
        String trackingFromType = resolveFromType(data, fromPushSdk, from_type);
        // The curvid flag is "0" when imageList is null or empty, otherwise "1".
        curvid = TextUtils.isEmpty(imageList) ? "0" : "1";
        NotificationStat notificationStat = new NotificationStat(
                type,
                notificationType,
                messageId,
                curvid,
                TextUtils.isEmpty(recId) ? null : recId,
                recAlg,
                trackingFromType);
        notificationStat.video_id = videoId;
        notificationStat.extra_1 = configId;
        notificationStat.notLogReceived = notLogReceived;
        // Without a "burningNews" key the mode is 0. A numeric value is used as is, and a
        // non-numeric one falls back to 1: for example "2" gives 2 and "yes" gives 1.
        notificationStat.displayMode = (burningNew == null) ? 0 : 1;
        // use the numeric burningNews value when it parses
        try {
            notificationStat.displayMode = (burningNew == null) ? 0 : Integer.parseInt(burningNew);
        } catch (Exception e) {
        }
        notificationStat.prevId = fcm_msg_type;
        // 100059 is reported before the notification is sent, so it is logged even if sending
        // fails.
        StatisticsManager.reportNotificationEvent(100059, notificationStat);
        NewStyleNotificationUtil.sendCmsNotification(context, desc, title, imageList, data, notificationType, messageId, notificationStat, fromPushSdk, false, null);
    }

    /**
     * 新样式消息展示（系统通知栏）
     */
    private void showNewStyleMessage(Context context, Map<String, String> data, String messageId,
                                      String type, boolean fromPushSdk, NotificationStat notificationStat) {
        // While logged out, only "web_page" pushes whose pageId is "3" are shown; everything else
        // is logged and dropped.
        if (!AccountManager.getInstance().isLoggedIn() && !("web_page".equals(type) && TextUtils.equals(data.get("pageId"), "3"))) {
            LogUtils.errorWithTag(TAG, "user is logout, but also receive push message");
            return;
        }
        SyncManager.getInstance().syncUnreadCountIfNeeded(true, null);
        try {
            // The map is round-tripped through JSON to bind it to `NewStylePushMessage`. The type
            // is then set explicitly from the argument. Parse and send errors are reported, not
            // thrown.
            NewStylePushMessage message = JsonUtils.fromJson(JsonUtils.toJson(data), NewStylePushMessage.class);
            if (message != null) {
                message.setType(type);
                NewStyleNotificationUtil.sendStationNotification(
                        context.getApplicationContext(), message,
                        "1", messageId,
                        fromPushSdk, notificationStat, null);
            } else {
                LogUtils.errorWithTag(TAG, "can not parse data " + data);
            }
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }

    private void showNoticeMessage(Context context, Map<String, String> data, String messageId,
                                   NoticeInfo.NoticeType noticeType, boolean fromPushSdk, NotificationStat notificationStat) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            LogUtils.errorWithTag(TAG, "user is logout, but also receive push message");
            return;
        }
        SyncManager.getInstance().syncUnreadCountIfNeeded(true, null);
        try {
            // "type", "image_size" and "body" are removed from the caller's map before the JSON
            // conversion. The "body" value is parsed separately as the video info.
            data.remove("type");
            boolean isBigPic = consumeBigImageFlag(data);
            String videoInfo = data.remove("body");
            NoticeInfo info = JsonUtils.fromJson(JsonUtils.toJson(data), NoticeInfo.class);
            if (info != null) {
                info.setType(noticeType);
                info.setVideoInfo(JsonUtils.fromJson(videoInfo, NoticeInfo.VideoInfo.class));
                // Stores this message id in `AccountManager` before the notification is sent.
                AccountManager.getInstance().setLatestNotificationMessageId(info.getMessageId());
                NotificationUtil.sendNoticeNotificationWithDefaults(context.getApplicationContext(), info,
                        "1", messageId, isBigPic, fromPushSdk, notificationStat, null, true);
            } else {
                LogUtils.errorWithTag(TAG, "can not parse data " + data);
            }
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }

    /**
     * type 直接分发处理
     */
    private void dispatchByType(Context context, Map<String, String> data, boolean fromPushSdk,
                                String notificationType, String type, String messageId,
                                NotificationStat notificationStat) {
        // For the five notice types, 100059 is reported before `showNoticeMessage` checks login,
        // so a logged-out user still produces the event.
        if ("web_comment_msg".equals(type)) {
            StatisticsManager.reportNotificationEvent(100059, notificationStat);
            showNoticeMessage(context, data, messageId, NoticeInfo.NoticeType.COMMENTS, fromPushSdk, notificationStat);
        } else if ("web_comment_like_msg".equals(type)) {
            StatisticsManager.reportNotificationEvent(100059, notificationStat);
            showNoticeMessage(context, data, messageId, NoticeInfo.NoticeType.COMMENT_LIKE, fromPushSdk, notificationStat);
        } else if ("web_follow_msg".equals(type)) {
            StatisticsManager.reportNotificationEvent(100059, notificationStat);
            showNoticeMessage(context, data, messageId, NoticeInfo.NoticeType.FOLLOWER, fromPushSdk, notificationStat);
        } else if ("web_like_msg".equals(type)) {
            StatisticsManager.reportNotificationEvent(100059, notificationStat);
            showNoticeMessage(context, data, messageId, NoticeInfo.NoticeType.LIKE, fromPushSdk, notificationStat);
        } else if ("web_duet_msg".equals(type)) {
            StatisticsManager.reportNotificationEvent(100059, notificationStat);
            showNoticeMessage(context, data, messageId, NoticeInfo.NoticeType.DUET, fromPushSdk, notificationStat);
        } else if ("web_video_post".equals(type)) {
            StatisticsManager.reportNotificationEvent(100059, notificationStat);
            // As with the notice types, the event is already reported when this login check drops
            // the message.
            if (!AccountManager.getInstance().isLoggedIn()) {
                LogUtils.errorWithTag(TAG, "user is logout, but also receive push message");
                return;
            }
            // The image flag is consumed before serialising, so "image_size" does not reach the
            // `AfVideoInfo` parse.
            boolean isBigPic = consumeBigImageFlag(data);
            AfVideoInfo afVideoInfo = AfVideoInfoUtils.Companion.parseFromJson(JsonUtils.toJson(data));
            NotificationUtil.sendVideoPostNotificationWithDefaults(context.getApplicationContext(), afVideoInfo,
                    "1", messageId, notificationStat, isBigPic, fromPushSdk, null);
            LogUtils.warnWithTag(TAG, "don't hand push message web_official_msg");
        } else if ("web_error_log_report-start".equals(type)) {
            // The two log-report types only toggle the release-log switch; the end type also
            // starts a log upload. Neither shows anything or reports statistics.
            HttpUtils.setReleaseLogSwitch();
        } else if ("web_error_log_report-end".equals(type)) {
            HttpUtils.resetReleaseLogSwitch();
            new Router("UploadLog").uploadLog(null);
        } else {
            // desc, title and image are removed from the map and passed separately, so the map
            // sent with the notification no longer holds them. Nothing is shown when both desc and
            // title are null.
            String desc = data.remove("desc");
            String title = data.remove("title");
            String image = data.remove("image");
            if (desc != null || title != null) {
                showCommonNotification(context, desc, title, image, data, notificationType, messageId, type, fromPushSdk);
            }
        }
    }

    private void showCommonNotification(Context context, String desc, String title, String image,
                                        Map<String, String> data, String notificationType, String messageId, String type,
                                        boolean fromPushSdk) {
        // Consumed first so "image_size" is already gone from the map handed to
        // `sendOperationNotification`.
        boolean isBigPic = consumeBigImageFlag(data);
        String recId = null;
        String curvid = "1";
        String recAlg = null;
        String videoId = null;
        String from_type = null;
        String configId = null;
        boolean notLogReceived = false;
        String burningNew = "0";
        String fcm_msg_type = null;
        if (data != null) {
            recId = data.get("recId");
            recAlg = data.get("recAlg");
            videoId = data.get("source");
            from_type = data.get("from_type");
            configId = data.get("config_id");
            notLogReceived = data.containsKey("needReceiveLog") && "1".equals(data.get("needReceiveLog"));
            burningNew = data.get("burningNews");
            fcm_msg_type = data.get("fcmMsgType");
        }
        String trackingFromType = resolveFromType(data, fromPushSdk, from_type);
        curvid = TextUtils.isEmpty(image) ? "0" : "1";
        NotificationStat notificationStat = new NotificationStat(
                type,
                notificationType,
                messageId,
                curvid,
                TextUtils.isEmpty(recId) ? null : recId,
                recAlg,
                trackingFromType);
        notificationStat.video_id = videoId;
        notificationStat.extra_1 = configId;
        notificationStat.notLogReceived = notLogReceived;
        // Same rule as in `showStyleNotification`: absent gives 0, a numeric value is used, and
        // non-numeric text gives 1.
        notificationStat.displayMode = (burningNew == null) ? 0 : 1;
        // use the numeric burningNews value when it parses
        try {
            notificationStat.displayMode = (burningNew == null) ? 0 : Integer.parseInt(burningNew);
        } catch (Exception ignore) {
        }
        notificationStat.prevId = fcm_msg_type;
        // Reported before sending, matching the other display paths.
        StatisticsManager.reportNotificationEvent(100059, notificationStat);
        NotificationUtil.sendOperationNotification(context, desc, title, image, data, notificationType, messageId, isBigPic, notificationStat, fromPushSdk, false, null);
    }

    /**
     * PushFloat 弹窗的统计上报
     */
    private void reportNotificationStat(int eventId, String imageList, Map<String, String> data,
                                        String notificationType, String messageId, String type,
                                        boolean fromPushSdk, String curvid) {
        String recId = null;
        String from_type = null;
        String recAlg = null;
        String videoId = null;
        String configId = null;
        boolean notLogReceived = false;
        String fcm_msg_type = null;
        if (data != null) {
            recId = data.get("recId");
            from_type = data.get("from_type");
            recAlg = data.get("recAlg");
            videoId = data.get("source");
            configId = data.get("config_id");
            notLogReceived = data.containsKey("needReceiveLog") && "1".equals(data.get("needReceiveLog"));
            fcm_msg_type = data.get("fcmMsgType");
        }
        String trackingFromType = resolveFromType(data, fromPushSdk, from_type);
        // The image flag is "1" only for a non-empty imageList.
        String imageFlag = TextUtils.isEmpty(imageList) ? "0" : "1";
        NotificationStat notificationStat = new NotificationStat(
                type,
                notificationType,
                messageId,
                imageFlag,
                !TextUtils.isEmpty(recId) ? recId : null,
                recAlg,
                trackingFromType);
        notificationStat.video_id = videoId;
        notificationStat.extra_1 = configId;
        // banner_id is "2" only when curvid is "0". Any other curvid, including the null passed
        // for the 100059 report, gives "0".
        if (TextUtils.equals(curvid, "0")) {
            notificationStat.banner_id = "2";
        } else {
            notificationStat.banner_id = "0";
        }
        notificationStat.notLogReceived = notLogReceived;
        // curvid holds the raw popup callback string: the success value or the error text.
        notificationStat.curvid = curvid;
        notificationStat.prevId = fcm_msg_type;
        StatisticsManager.reportNotificationEvent(eventId, notificationStat);
    }

    /**
     * SDK pushes always map to the OS key and leave `data` untouched. Otherwise `fromType` is
     * mapped through `PushSource.fromKey`, and CMS or RECFCM sources add a "msg_cms_type_hand" or
     * "msg_cms_type_rec" marker to the map.
     */
    public static String resolveFromType(Map<String, String> data, boolean fromPushSdk, String fromType) {
        PushSource source = PushSource.OS;
        if (fromPushSdk) {
            return source.getKey();
        }
        PushSource msgCmsTypeSource = PushSource.fromKey(fromType);
        if (msgCmsTypeSource == PushSource.CMS) {
            data.put("msg_cms_type_hand", "true");
        } else if (msgCmsTypeSource == PushSource.RECFCM) {
            data.put("msg_cms_type_rec", "true");
        }
        return msgCmsTypeSource.getKey();
    }
}
