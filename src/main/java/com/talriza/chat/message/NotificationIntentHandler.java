/*
 * Works out how the app was launched and sends launch and notification-click analytics.
 * handleLaunch hands the intent to PushIntentHandler, then picks a route report from the
 * intent_launch_type extra or falls back to handlePushIntent, which tells notification clicks,
 * shared videos and other launches apart. A notification click reports the launch right away and
 * posts the detailed report to a background executor, where reportPush parses the intent with
 * DeepLinkParser and builds a NotificationStat whose type code comes from resolveType or from the
 * corner and offline checks.
 */
package com.talriza.chat.message;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tn.module.push.TNPushCentre;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.notification.NotificationReceiver;
import com.talriza.chat.ui.notification.OperationNotifier;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TimeDisplayUtils;
import app.util2.AndroidUtils;
import executor.AppExecutors;

public class NotificationIntentHandler {

    /**
     * Guards the double-checked creation in getInstance.
     */
    private static final Object lock = new Object();
    private static volatile NotificationIntentHandler instance;

    private NotificationIntentHandler() {

    }


    /**
     * Starts from the parser's values and resolveType's code; the corner, offline-function and
     * offline-video cases are checked in that order and each replaces the type and blanks the
     * picture, id, link-type and alg fields.
     */
    private NotificationStat buildNotificationStat(DeepLinkParser parser) {
        String isDefaultPic = parser.getExtraSource();
        String pushId = parser.getMessageId();
        String id = parser.getRecId();
        String alg = parser.getRecAlg();

        String type = resolveType(parser, pushId);
        String picType = parser.isBitmapExtra() ? "1" : "0";
        String linkType = parser.getMessageType();

        if (parser.isWebCorner()) {
            // Corner push types 112, 113 and 114 map to type codes 8, 9 and 10; any other value
            // keeps resolveType's code.
            int webPushType = parser.getIntent().getIntExtra("corner_push_type", 0);
            switch (webPushType) {
                case 112:
                    type = "8";
                    break;
                case 113:
                    type = "9";
                    break;
                case 114:
                    type = "10";
                    break;
                default:
            }
            isDefaultPic = "0";
            picType = "0";
            id = "";
            linkType = "";
            alg = "";
            // The corner_push_id extra must be present; when it is missing, this line throws, and
            // reportPush's finally block still runs.
            pushId = parser.getIntent().getStringExtra("corner_push_id").toString();

        } else if (parser.isOfflineFunction()) {
            type = "6";
            isDefaultPic = "0";
            picType = "";
            id = "";
            linkType = "";
            alg = "";
        } else if (parser.isOfflineVideo()) {
            type = "7";
            isDefaultPic = "0";
            picType = "";
            id = "";
            linkType = "";
            alg = "";
        }

        NotificationStat stat = new NotificationStat(linkType,
                isDefaultPic, pushId, picType, TextUtils.isEmpty(id) ? null : id, alg, type);
        stat.video_id = parser.getSource();
        stat.extra_1 = parser.getParam("extra_1");
        stat.extra_2 = parser.getParam("extra_2");
        stat.banner_id = parser.getParam("logBanner_id");
        stat.prevId = parser.getParam("prevId");

        return stat;
    }

    public static NotificationIntentHandler getInstance() {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NotificationIntentHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Checked in priority order: push SDK gives "4", permanent notification "1", CMS "true" gives
     * "3"; otherwise a push id starting with "rec_" gives "1", and anything else, including null,
     * gives "2". For example "rec_42" gives "1", "abc" gives "2".
     */
    private String resolveType(DeepLinkParser parser, String pushId) {
        String type;
        if (parser.isFromPushSdk()) {
            type = "4";
        } else if (parser.isPermanentNotification()) {
            type = "1";
        } else if ("true".equals(parser.getMsgCmsType())) {
            type = "3";
        } else {
            if (pushId == null || !pushId.startsWith("rec_")) {
                type = "2";
            } else {
                type = "1";
            }
        }

        return type;
    }

    /**
     * Returns true only for ACTION_SEND with a video MIME type and a non-empty EXTRA_STREAM, after
     * reporting launch subtype "7"; other actions return false straight away.
     */
    private boolean handleSendVideo(Intent data, Uri referrerUri) {
        if (null == data) {
            return false;
        }
        final String action = data.getAction();
        String type = data.getType();
        String path = null;
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_SEND)) {
            if (!TextUtils.isEmpty(type) && type.startsWith("video/")) {
                Uri taskUri = data.getParcelableExtra(Intent.EXTRA_STREAM);
                if (taskUri != null) {
                    path = taskUri.toString();
                }
            }
        } else {
            return false;
        }

        if (!TextUtils.isEmpty(path)) {
            StatisticsManager.getInstance().reportWithUri(100012, "7", "", null, referrerUri);
            return true;
        }
        return false;
    }

    /**
     * The finally block records the click time even when parsing or reporting throws.
     */
    private void reportPush(Intent intent, boolean permanentNotification) {
        try {

            DeepLinkParser parser = new DeepLinkParser(intent);

            if (permanentNotification) {
                StatisticsManager.reportPermanentNotification(100123,
                        parser.getPermanentNotification(), parser.getType());
            } else {
                NotificationStat stat = buildNotificationStat(parser);

                StatisticsManager.reportNotification(100003, stat);
            }


        } finally {
            long cornerNotificationTime = System.currentTimeMillis();
            AppPreferences
                    .getInstance()
                    .setCornerClickTime(TimeDisplayUtils.formatDate(cornerNotificationTime), cornerNotificationTime);
        }
    }

    /**
     * A positive extra_notification_id marks a notification click; the missing-extra default of -1
     * sends the intent to the share and deep-link checks.
     */
    private void handlePushIntent(Intent intent, Uri referrerUri) {

        int reportId = intent.getIntExtra("extra_notification_id", -1);
        boolean permanentNotification = intent.getBooleanExtra("extra_permanent_notification", false);

        if (reportId > 0) {
            NotificationReceiver.Companion.scheduleCleanup(VshowApplication.getInstance());
            String messageId = intent.getStringExtra("extra_message_id");
            int pushType = intent.getIntExtra("push_type", -1);
            String type = intent.getStringExtra("type");
            String tag = OperationNotifier.INSTANCE.buildNotifyTag(messageId, type);
            // Reports event 5 to the push centre under the same tag the notifier builds from the
            // message id and type.
            TNPushCentre.INSTANCE.reportEvent(tag, 5);

            String prevId = null;
            String subType;
            // Permanent notifications report subtype "10" with no prevId; other notifications
            // report "1" with the intent's prevId.
            if (permanentNotification) {
                subType = "10";
            } else {
                prevId = intent.getStringExtra("prevId");
                subType = "1";
            }

            StatisticsManager.getInstance().reportAppLaunch(100012, subType, getWebMessageType(pushType, type), messageId, null, prevId);
            // Only the detailed notification report runs off the calling thread; the launch report
            // above is already sent.
            AppExecutors.getInstance().getDefaultExecutor().submit(() -> {
                reportPushAsync(intent, permanentNotification);
            });
        } else if (handleSendVideo(intent, referrerUri)) {

        } else {
            // A whitelisted data URI reports subtype "3"; any other launch, including one with no
            // data, reports "2".
            if (AndroidUtils.isWhitelistedUri(intent.getData())) {
                StatisticsManager.getInstance().reportWithUri(100012, "3", null, null, referrerUri);

            } else {
                StatisticsManager.getInstance().reportWithUri(100012, "2", "", "", referrerUri);

            }
        }
    }

    private String getWebMessageType(int pushType, String defaultValue) {
        String type;
        // Push types 1, 2, 3, 7 and 8 map to web message names; any other value, including the
        // missing-extra default -1, keeps the intent's own "type" string.
        switch (pushType) {
            case 1:
                type = "web_like_msg";
                break;
            case 2:
                type = "web_comment_msg";
                break;
            case 3:
                type = "web_follow_msg";
                break;
            case 7:
                type = "web_comment_like_msg";
                break;
            case 8:
                type = "web_duet_msg";
                break;
            default:
                type = defaultValue;
        }

        return type;
    }


    public void handleLaunch(Intent intent, Uri referrerUri) {

        // PushIntentHandler always sees the intent first, whatever launch type follows.
        PushIntentHandler.getInstance().handleIntent(intent, referrerUri);
        int type = intent.getIntExtra("intent_launch_type", -1);

        switch (type) {
            case 1:
                StatisticsManager.getInstance().reportSimpleRoute(100012, "6", "", "");
                break;
            case 2:
                String referrer = referrerUri == null ? null : referrerUri.toString();
                // Reported only when a referrer exists and does not contain the app's own package
                // name.
                if (!TextUtils.isEmpty(referrer) && !referrer.contains("com.talriza.chat")) {
                    StatisticsManager.getInstance().reportWithUri(100012, "11", "", "", referrerUri);
                }

                break;
            case 3:
                StatisticsManager.getInstance().reportSimpleRoute(100012, "9", "", "");
                break;
            default:
                // Missing or unknown launch types are treated as a possible notification click or
                // deep link.
                handlePushIntent(intent, referrerUri);
                break;
        }
    }

    public void onAppLaunch() {
        StatisticsManager.getInstance().reportSimpleRoute(100012, "4", "", "");
        // Reports launch subtype "4", then tells the auto-clean manager its config changed,
        // passing false.
        VsAutoCleanManager.Companion.getInstance().onConfigChanged(false);
    }

    private void reportPushAsync(Intent intent, boolean permanentNotification) {
        // Thin wrapper so the executor task can call reportPush.
        reportPush(intent, permanentNotification);
    }

    public void reportMessageTabOpened() {
        StatisticsManager.getInstance().reportSimpleRoute(100012, "8", "", "");
    }
}
