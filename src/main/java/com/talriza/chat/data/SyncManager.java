/*
 * Runs the app's periodic refreshes of unread counts, official news, push settings, AB test flags,
 * remote function config and a persistent status-bar notification, through one lazily built
 * instance. Each request passes two gates: an in-memory map refuses the same key for ten minutes
 * until its response clears it, and per-key timestamps in AppPreferences enforce longer intervals
 * (markSyncTime records success, resetSyncTime zeroes the stamp to force the next run). Server
 * notifications go through an RxJava pipeline that shows items with network_status 1 at once and
 * stores the others as a JSON queue in preferences. onAwake, showOfflineNotifications and
 * showStoredPermanentNotifications later read that queue. No permanent request passes
 * isPermanentEnabled until a function config has arrived, and the first config that arrives starts
 * one.
 */
package com.talriza.chat.data;

import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.observables.GroupedObservable;

import logging.Logger2;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.facebook.applinks.AppLinkData;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.FirebaseApp;
import com.tn.module.syritro.api.ISyriTroProvider;
import com.tn.module.push.common.PushCommonProviderManager;
import com.tn.module.push.permanent.bean.PermanentNotification;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.talriza.chat.RequestManager;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.ConnectivitySnifferManager;
import com.talriza.chat.base.net.NetworkStateListener;
import com.talriza.chat.config.PollTimeConfig;
import com.talriza.chat.data.bean.AbTestBean;
import com.talriza.chat.data.bean.NoticeFcmConfig;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.download.okdownload.OkDownloadManager;
import com.talriza.chat.dynamicso.DynamicSoHttp;
import com.talriza.chat.friend.contact.provider.FriendContactProvider;
import com.talriza.chat.location.LocationManager;
import com.talriza.chat.message.MsgSwitchService;
import com.talriza.chat.message.abtest.NewUserMsgService;
import com.talriza.chat.net.NoticeService;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.BaseResponse;
import com.talriza.chat.net.response.ListDataResponse;
import com.talriza.chat.net.response.ListOfficalNewsDataResponse;
import com.talriza.chat.net.response.NoticeFcmConfigResponse;
import com.talriza.chat.net.response.UnreadNoticeCount;
import com.talriza.chat.ui.activity.LocalVideoManager;
import com.talriza.chat.ui.activity.home.bean.AfUserPortrait;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.FunctionConfigGroupInfo;
import com.talriza.chat.ui.activity.home.bean.PermanentNotificationV2;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.ui.notification.PermanentNotifyHelper;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.NotificationPrefs;
import com.talriza.chat.utils.TimeDisplayUtils;

import app.util2.AndroidUtils;
import com.tn.module.push.cornerbadge.PushBadgeUtil;
import app.util2.NetworkUtils2;

import de.greenrobot.event.EventBus;

import app.data.model.LoadFlag;

import executor.AppExecutors;

import app.push.token.FirebaseTokenSync;

import networking.ResponseCallback;
import im.callback.ErrorCallback;
import networking.ResultListener;
import json.JsonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Coordinates syncing of notices, permanent notifications, AB test data and push settings.
 */
public class SyncManager implements ResultListener {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile SyncManager instance;
    private UseOkHttp httpClient;
    private NoticeService noticeService;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Refreshed from isCornerMarkerTester on every checkCornerMessages call and read only there;
     * false skips all corner-badge work.
     */
    private boolean enabled;

    /**
     * Preference keys whose presence means a push-setting change is waiting to be sent;
     * hasPendingNotice checks them and onPushSettingsUpdated removes all four after a successful
     * upload.
     */
    private static final String[] notificationTypes = new String[] {"notificationlike", "notificationcomments", "notificationfollower",
            "notificationatme"};

    private Runnable awakeRunnable;
    /**
     * Set by showStoredPermanentNotifications to refuse a second overlapping load; only
     * cancelPermanentNotification clears it, so later loads are refused until the notification is
     * cancelled.
     */
    private boolean permanentRequesting;

    private static final String KEY_NOTIFICATION_LIMIT = "key_notification_limit";
    // don't make frequently go to request same pull request...
    private Map<String, Long> requestTimes = Collections.synchronizedMap(new HashMap<>());
    private static final String TAG = "SyncManager";

    private static final String KEY_NOTIFICATION_TIME = "notification_time";
    private static final String KEY_MIN_FUN_CHECK_TIME = "min_fun_check_time";
    private static final String KEY_UNREAD_COUNT_TIME = "unread_count_time";

    private static final String KEY_FB_TOKEN_REPORT_TIME = "fb_token_report_time";
    private static final String KEY_FCM_ID_TIME = "fcm_id_time";
    private static final String KEY_OFFICIAL_NEWS_TIME = "official_news_time";
    private static final String KEY_TUTOR_MSG_TIME = "tutorial_msg_time";
    private static final String KEY_PERMANENT_NOTIFICATION_TIME = "permanent_notification_time";
    private static final String KEY_FCM_TOPICS_TIME = "fcm_topics_time";
    private static final String KEY_OPERATION_MSG_TIME = "operation_msg_time";
    private static final String KEY_FCM_TOKEN_TIME = "fcm_token_time";
    private static final String KEY_AB_TEST_SP_CODE = "key_ab_test_sp_code";
    private static final String KEY_AB_TEST_POLL_TIMESTAMP = "key_ab_test_poll_timestamp";
    private static final String LAST_PERMANENT_NOTIFICATION = "last_permanent_notification";
    private static final String USER_INVITE_DATA = "user_invite_data";
    private static final String PREF_OFFLINE_NOTIFICATION = "offlineNotiSp";
    private static final String OFFLINE_NOTIFICATION_KEY = "offline";
    /**
     * The pull prefix plus NotificationUtil.nextNotificationId() forms the id of each corner
     * notice; the loop prefix is the id passed to shouldShow before startToolVideoService runs.
     */
    private static final String CPF_PULL_ID_PREFIX = "cmr_";
    private static final String CPF_LOOP_ID_PREFIX = "cof_";
    /**
     * -1 means the limit has not been read from preferences yet; getMaxNotificationCount reads it
     * once and keeps it.
     */
    private volatile int notificationLimit = -1;
    private volatile boolean initialized = false;
    /**
     * 900000 ms is 15 minutes, the same fallback loadSyncIntervals uses for each of these three
     * intervals when the stored value is zero or negative.
     */
    private volatile long pullInterval = 900000L;
    private long permanentPollInterval = 900000L;
    private long pullMsgInterval = 900000L;
    /**
     * fetchAbTest sets it with compareAndSet and onAbTestResult clears it first, so only one AB
     * request is in flight at a time.
     */
    private AtomicBoolean abTestRequesting = new AtomicBoolean(false);
    /**
     * Wall-clock time of the last syncFromServer run that passed its 60-second gate.
     */
    private long lastSyncTime = 0L;
    /**
     * Null until the first successful fetchFunctionConfig; while null isPermanentEnabled returns
     * false and getMaxNotificationCount falls back to preferences.
     */
    private volatile FunctionConfigGroupInfo functionConfig;
    private PermanentNotifyHelper permanentNotifier = null;
    private boolean dataLoaded = false;
    private boolean syncing = false;
    /**
     * Measured with SystemClock.elapsedRealtime, so changes to the wall clock do not affect the
     * 1.5-second window in onAwake.
     */
    private long lastAwakeTime = 0L;

    private final Runnable checkTask = this::onAwake;

    @SuppressLint("CheckResult")
    private SyncManager() {
        httpClient = new UseOkHttp();
        noticeService = new NoticeService();
        loadSyncIntervals();

        // Only the daemon process initializes FirebaseApp here; observeNetwork ignores network
        // changes in that process.
        if (VshowApplication.isDaemon) {
            FirebaseApp.initializeApp(VshowApplication.getInstance());
        }
        ThreadUtils.getMainHandler().post(this::observeNetwork);
    }

    private void onOfficialNewsError(
            NetworkStateListener listener, int code, String msg) {
        // Clears the in-memory request entry so a retry is not refused, and tells the listener
        // false; the persisted sync time is left as it was.
        recordSyncResult(KEY_OFFICIAL_NEWS_TIME, false, listener);
        LogUtils.debugWithTag(TAG,
                KEY_OFFICIAL_NEWS_TIME + " request message error " + msg);
    }

    /**
     * Applies the server's push settings to NoticesManager type by type and tells the listener
     * true afterwards; a null response or null data list returns without calling the listener.
     */
    private void handleNoticePushSettings(
            NetworkStateListener listener,
            NoticeFcmConfigResponse rsp) {
        if (rsp == null) {
            return;
        }

        // While a local update started by updateNoticePushConfig is in flight, the fetched values
        // are dropped and the listener is not called.
        if (updatingPushSettings.get()) {
            return;
        }

        List<NoticeFcmConfig> configs = rsp.getData();
        if (configs == null) {
            return;
        }

        for (NoticeFcmConfig config : configs) {
            // Each config entry writes its status under its type, so a duplicate type in the list
            // leaves the later entry's status.
            NoticesManager.getInstance().setServePush2(
                    config.getType(), config.getStatus());
        }
        if (listener != null) {
            listener.onNetworkChanged(true);
        }
    }

    private static ObservableSource<PermanentNotification> toPermanentNotifications(
            PermanentNotificationV2 permanentNotificationV2)
            throws Throwable {
        // A null response, a non-zero code and null data all return Observable.empty(). A null code is
        // treated like 0.
        if (permanentNotificationV2 == null) {
            Logger2.logger.debug(TAG,
                    KEY_PERMANENT_NOTIFICATION_TIME +
                            " return none data");
            return io.reactivex.rxjava3.core.Observable.empty();
        }

        Integer code = permanentNotificationV2.getCode();
        if (code != null && code != 0) {
            return io.reactivex.rxjava3.core.Observable.empty();
        }

        if (permanentNotificationV2.getData() == null) {
            return io.reactivex.rxjava3.core.Observable.empty();
        } else {
            return io.reactivex.rxjava3.core.Observable.fromIterable(
                    permanentNotificationV2.getData());
        }
    }

    /**
     * True when NoticesManager reports its config-synced flag or when any of the four pending keys
     * is in preferences; updateNoticePushConfig sends nothing while this is false.
     */
    private boolean hasPendingNotice() {
        if (NoticesManager.getInstance().isConfigSynced()) {
            return true;
        }

        AppPreferences prefs = AppPreferences.getInstance();
        for (String dbKey : notificationTypes) {
            if (prefs.containsKey(dbKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a raw permanent-notification response body. It parses it on an io thread, flattens
     * it into single notifications and splits them by network_status, so each group can be shown
     * now or queued for later.
     */
    private void subscribePermanentNotification(
            PermanentNotifyHelper helper, String s) {
        Logger2.Companion logger = Logger2.logger;
        logger.debug(TAG, "body= " + s);
        // The request entry is cleared and the sync time marked before parsing, so a body that
        // yields no items still counts as a completed sync for the 60-second reuse check and the
        // poll interval.
        clearRequestTime(KEY_PERMANENT_NOTIFICATION_TIME);

        markSyncTime(KEY_PERMANENT_NOTIFICATION_TIME);
        io.reactivex.rxjava3.core.Observable.just(s).subscribeOn(
                io.reactivex.rxjava3.schedulers.Schedulers.io())
                .map(SyncManager::
                        parsePermanentNotificationV2)
                .flatMap(SyncManager::toPermanentNotifications)
                .groupBy(SyncManager::getNetworkStatus)
                .subscribe(
                        new io.reactivex.rxjava3.core.Observer<GroupedObservable<Integer, PermanentNotification>>() {

                            private void showNotification(
                                    PermanentNotifyHelper helper,
                                    PermanentNotification pn)
                                    throws Throwable {
                                // Checked again for each item on the main thread, so a clear time
                                // recorded after the request was sent still stops display; a
                                // passing check also resets the stored clear time to 0.
                                if (!canSyncNow()) {
                                    return;
                                }
                                if (!NewUserMsgService.Companion.getInstance().shouldShow(pn.id)) {
                                    return;
                                }
                                // A failure in show is swallowed; the statistic and stored state
                                // below are still written for the item.
                                try {
                                    helper.show(pn, null);
                                } catch (Exception e) {
                                }
                                StatisticsManager.reportPermanentNotification(
                                        100125, pn, null);
                                long now = System.currentTimeMillis();
                                AppPreferences.getInstance().setCornerReceived(TimeDisplayUtils.formatDate(now), now);
                                // Each shown item overwrites this key, so when a response has
                                // several items the last one shown is the one
                                // loadLastPermanentNotifications, showLastPermanentNotification
                                // and the next lastId use.
                                AppPreferences.getInstance().putString(LAST_PERMANENT_NOTIFICATION,
                                        JsonUtils.toJson(pn));
                            }

                            private PermanentNotification prepareNotification(
                                    PermanentNotification pn)
                                    throws Throwable {
                                // Items that are not shown at once get their image preload started
                                // and the same statistic code as shown items before they are
                                // queued.
                                MsgSwitchService.INSTANCE
                                        .preloadImage(pn.image);
                                StatisticsManager
                                        .reportPermanentNotification(
                                                100125, pn, null);
                                return pn;
                            }

                            private void saveRemaining(List<PermanentNotification> pns)
                                    throws Throwable {
                                // The group's whole list replaces the stored offline queue rather
                                // than being appended to it; an empty group leaves the existing
                                // queue untouched.
                                if (!pns.isEmpty()) {
                                    saveOfflineNotifications(pns, true);
                                }
                            }

                            @SuppressLint("CheckResult")
                            @Override
                            public void onNext(GroupedObservable<Integer,
                                    PermanentNotification> group) {
                                // Groups with network_status 1 are shown one by one. Every other
                                // group is collected into a list and written to the offline queue.
                                if (group.getKey() == 1) {
                                    // Display needs the main thread, while the upstream work runs
                                    // on the io scheduler chosen above.
                                    group.observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(pn -> showNotification(helper, pn));
                                } else {
                                    // toList emits only when the group completes, which happens
                                    // when the single parsed response has been fully flattened.
                                    group.map(pn -> prepareNotification(pn))
                                            .toList()
                                            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                            .subscribe(this::saveRemaining);
                                }
                            }

                            @Override
                            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                            }
                        });
    }

    /**
     * Chooses the persisted interval for a key and runs isRequestThrottled. The base interval is
     * the stored unread number minus 30000 when that number exceeds 30000, otherwise 30000: 45000
     * gives 15000 ms, 20000 gives 30000 ms. A refused request tells the listener false.
     */
    private boolean shouldSkipRequest(String key, boolean withInterval, NetworkStateListener listener, boolean force) {
        long requestInterval = AppPreferences.getInstance().getNoticeMsgUnreadNum() > 30000L
                ? AppPreferences.getInstance().getNoticeMsgUnreadNum() - 30000L
                : 30000L;
        // withInterval false picks 7200000 ms (two hours); withInterval true picks the computed
        // interval unless force is set, which picks 30000 ms.
        boolean shouldSkip = isRequestThrottled(key, !withInterval ? 7200000L : !force ? requestInterval : 30000L);
        if (shouldSkip && listener != null) {
            listener.onNetworkChanged(false);
        }
        return shouldSkip;
    }

    private void onPermanentNotificationError(int code, String msg) {
        Logger2.Companion logger = Logger2.logger;
        logger.debug(TAG, "error= " + code + " msg= " + msg);
        clearRequestTime(KEY_PERMANENT_NOTIFICATION_TIME);
        showStoredPermanentNotifications(true);
        logger.debug(TAG, "reset");
        resetSyncTime(KEY_PERMANENT_NOTIFICATION_TIME);
        logger.info(TAG, KEY_PERMANENT_NOTIFICATION_TIME + " request message error " + msg);
    }

    /**
     * Refuses a key when it was requested within the last 600000 ms (10 minutes) and no response
     * has cleared it, or when its persisted interval has not elapsed. Example: a request sent 4
     * minutes ago and still pending is refused at the first check.
     */
    private boolean isRequestThrottled(
            String key, long interval) {
        Long lastTime = requestTimes.get(key);
        long now = System.currentTimeMillis();
        if (lastTime != null &&
                (now - lastTime) <= 600000L) {
            LogUtils.errorWithTag(TAG, key + " duplicated request, ignored.");
            return true;
        }
        if (!isIntervalElapsed(key, interval)) {
            LogUtils.errorWithTag(TAG, key + " ignore for request interval check.");
            return true;
        }
        // The time is recorded only when both checks pass; recordSyncResult or clearRequestTime
        // removes it when a response or error arrives.
        requestTimes.put(key, now);
        return false;
    }

    /**
     * A non-null response counts as success even when the user is logged out; it is only forwarded
     * to NoticesManager while logged in.
     */
    private void handleUnreadCount(
            NetworkStateListener listener, UnreadNoticeCount rsp) {
        boolean success = rsp != null;
        if (success && AppPreferences.getInstance().isLoggedIn()) {
            NoticesManager.getInstance().onUnreadCountReceived(rsp);
        }
        recordSyncResult(KEY_UNREAD_COUNT_TIME, success, listener);
    }

    private void onUnreadCountError(
            NetworkStateListener listener, int code, String msg) {
        LogUtils.errorWithTag(TAG, msg);
        recordSyncResult(KEY_UNREAD_COUNT_TIME, false, listener);
    }

    /**
     * Posts one notification per notice and passes true as the last argument only for the final
     * one: with three notices only the third call gets true.
     */
    private void showNoticeNotifications(List<NoticeInfo> noticeInfoList) {
        int size = noticeInfoList.size();
        int index = 0;
        for (NoticeInfo noticeInfo : noticeInfoList) {
            index++;
            // The fourth field is "1" when the notice has a video cover and "0" when it is null or
            // empty; the key comes from getWebMsgKey and is empty for unmapped types.
            NotificationStat stat = new NotificationStat(
                    getWebMsgKey(noticeInfo)
                    , "0"
                    , String.valueOf(noticeInfo.getMessageId())
                    , TextUtils.isEmpty(noticeInfo.getVideoCover()) ? "0" : "1"
                    , null, null
                    , "2");
            stat.video_id = noticeInfo.getVideoId();
            StatisticsManager.reportNotification(100059, stat);
            NotificationUtil.sendNoticeNotificationWithDefaults(
                    VshowApplication.getInstance(), noticeInfo, "0",
                    String.valueOf(noticeInfo.getMessageId()),
                    noticeInfo.isLargeImage(), false, stat, null, (index == size));
        }
    }

    /**
     * Copies the SIM operator code and phone type into osInfo, and forces a fresh AB test request
     * when the operator differs from the one saved at the last successful AB response. Exceptions
     * are only printed.
     */
    private void syncSimInfo() {
        try {
            Object obj =
                    VshowApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (obj instanceof TelephonyManager) {
                String currentSpCode = ((TelephonyManager) obj).getSimOperator();
                String lastAbRequestSpCode = AppPreferences.getInstance().
                        getString(KEY_AB_TEST_SP_CODE, "");
                Logger2.logger.info(TAG, "login currentSpCode：" + currentSpCode + "  lastAbRequestSpCode:" + lastAbRequestSpCode);
                if (!TextUtils.isEmpty(currentSpCode)) {
                    VshowApplication.osInfo.setSpCode(currentSpCode);
                }
                int type = ((TelephonyManager) obj).getPhoneType();
                VshowApplication.osInfo.setSimCount(type);

                // On a first run the saved code is "", so any non-empty operator triggers a
                // request; an empty operator with nothing saved compares equal and does not.
                if (!TextUtils.equals(currentSpCode, lastAbRequestSpCode)) {
                    // if sim changed, clear data and re-get ab test
                    AppPreferences.getInstance().putLong(KEY_AB_TEST_POLL_TIMESTAMP, 0L);
                    fetchAbTest(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes the persisted times for several keys so their isIntervalElapsed checks pass, then
     * starts the unread-count sync and the corner-badge check. Entries in the in-memory map
     * younger than 10 minutes can still refuse the unread-count request.
     */
    private void syncAll() {
        resetSyncTime(KEY_OPERATION_MSG_TIME);
        resetSyncTime(KEY_FCM_TOKEN_TIME);
        clearTasks();
        resetSyncTime(KEY_NOTIFICATION_TIME);
        handlePushSync("doSyncFromPush");
        resetSyncTime(KEY_TUTOR_MSG_TIME);
        resetSyncTime(KEY_OFFICIAL_NEWS_TIME);
        resetSyncTime(KEY_UNREAD_COUNT_TIME);
        syncUnreadNotices(true);
        checkCornerMessages();
    }

    private static final int SHOW_NOTIFICATION_CORNER1 = 112;
    private static final int SHOW_NOTIFICATION_CORNER2 = 113;
    private static final int SHOW_NOTIFICATION_CORNER3 = 114;

    private static void onInviteCodeSuccess(BaseResponse response) {
        LogUtils.debugWithTag(TAG, "invite code success.");
        AppPreferences.getInstance().removeKey(USER_INVITE_DATA);
    }

    /**
     * Runs after the server accepts the settings: clears the config-synced flag and every pending
     * key, so hasPendingNotice turns false until a new change is made, then lowers the in-flight
     * flag.
     */
    private void onPushSettingsUpdated(BaseResponse response) {
        NoticesManager.getInstance().clearConfigSyncFlag();
        AppPreferences prefs = AppPreferences.getInstance();
        for (String dbKey : notificationTypes) {
            prefs.removeKey(dbKey);
        }

        updatingPushSettings.set(false);
        RequestManager.Companion.getInstance().markReady();
    }

    /**
     * Asks for AB data at most once per 86400000 ms (24 hours) of the stored poll timestamp and
     * only when the network is available. Zeroing that timestamp, as syncSimInfo does, lets the
     * next call through.
     */
    private void fetchAbTest(boolean force) {
        Logger2.Companion logger = Logger2.logger;
        logger.info(TAG, "getAbTestData");
        if (!isIntervalElapsed(KEY_AB_TEST_POLL_TIMESTAMP,
                86400000L)) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(
                VshowApplication.getInstance())) {
            return;
        }
        if (abTestRequesting.compareAndSet(false, true)) {
            logger.info(TAG, "getAbTestData end");
            // The operator code is captured now and saved only on success, so syncSimInfo compares
            // against the operator in effect when the last successful request was sent.
            String spcode = VshowApplication.osInfo == null ? null
                    : VshowApplication.osInfo.getSpCode();
            httpClient.getAbTestData(
                    (requestType, code, msg, obj, extra)
                            -> onAbTestResult(spcode, requestType, code, msg, obj,
                            extra));
        }
    }

    /**
     * Emits a list holding the stored last notification, or an empty list when nothing usable is
     * stored; reading runs on io and the result arrives on the main thread.
     */
    private Single<List<PermanentNotification>>
    loadLastPermanentNotifications() {
        return io.reactivex.rxjava3.core.Observable
                .just(LAST_PERMANENT_NOTIFICATION)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .map(SyncManager::loadLastPermanentJson)
                .flatMap(SyncManager::toStoredPermanentNotification)
                .toList()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reports the Facebook token and user id once per 24 hours; the stamp is written in AfOnResult
     * for connectId 40 whatever the httpCode, so a failed report also waits a day.
     */
    private void reportFbToken() {
        if (isIntervalElapsed(KEY_FB_TOKEN_REPORT_TIME,
                86400000L)) {
            String token =
                    CommonUtils.getFacebookAccessToken();
            String uid = CommonUtils.getFacebookUserId();
            if (!NetworkUtils2.isNetworkAvailable(
                    VshowApplication.getInstance())) {
                return;
            }
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                httpClient.reporttoken(token, uid, this);
            }
        }
    }

    /**
     * Double-checked locking: the synchronized block runs only while the instance is still null.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the head of the stored offline queue, or null when the stored string is empty,
     * unparsable or an empty list. With remove true the head is dropped and the rest written back.
     */
    private PermanentNotification popOfflineNotification(boolean remove, boolean async) {
        String offlineNotificationString =
                AppPreferences.getInstance().getStringPref(
                        PREF_OFFLINE_NOTIFICATION, OFFLINE_NOTIFICATION_KEY, "");

        if (!TextUtils.isEmpty(offlineNotificationString)) {
            List<PermanentNotification> offlineNotifications =
                    JsonUtils.parseList(offlineNotificationString, PermanentNotification.class);
            if (offlineNotifications != null &&
                    offlineNotifications.size() > 0) {
                PermanentNotification notification;
                if (remove) {
                    notification = offlineNotifications.remove(0);
                    // Called with async false from showOfflineNotifications, the shortened list is
                    // written before this returns, so the following peek sees the new head.
                    saveOfflineNotifications(offlineNotifications, async);
                } else {
                    notification = offlineNotifications.get(0);
                }
                return notification;
            }
        }
        return null;
    }

    private void saveOfflineNotifications(List<PermanentNotification> notifications, boolean async) {
        // null clears the queue synchronously. async only decides whether the subscribeOn(io) step is
        // added before the write. Serialization errors are dropped by the empty onError.
        if (notifications == null) {
            AppPreferences.getInstance().putStringPref(PREF_OFFLINE_NOTIFICATION, OFFLINE_NOTIFICATION_KEY, "");
        } else {
            io.reactivex.rxjava3.core.Observable<String> offlineSaveFlow =
                    io.reactivex.rxjava3.core.Observable.just(notifications)
                            .map(JsonUtils::toJson);
            if (async) {
                offlineSaveFlow = offlineSaveFlow
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
            }
            offlineSaveFlow.subscribe(new io.reactivex.rxjava3.core.Observer<String>() {
                @Override
                public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                }

                @Override
                public void onNext(String json) {
                    // The JSON holds the whole list and replaces whatever queue was stored before.
                    AppPreferences.getInstance().putStringPref(PREF_OFFLINE_NOTIFICATION, OFFLINE_NOTIFICATION_KEY, json);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Maps a notice type to the key written into its statistic; any type other than the five
     * listed yields an empty string.
     */
    private String getWebMsgKey(NoticeInfo bean) {
        NoticeInfo.NoticeType type = bean.getType();
        String pageFrom = "";
        if (type
                == NoticeInfo.NoticeType.LIKE) {
            pageFrom = "web_like_msg";
        } else if (type
                == NoticeInfo.NoticeType.COMMENT_LIKE) {
            pageFrom = "web_comment_like_msg";
        } else if (type ==
                NoticeInfo.NoticeType.COMMENTS) {
            pageFrom = "web_comment_msg";
        } else if (type ==
                NoticeInfo.NoticeType.FOLLOWER) {
            pageFrom = "web_follow_msg";
        } else if (type ==
                NoticeInfo.NoticeType.DUET) {
            pageFrom =
                    "web_duet_msg";
        }
        return pageFrom;
    }

    /**
     * Shows the last stored notification or the offline queue when nothing with id 98 is active,
     * canSyncNow passes and no earlier load still holds the flag.
     */
    private void showStoredPermanentNotifications(boolean retry) {
        if (hasPermanentNotificationShowing()) return;
        if (!canSyncNow()) return;

        if (permanentRequesting) return;
        // Stays true until cancelPermanentNotification, so repeated calls between cancels do
        // nothing.
        permanentRequesting = true;

        loadLastPermanentNotifications().subscribe(
                new SingleObserver<List<PermanentNotification>>() {
                    @Override
                    public void onSubscribe(
                            io.reactivex.rxjava3.disposables.Disposable d) {
                    }

                    @Override
                    public void onSuccess(
                            List<PermanentNotification>
                                    notis) {
                        // The list holds at most one item, because toStoredPermanentNotification
                        // emits a single notification or none.
                        if (notis.size() > 0) {
                            for (PermanentNotification pn :
                                    notis) {
                                // With retry true, a stored item whose status is
                                // SHOW_ON_NETWORKING is shown again; otherwise the head of the
                                // offline queue is shown instead.
                                if (retry && pn.network_status == PermanentNotification.SHOW_ON_NETWORKING) {
                                    getPermanentNotifier().show(pn, null);
                                } else {
                                    showNextOfflineNotification();
                                }
                            }
                        } else {
                            // No stored notification, or a failed load below, falls back to
                            // startToolVideoService.
                            getPermanentNotifier().startToolVideoService();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getPermanentNotifier().startToolVideoService();
                    }
                });
    }

    /**
     * Peeks at the offline queue head and shows it; returns true when something was shown or the
     * queue was empty and startToolVideoService ran, false when shouldShow refuses or show throws.
     */
    private boolean showNextOfflineNotification() {
        // Only peeks; removing the shown head is left to showOfflineNotifications.
        PermanentNotification permanent = popOfflineNotification(false, false);
        if (permanent != null) {
            if (!NewUserMsgService.Companion.getInstance().shouldShow(permanent.id)) return false;

            try {
                getPermanentNotifier().show(permanent, null);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // With an empty queue the id checked is the loop prefix itself, so shouldShow decides
            // whether the fallback service starts.
            if (!NewUserMsgService.Companion.getInstance().shouldShow(CPF_LOOP_ID_PREFIX)) return false;

            getPermanentNotifier().startToolVideoService();
            return true;
        }
    }

    /**
     * Shows the notification saved under LAST_PERMANENT_NOTIFICATION; returns false when nothing
     * is saved, the JSON does not parse, shouldShow refuses or show throws.
     */
    private boolean showLastPermanentNotification() {
        String data = AppPreferences.getInstance()
                .getString(LAST_PERMANENT_NOTIFICATION, "");
        if (TextUtils.isEmpty(data)) return false;

        PermanentNotification permanent =
                JsonUtils.fromJson(data,
                        PermanentNotification.class);
        if (permanent == null) return false;

        if (!NewUserMsgService.Companion.getInstance().shouldShow(permanent.id)) return false;

        try {
            getPermanentNotifier().show(permanent, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * lastId is the stored notification's version, or 0 when nothing is stored; the body goes to
     * subscribePermanentNotification and errors to onPermanentNotificationError.
     */
    private void fetchPermanentNotifications(
            PermanentNotifyHelper helper, boolean enforce, long lastId) {
        Logger2.logger.debug(TAG, "getPermanentNotification3");
        httpClient.getPermanentNotification(lastId,
                json -> subscribePermanentNotification(helper, json),
                (code, msg) -> onPermanentNotificationError(code, msg));
    }

    /**
     * Common completion step: frees the in-memory key, reports the outcome to the listener and, on
     * success only, stamps the persisted time and posts LoadFlag on EventBus.
     */
    private void recordSyncResult(String key, boolean success, NetworkStateListener listener) {
        clearRequestTime(key);
        if (listener != null) {
            listener.onNetworkChanged(success);
        }
        if (success) {
            markSyncTime(key);
            EventBus.getDefault().post(new LoadFlag());
        }
    }

    /** The remote switches: the first ones that arrive request the permanent notification. */
    private void fetchFunctionConfig() {
        httpClient.getFunctionConfig(data -> {
            if (data != null && data.getConfigGroup() != null) {
                // first is true only while no config has arrived, so later refreshes replace the
                // config without sending another permanent request.
                boolean first = functionConfig == null;
                functionConfig = data.getConfigGroup();
                if (first) {
                    requestPermanentNotification(false);
                }
            }
        }, (code, msg) -> Logger2.logger.debug(TAG, "function config error " + code + " " + msg));
    }

    /**
     * False until a function config has arrived, whatever the remote flag would say.
     */
    private boolean isPermanentEnabled() {
        if (functionConfig == null) {
            return false;
        }
        return functionConfig.isPermanentNotificationEnabled();
    }

    /**
     * Scans the active status-bar notifications for id 98; getActiveNotifications is a
     * NotificationManager call that needs API level 23.
     */
    private boolean hasPermanentNotificationShowing() {
        NotificationManager mgr = (NotificationManager)
                VshowApplication.getInstance().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNs = mgr.getActiveNotifications();
        if (activeNs == null) return false;

        for (StatusBarNotification sn : activeNs) {
            if (98 == sn.getId()) return true;
        }
        return false;
    }

    /**
     * Handles a Facebook deferred deep link: opens its target URI, logs it to Firebase Analytics
     * and statistics, stores it, and saves its query parameters with the promotion code as the
     * user portrait. A null link or null target URI stops before any of this.
     */
    private static void handleDeferredAppLink(Context context, AppLinkData appLinkData) {
        if (appLinkData == null) {
            LogUtils.warnWithTag(TAG, "appLinkData is null");
            return;
        }

        LogUtils.warnWithTag(TAG, "appLinkData PromotionCode:" + appLinkData.getPromotionCode());
        LogUtils.warnWithTag(TAG, "appLinkData target uri:" + appLinkData.getTargetUri());
        LogUtils.warnWithTag(TAG, "appLinkData argument:" + appLinkData.getArgumentBundle());
        Uri uri = appLinkData.getTargetUri();
        if (uri == null) {
            return;
        }

        try {
            // A failure to open the URI is ignored so that the reporting and storage below still
            // run.
            CommonUtils.openUri(context, uri, "fb_deferred_link");
        } catch (Exception ignore) {
        }

        Bundle bundle = AndroidUtils.putSplitString(null, "target_url", uri.toString(), 100);
        FirebaseAnalytics.getInstance(context).logEvent("fb_deferred_link", bundle);
        StatisticsManager.reportSimpleItem(100254, uri.toString(), "facebook");

        AppPreferences.getInstance().setPopularDdl(uri.toString());

        AfUserPortrait afUserPortrait = new AfUserPortrait();
        Map<String, String> pMap = new HashMap<>();
        // Uri.getQueryParameter returns the first value of a repeated name, so only that value is
        // kept; parameters without a value are skipped.
        for (String param : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(param);
            if (value != null) pMap.put(param, value);
        }
        afUserPortrait.setPortrait(pMap);
        afUserPortrait.setPromotionCode(appLinkData.getPromotionCode());

        CacheManager.getInstance().setUserPortrait(afUserPortrait);
    }

    @Override
    public void AfOnResult(int connectId, int httpCode, String error, Object data, Object extra) {
        switch (connectId) {
            case 40:
                markSyncTime(KEY_FB_TOKEN_REPORT_TIME);
                break;
            case 52:
                markSyncTime(KEY_FCM_ID_TIME);
                break;
            case 35:
                // Only httpCode 0 is parsed; a missing data array throws inside the try and is
                // only logged, without marking the sync time.
                if (httpCode == 0) {
                    try {
                        String json = (String) data;
                        com.google.gson.JsonObject root = JsonUtils.parseJson(json);
                        if (root == null) {
                            return;
                        }
                        List<NoticeInfo> noticeInfoList = new ArrayList<>();
                        com.google.gson.JsonArray dataArray = root.getAsJsonArray("data");
                        long msgId = 0;
                        for (com.google.gson.JsonElement je : dataArray) {
                            NoticeInfo noticeInfo = JsonUtils.fromJson(je.toString(), NoticeInfo.class);
                            // One element that fails to parse ends the method, so nothing from the
                            // batch is saved and KEY_NOTIFICATION_TIME is not marked.
                            if (noticeInfo == null) {
                                return;
                            }
                            NoticeInfo.VideoInfo videoInfo = JsonUtils.fromJson(noticeInfo.getBody(),
                                    NoticeInfo.VideoInfo.class);
                            noticeInfo.setVideoInfo(videoInfo);
                            // Keeps the largest message id in the batch: ids 7, 12 and 9 store 12
                            // as the latest id.
                            if (noticeInfo.getMessageId() > msgId) {
                                msgId = noticeInfo.getMessageId();
                            }
                            noticeInfoList.add(noticeInfo);
                        }

                        if (noticeInfoList.size() > 0) {
                            // An empty data array still marks the sync time below but leaves the
                            // latest id unchanged and posts no notifications.
                            AppPreferences.getInstance().setLatestNotificationMessageId(msgId);
                            saveNoticesAsync(noticeInfoList);
                        }

                        markSyncTime(KEY_NOTIFICATION_TIME);
                    } catch (Exception e) {
                        Log.e("getlatestnotification", e.toString());
                    }
                }
                break;
        }
    }

    /**
     * Acts only when a notification with id 98 is active, or when the previous acting call was
     * within 1500 ms. Only acting calls update lastAwakeTime, so with nothing shown and a gap
     * longer than 1.5 s the call does nothing.
     */
    public void onAwake() {
        if (hasPermanentNotificationShowing() ||
                (SystemClock.elapsedRealtime() - lastAwakeTime) <= 1500L) {
            lastAwakeTime = SystemClock.elapsedRealtime();

            // The current notification is cancelled first, which also clears permanentRequesting,
            // before a replacement is chosen.
            cancelPermanentNotification();
            // In timer mode the saved last notification is shown again; otherwise the offline
            // queue head is shown and the notification is cancelled when nothing could be shown.
            if (MsgSwitchService.INSTANCE.isTimerMode()) {
                if (!showLastPermanentNotification()) {
                    clearPending();
                }
            } else {
                if (!showNextOfflineNotification()) {
                    cancelPermanentNotification();
                }
            }
        }
    }

    /**
     * Synchronized with markSyncTime and resetSyncTime on the instance monitor. Example: last
     * 1000, interval 500, now 1400 gives false; now 1500 gives true. A stored 0 or an interval of
     * zero or less always gives true.
     */
    public synchronized boolean isIntervalElapsed(String key, long
            interval) {
        if (interval <= 0) return true;
        long now = System.currentTimeMillis();
        long last =
                AppPreferences.getInstance().getLong(key, 0L);
        return last == 0 || now >= last + interval;
    }

    /**
     * Clearing permanentRequesting lets the next showStoredPermanentNotifications call load again.
     */
    public void cancelPermanentNotification() {
        getPermanentNotifier().cancelNotifications();
        permanentRequesting = false;
    }

    /**
     * Runs the full refresh when withInterval is true or more than 60000 ms passed since the last
     * accepted run; otherwise it only traces the refusal. The returned string is always empty.
     */
    public String syncFromServer(boolean withInterval, boolean force) {
        if (withInterval || ((System.currentTimeMillis() - lastSyncTime) > 60000L)) {
            lastSyncTime = System.currentTimeMillis();
            // The switches first: the notices synced below are shown up to their limit.
            fetchFunctionConfig();
            refreshState();
            checkCornerMessages();
            syncUnreadNotices(true);
            fetchAbTest(force);
        } else {
            RequestManager.Companion.getInstance().trace("doSync", "intercept");
        }
        return "";
    }

    /**
     * Debounces syncAll on a lazily started background looper: each call removes the pending run
     * before posting. Calling with 5000 and then with 2000 a second later runs syncAll once, about
     * 3 s after the first call.
     */
    public void scheduleSync(long delay) {
        if (handler == null) {
            handlerThread = new HandlerThread("awakeMsgLoop");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        if (awakeRunnable == null) {
            awakeRunnable = this::syncAll;
        }
        handler.removeCallbacks(awakeRunnable);
        handler.postDelayed(awakeRunnable, delay);
    }

    /**
     * Sends any pending push-setting change with the permanent type removed, then asks the push
     * module to sync.
     */
    public void syncPushNotices() {
        updateNoticePushConfig(true);
        PushCommonProviderManager.INSTANCE.syncNotice();
    }

    /**
     * Runs only on first use and only when the Facebook SDK is already initialized; advertiser id
     * collection is switched off before the deferred link is fetched.
     */
    public void fetchDeferredAppLink(Context mContext) {
        if (!AppPreferences.getInstance().isFirstUse()) {
            LogUtils.warnWithTag(TAG, "fetchDeferredAppLinkData skip, not the first launch");
            return;
        }

        if (!FacebookSdk.isInitialized()) {
            return;
        }
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
        LogUtils.infoWithTag(TAG, "fetchDeferredAppLinkData");
        AppLinkData.fetchDeferredAppLinkData(mContext, appLinkData -> {
            handleDeferredAppLink(mContext, appLinkData);
        });
    }

    /**
     * Decides at most one corner-badge notification per day for testers. One branch runs when a
     * corner notice was received today and was not clicked within 30 minutes before 20:00; the
     * other runs at hour 20 when nothing was received today. The push type stored for the day must
     * be 0, and each path then stores a non-zero type.
     */
    public void checkCornerMessages() {
        enabled =
                AppPreferences.getInstance().isCornerMarkerTester();
        if (enabled) {
            // A local video counts as unread when its presetType is 0 or less or its iSsee flag is
            // false.
            int unreadCount = 0;
            if (LocalVideoManager.videoList != null
                    && LocalVideoManager.videoList.size() > 0) {
                for (int i = 0; i <
                        LocalVideoManager.videoList.size(); i++) {
                    AfVideoInfo info = LocalVideoManager.videoList.get(i);
                    if (info.presetType <= 0 || !info.iSsee) {
                        unreadCount++;
                    }
                }
            }

            String time = TimeDisplayUtils.formatDate(System.currentTimeMillis());
            int noticeMsgUnreadNum = 0;
            if (AppPreferences.getInstance().isLoggedIn()) {
                noticeMsgUnreadNum = (int) NoticesManager.getInstance().getTotalUnreadCount();
            }
            if (AppPreferences.getInstance().isCornerReceivedToday(time)) {
                long receivedTime = AppPreferences.getInstance().getCornerReceivedTime(time);
                String hourOfday = "0";
                if (receivedTime > 0) {
                    String rdatetime = TimeDisplayUtils.formatDateTime(receivedTime);
                    // The hour is read from characters 11 and 12 of the formatted receive time;
                    // with no receive time it stays "0", which counts as before 20:00.
                    hourOfday =
                            rdatetime.substring(11, 13);
                }
                // A click within 1800000 ms (30 minutes) of receipt, received before 20:00, ends
                // the check for today.
                long clicktime = AppPreferences.getInstance().getCornerClickTime(time);
                // clicked within half an hour of delivery before 20:00
                if (receivedTime > 0 && clicktime > 0 && (clicktime - receivedTime) <= 1800000L && !(Integer.parseInt(hourOfday) >= 20)) {
                    return;
                } else if (Integer.parseInt(hourOfday) < 20 && (System.currentTimeMillis() - receivedTime) >= 1800000L &&
                        Integer.parseInt(AppPreferences.getInstance().getCornerPushTypeString(time)) == 0) {
                    // This path needs receipt before 20:00, at least 30 minutes since receipt, and
                    // push type 0 for today.
                    int corcount = AppPreferences.getInstance().getCornerTotalCount();
                    String noticeId = CPF_PULL_ID_PREFIX + String.valueOf(NotificationUtil.nextNotificationId());
                    if (!NewUserMsgService.Companion.getInstance().shouldShow(noticeId)) return;
                    if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                        // With no unread videos a fixed count of 5 is used: stored total 4 and 2
                        // unread notices give a total of 9 and a badge of 11.
                        if (unreadCount == 0) {
                            StatisticsManager.reportNotification(100059,
                                    new NotificationStat("",
                                            "", noticeId,
                                            "", "", "", "8"));
                            AppPreferences.getInstance().setCornerTotalCount(corcount + 5);
                            AppPreferences.getInstance().setCornerPush(time, 1);//标记为1，下次不再推
                            NotificationUtil.sendCornerNotification(VshowApplication.getInstance(), 5, SHOW_NOTIFICATION_CORNER1, noticeId, null);
                            AppPreferences.getInstance().setCornerToastShown(false);
                            int ub = 5 + corcount + noticeMsgUnreadNum;
                            PushBadgeUtil.setBadgeCount(VshowApplication.getInstance(), ub);
                        } else {//只 调用showCornerMessage
                            int videoUnreadCount = unreadCount;
                            int noticeUnreadCount = noticeMsgUnreadNum;
                            // With unread videos the count comes from showCornerMessage after the
                            // server responds to type 2; the counts are copied into effectively
                            // final locals for the lambda.
                            noticeService.getCornerMessage(2,
                                    s -> showCornerMessage(noticeId, corcount, videoUnreadCount,
                                            time, noticeUnreadCount, s),
                                    (code, msg) -> onCornerMessageError(code, msg));
                        }

                    } else {
                        // Offline: stored total 4, 3 unread videos and 2 unread notices give a
                        // badge of 9, a new total of 7 and a notification with count 3.
                        if (unreadCount > 0) {
                            StatisticsManager.reportNotification(100059,
                                    new NotificationStat("",
                                            "", noticeId, "", "", "", "9"));
                            AppPreferences.getInstance().setCornerPush(time, 2);//标记为2，下次不再推
                            PushBadgeUtil.setBadgeCount(VshowApplication.getInstance(), unreadCount + corcount + noticeMsgUnreadNum);
                            AppPreferences.getInstance().setCornerTotalCount(corcount + unreadCount);
                            AppPreferences.getInstance().setCornerToastShown(false);
                            NotificationUtil.sendCornerNotification(VshowApplication.getInstance(), unreadCount, SHOW_NOTIFICATION_CORNER2, noticeId, null);
                        } else {
                            StatisticsManager.reportNotification(100059,
                                    new NotificationStat("",
                                            "", noticeId, "", "",
                                            "", "10"));
                            AppPreferences.getInstance().setCornerPush(time, 3);//标记为3，下次不再推
                            AppPreferences.getInstance().setCornerTotalCount(1 + corcount);
                            AppPreferences.getInstance().setCornerToastShown(false);
                            PushBadgeUtil.setBadgeCount(VshowApplication.getInstance(), 1 + corcount + noticeMsgUnreadNum);
                            NotificationUtil.sendCornerNotification(VshowApplication.getInstance(), 1, SHOW_NOTIFICATION_CORNER3, noticeId, null);
                        }
                        AppPreferences.getInstance().setCornerToastShown(false);
                    }
                }
            }

            // Second path: nothing received today, the current hour is 20 and today's push type is
            // still 0; it mirrors the first path but asks the server for type 1.
            if (!AppPreferences.getInstance().isCornerReceivedToday(time)
                    && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 20 &&
                    Integer.parseInt(AppPreferences.getInstance().getCornerPushTypeString(time)) == 0) {
                int corcount = AppPreferences.getInstance().getCornerTotalCount();
                String noticeId = CPF_PULL_ID_PREFIX + String.valueOf(NotificationUtil.nextNotificationId());
                if (!NewUserMsgService.Companion.getInstance().shouldShow(noticeId)) return;
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                    // Same fixed count of 5 as the first path; the badge adds the stored total and
                    // unread notices.
                    if (unreadCount == 0) {
                        StatisticsManager.
                                reportNotification(100059,
                                        new NotificationStat("",
                                                "", noticeId, "",
                                                "", "", "8"));
                        AppPreferences.getInstance().setCornerTotalCount(corcount + 5);
                        AppPreferences.getInstance().setCornerPush(time, 1);//标记为1，下次不再推
                        NotificationUtil.sendCornerNotification(VshowApplication.getInstance(), 5, SHOW_NOTIFICATION_CORNER1, noticeId, null);
                        AppPreferences.getInstance().setCornerToastShown(false);
                        PushBadgeUtil.setBadgeCount(VshowApplication.getInstance(), 5 + corcount + noticeMsgUnreadNum);
                    } else {
                        int videoUnreadCount = unreadCount;
                        int noticeUnreadCount = noticeMsgUnreadNum;
                        // The response goes to showCornerMessageWithData, which checks the data
                        // object before counting.
                        noticeService.getCornerMessage(1,
                                s -> showCornerMessageWithData(noticeId, corcount, videoUnreadCount,
                                        noticeUnreadCount, time, s),
                                (code, msg) -> onCornerError(code, msg));
                    }

                } else {
                    if (unreadCount > 0) {
                        StatisticsManager.reportNotification(100059,
                                new NotificationStat("", "", noticeId, "", "", "", "9"));
                        PushBadgeUtil.setBadgeCount(VshowApplication.getInstance(), unreadCount + corcount + noticeMsgUnreadNum);
                        AppPreferences.getInstance().setCornerTotalCount(corcount + unreadCount);
                        AppPreferences.getInstance().setCornerPush(time, 2);
                        AppPreferences.getInstance().setCornerToastShown(false);
                        NotificationUtil.sendCornerNotification(VshowApplication.getInstance(), unreadCount, SHOW_NOTIFICATION_CORNER2, noticeId, null);
                    } else {
                        StatisticsManager.reportNotification(100059, new NotificationStat("", "", noticeId, "", "", "", "10"));
                        PushBadgeUtil.setBadgeCount(VshowApplication.getInstance(), 1 + corcount + noticeMsgUnreadNum);
                        AppPreferences.getInstance().setCornerTotalCount(corcount + 1);
                        AppPreferences.getInstance().setCornerPush(time, 3);
                        AppPreferences.getInstance().setCornerToastShown(false);
                        NotificationUtil.sendCornerNotification(VshowApplication.getInstance(), 1, SHOW_NOTIFICATION_CORNER3, noticeId, null);
                    }
                    AppPreferences.getInstance().setCornerToastShown(false);
                }
            }
        }
    }

    /**
     * Sends pending push settings, refreshes state, then reads SIM info on the default executor,
     * where it may start an AB request.
     */
    public void updateSimInfoAsync() {
        updateNoticePushConfig(true);
        refreshState();
        AppExecutors.getInstance().getDefaultExecutor().submit(this::syncSimInfo);
    }

    /**
     * Reports an invite code once the advertising id is known. On first use the code is taken from
     * plain-text clipboard data and saved; later calls reuse the saved code.
     */
    public void reportInviteCode(Context context) {
        if (context == null || TextUtils.isEmpty(VshowApplication.osInfo.getgaid())) {
            LogUtils.warnWithTag(TAG, "invite code gaid is not initialized.");
            return;
        }
        String inviteCode;
        // Any missing piece (no clipboard, description, plain-text type, item or text) returns
        // without saving or reporting.
        if (AppPreferences.getInstance().isFirstUse()) {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }

            ClipDescription description =
                    clipboard.getPrimaryClipDescription();
            if (description == null) {
                return;
            }

            if (!description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return;
            }
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData == null || clipData.getItemCount() == 0) {
                return;
            }

            ClipData.Item item = clipData.getItemAt(0);
            if (item == null || item.getText() == null) {
                return;
            }
            inviteCode = item.getText().toString();
            AppPreferences.getInstance().putString(USER_INVITE_DATA, inviteCode);
        } else {
            // The saved code stays until onInviteCodeSuccess removes it, so a failed report is
            // sent again on a later call.
            inviteCode = AppPreferences.getInstance().getString(USER_INVITE_DATA, "");
        }

        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        httpClient.reportInviteCode(inviteCode,
                (BaseResponse rsp) -> onInviteCodeSuccess(rsp),
                (code, msg) -> onInviteCodeError(code, msg));
    }

    /**
     * Sends the clickid query parameter of a click URI; a null URI or a missing or empty clickid
     * sends nothing.
     */
    public void reportAdvertClick(Uri uri) {
        if (uri == null) {
            LogUtils.debugWithTag(TAG, "advert none data.");
            return;
        }
        String clickid = uri.getQueryParameter("clickid");
        if (TextUtils.isEmpty(clickid)) {
            return;
        }

        httpClient.sendThirdAppClickAction(clickid,
                (BaseResponse rsp) -> onAdvertClickResult(rsp));
    }

    /**
     * Zeroes three sync times and the saved Firebase token, then runs a full sync that skips the
     * 60-second gate and sends pending push settings.
     */
    public void resetAndSync() {
        resetSyncTime(KEY_FCM_TOPICS_TIME);
        resetSyncTime(KEY_MIN_FUN_CHECK_TIME);
        resetSyncTime(KEY_FCM_ID_TIME);
        AppPreferences.getInstance().setServerFirebaseToken("");
        syncFromServer(true, false);
        syncPushNotices();
        FirebaseTokenSync.getInstance().unsubscribe();
    }

    /**
     * A zero stamp makes the next isIntervalElapsed check for this key pass.
     */
    public synchronized void resetSyncTime(String key) {
        AppPreferences.getInstance().putLong(key, 0L);
    }

    private static void onCornerError(int code, String msg) {
    }

    /**
     * Passes the negation of withInterval to shouldSkipRequest: withInterval true selects the
     * two-hour interval, false selects the computed interval or 30000 ms when force is set.
     */
    public void syncOfficialNews(boolean withInterval,
                                 NetworkStateListener listener, boolean force) {
        if (shouldSkipRequest(KEY_OFFICIAL_NEWS_TIME, !withInterval, listener, force)) {
            return;
        }

        // The news cursor from NoticesManager is sent so the server returns items after it.
        long cursor = NoticesManager.getInstance().getNewsCursor(null);
        noticeService.getOfficialNewsAndTutorial(cursor,
                (ListOfficalNewsDataResponse rsp) -> onOfficialNewsSuccess(listener, rsp),
                (code, msg) -> onOfficialNewsError(listener, code, msg));
    }

    private void onOfficialNewsSuccess(NetworkStateListener listener,
                                       ListOfficalNewsDataResponse listOfficalNewsDataResponse) {
        // Any response counts as success; its contents are not read here.
        recordSyncResult(KEY_OFFICIAL_NEWS_TIME, true, listener);
    }

    private static void onPushSettingsError(
            NetworkStateListener listener,
            int code,
            String msg) {
        if (listener != null) {
            listener.onNetworkChanged(false);
        }
    }

    /**
     * Synchronized on the instance monitor; a null config keeps the current interval.
     */
    public synchronized void
    updatePollConfig(PollTimeConfig config) {
        if (config != null) {
            pullInterval = config.getPullConfig();
        }
    }

    /**
     * A limit in the function config wins; otherwise the stored limit is read once, with a default
     * of 5, and cached.
     */
    public int getMaxNotificationCount() {
        if (functionConfig != null) {
            FunctionConfigGroupInfo.NotificationConfigInfo cfg =
                    functionConfig.getNotification();
            if (cfg != null) {
                return cfg.getMaxDisplayNum();
            }
        }
        if (notificationLimit < 0) {
            notificationLimit =
                    AppPreferences.getInstance().getInt(
                            KEY_NOTIFICATION_LIMIT, 5);
        }
        return notificationLimit;
    }

    /**
     * withInterval is passed on as enforce, so true skips the throttling checks.
     */
    @SuppressLint("CheckResult")
    public void requestPermanentNotification(boolean withInterval) {
        Logger2.logger.debug(TAG, "getPermanentNotification1");
        requestPermanentNotificationWithCallback(
                withInterval, null);
    }

    /**
     * Unsubscribes Firebase topics, clears pending work and reports the Facebook token when its
     * daily interval allows.
     */
    public void refreshState() {
        FirebaseTokenSync.getInstance().unsubscribe();
        clearPending();
        reportFbToken();
    }

    /**
     * Order of gates: clear time, remote switch, network, throttling. Offline, or when throttled,
     * the stored notification or offline queue is shown instead. Otherwise the stored notification
     * is loaded to supply lastId before fetching.
     */
    @SuppressLint("CheckResult")
    public void requestPermanentNotificationWithCallback(
            boolean enforce, Consumer<Boolean> onResult) {
        Logger2.Companion logger = Logger2.logger;
        logger.debug(TAG,
                "getPermanentNotification2" +
                        " enforce= " + enforce +
                        " threadId= " + Thread.currentThread().getId());
        try {
            if (!canSyncNow()) {
                return;
            }

            if (!isPermanentEnabled()) {
                logger.warn(TAG, KEY_PERMANENT_NOTIFICATION_TIME +
                        " permanent function disabled by remote config.");
                return;
            }

            if (!NetworkUtils2.isNetworkAvailable(
                    VshowApplication.getInstance())) {
                showStoredPermanentNotifications(false);
                return;
            }

            // enforce true skips this check; the interval is the poll interval minus 30 s. A
            // refused request shows stored items with retry true.
            if (!enforce && isRequestThrottled(
                    KEY_PERMANENT_NOTIFICATION_TIME, getPermanentInterval())) {
                logger.warn(TAG, " return at check point 2");
                showStoredPermanentNotifications(true);
                return;
            }

            loadLastPermanentNotifications().subscribe(
                    new SingleObserver<List<PermanentNotification>>() {
                        @Override
                        public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                        }

                        @Override
                        public void onSuccess(List<PermanentNotification> list) {
                            long lastId = 0;
                            if (list != null && !list.isEmpty()) {
                                PermanentNotification pn = list.get(0);
                                // The stored notification's version is sent as lastId so the
                                // server can answer relative to it.
                                lastId = pn.getVersion();
                                // When the last sync was under 60000 ms ago and enforce is false,
                                // the stored notification is shown again and no request is made.
                                if (!enforce && !isIntervalElapsed(
                                        KEY_PERMANENT_NOTIFICATION_TIME, 60000L)) {
                                    try {
                                        getPermanentNotifier().show(pn, null);
                                    } catch (Exception e) {
                                    }
                                    logger.info(TAG,
                                            KEY_PERMANENT_NOTIFICATION_TIME +
                                                    " use stored " + pn);
                                    try {
                                        if (onResult != null) {
                                            try {
                                                onResult.accept(true);
                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                                logger.info(TAG,
                                        KEY_PERMANENT_NOTIFICATION_TIME +
                                                " lastId:" + lastId);
                            }
                            // Reached with nothing stored, with enforce true, or when 60 s have
                            // passed.
                            fetchPermanentNotifications(getPermanentNotifier(), enforce, lastId);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });

            // Runs right after subscribing, before the stored data arrives on the main thread, so
            // it reports that the request started; the reuse branch above calls onResult again.
            if (onResult != null) {
                try {
                    onResult.accept(true);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error:", e);
        }
    }

    /**
     * Created on first use and kept for the life of this instance.
     */
    public PermanentNotifyHelper getPermanentNotifier() {
        if (permanentNotifier == null) {
            permanentNotifier =
                    new PermanentNotifyHelper(VshowApplication.getInstance());
        }
        return permanentNotifier;
    }

    private static ObservableSource<PermanentNotification>
    toStoredPermanentNotification(String json)
            throws Throwable {
        // An empty or unparsable JSON string takes the same empty() path as missing data.
        if (TextUtils.isEmpty(json)) {
            return io.reactivex.rxjava3.core.Observable.empty();
        }
        PermanentNotification notificationResponse =
                JsonUtils.fromJson(json,
                        PermanentNotification.class);
        if (notificationResponse == null) {
            return io.reactivex.rxjava3.core.Observable.empty();
        }
        return io.reactivex.rxjava3.core.Observable.just(notificationResponse);
    }

    /**
     * Uploads NoticesManager's push map when a change is pending and the network is up. With adds
     * true the permanent type is taken out of the map first.
     */
    public void updateNoticePushConfig(boolean adds) {
        if (!hasPendingNotice()) {
            return;
        }

        // return if network not available
        if (!NetworkUtils2.isNetworkAvailable(
                VshowApplication.getInstance())) {
            return;
        }

        Map noticeConfig = NoticesManager.getInstance()
                .getServePushMap();
        if (adds && noticeConfig != null &&
                !noticeConfig.isEmpty() &&
                noticeConfig.containsKey(
                        NoticeInfo.NoticeType.PERMANENT)) {
            // The entry is removed from the map object getServePushMap returned before that map is
            // sent.
            noticeConfig.remove(
                    NoticeInfo.NoticeType.PERMANENT);
        }
        RequestManager.Companion.getInstance().trace(
                "updateNoticePushConf msg/fcm/notify/config/update",
                "request");
        // Raised before the request so handleNoticePushSettings drops fetched settings until
        // success or failure lowers it.
        updatingPushSettings.set(true);
        noticeService.updateNoticePushSettings(noticeConfig,
                (BaseResponse rsp) -> onPushSettingsUpdated(rsp),
                (code, msg) -> onPushSettingsFailure(code, msg));
    }

    private void onPushSettingsFailure(int code, String msg) {
        // Only the flag is lowered; the pending keys stay, so the next call sends the change
        // again.
        updatingPushSettings.set(false);
    }

    /**
     * Declared after its first use in the source, which Java allows for instance fields referenced
     * inside methods.
     */
    private final AtomicBoolean updatingPushSettings
            = new AtomicBoolean(false);

    /**
     * Results go to handleNoticePushSettings; an error only reports false to the listener.
     */
    public void getNoticePushSettings(NetworkStateListener listener) {
        noticeService.getNoticePushSettings(
                (NoticeFcmConfigResponse rsp) -> handleNoticePushSettings(listener, rsp),
                (code, msg) -> onPushSettingsError(listener, code, msg));
    }

    /**
     * Hands the raw callbacks to the service, with none of the local handling.
     */
    public void fetchNoticePushSettings(ResponseCallback<NoticeFcmConfigResponse> onSuccess,
                                        ErrorCallback onFail) {
        noticeService.getNoticePushSettings(onSuccess, onFail);
    }

    public void updatePushProvider(boolean configOnly) {
        PushCommonProviderManager.INSTANCE.switchPermanentConfig();
    }

    public void updatePushSettingsSilently() {
        updateNoticePushConfig(false);
    }

    /**
     * Checks the network and then runs the unread-count request with no listener and without
     * force.
     */
    public void syncUnreadNotices(boolean withInterval) {
        if (!NetworkUtils2.isNetworkAvailable(
                VshowApplication.getInstance())) {
            return;
        }
        syncUnreadCountIfNeeded(withInterval, null);
    }

    public void syncUnreadCountIfNeeded(
            boolean withInterval, NetworkStateListener listener) {
        requestUnreadCount(withInterval, listener, false);
    }

    /**
     * After the unread count finishes, official news is synced with the same withInterval and
     * force; the result passed to the callback is not checked.
     */
    public void syncUnreadCountWithCallback(boolean withInterval, boolean force) {
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            return;
        }
        requestUnreadCount(withInterval, (Boolean result) -> syncOfficialNewsIfNeeded(withInterval, result, force), force);
    }

    private void syncOfficialNewsIfNeeded(boolean withInterval, Boolean result, boolean force) {
        syncOfficialNews(withInterval, null, force);
    }

    /**
     * Logged-out users get false at once; offline calls return without calling the listener; a
     * refusal by shouldSkipRequest calls it with false.
     */
    public void requestUnreadCount(boolean withInterval,
                                   NetworkStateListener listener, boolean force) {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            if (listener != null) {
                listener.onNetworkChanged(false);
            }
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            return;
        }

        if (shouldSkipRequest(KEY_UNREAD_COUNT_TIME, !withInterval, listener, force)) {
            return;
        }

        noticeService.getUnreadNoticeCount(
                (rsp) -> handleUnreadCount(listener, rsp),
                (code, msg) -> onUnreadCountError(listener, code, msg));
    }

    /**
     * Runs only while a notification with id 98 is active: drops the queue head with a synchronous
     * write, shows the new head, and cancels when nothing could be shown.
     */
    public void showOfflineNotifications() {
        if (!hasPermanentNotificationShowing()) {
            return;
        }
        popOfflineNotification(true, false);
        if (!showNextOfflineNotification()) {
            cancelPermanentNotification();
        }
    }

    /**
     * Synchronized with isIntervalElapsed and resetSyncTime; stores the current wall-clock time in
     * milliseconds.
     */
    public synchronized void
    markSyncTime(String key) {
        AppPreferences.getInstance().putLong(key,
                System.currentTimeMillis());
    }

    private static void onCornerMessageError(int code, String msg) {
    }

    private static void onAdvertClickResult(BaseResponse rsp) {
        LogUtils.debugWithTag(TAG, rsp.getMsg());
    }

    private static void onInviteCodeError(int code, String msg) {
        LogUtils.debugWithTag(TAG, "invite code error " + msg);
    }

    /**
     * Needs a data object in the response; the new total is the old total plus unread videos and
     * the badge also adds unread notices, so 4, 3 and 2 give a total of 7 and a badge of 9.
     */
    private static void showCornerMessage(String notificationid, int badgecount, int videounreadcount, String time, int noticecount, String json) {
        if (json == null) {
            return;
        }
        com.google.gson.JsonObject mainObj = JsonUtils.parseJson(json);
        com.google.gson.JsonObject data = mainObj.getAsJsonObject("data");
        if (data != null) {
            if (!NewUserMsgService.Companion.getInstance().shouldShow(notificationid)) return;

            String titlehh = "";
            String contentcc = "";
            StatisticsManager.reportNotification(100059, new NotificationStat(contentcc,
                    titlehh, notificationid, "", "", "", "8"));
            int count1 = badgecount + videounreadcount;
            AppPreferences.getInstance().setCornerTotalCount(count1);
            AppPreferences.getInstance().setCornerPush(time, 1);//标记为1，下次不再推
            NotificationUtil.sendCornerNotification(VshowApplication.getInstance(),
                    videounreadcount, SHOW_NOTIFICATION_CORNER1,
                    notificationid, null);
            AppPreferences.getInstance().setCornerToastShown(false);
            PushBadgeUtil.setBadgeCount(VshowApplication.getInstance(), count1 + noticecount);
        }
    }

    /**
     * Same counting as showCornerMessage, but the response is also checked for a null root and a
     * null data element before data is read.
     */
    private static void showCornerMessageWithData(String notificationid, int badgecount, int videounreadcount, int noticecount, String time, String json) {
        if (json == null) {
            return;
        }
        com.google.gson.JsonObject mainObj = JsonUtils.parseJson(json);
        if (mainObj == null || mainObj.get("data") == null) {
            return;
        }
        PermanentNotification notification = JsonUtils.fromJson(mainObj.get("data").toString(),
                PermanentNotification.class);
        com.google.gson.JsonObject data = mainObj.getAsJsonObject("data");
        if (data != null) {
            if (!NewUserMsgService.Companion.getInstance().shouldShow(notificationid)) return;

            data.get("corner_marker_num").getAsInt();
            int count1 = badgecount + videounreadcount;
            PushBadgeUtil.setBadgeCount(VshowApplication.getInstance(), count1 + noticecount);
            StatisticsManager.reportNotification(100059, new NotificationStat("", "", notificationid, "", "", "", "8"));
            AppPreferences.getInstance().setCornerTotalCount(count1);
            AppPreferences.getInstance().setCornerPush(time, 1);//标记为1，下次不再推
            NotificationUtil.sendCornerNotification(VshowApplication.getInstance(), videounreadcount, SHOW_NOTIFICATION_CORNER1, notificationid, null);
            AppPreferences.getInstance().setCornerToastShown(false);
        }
    }

    /**
     * Handles the AB response: the in-flight flag is cleared first whatever the outcome. For
     * request type 121 with code 0 and a non-empty body, the operator code, poll time and raw body
     * are saved before parsing, then each named experiment is applied.
     */
    private void onAbTestResult(
            String spcode, int requestType, int code, String msg,
            Object obj, Object extra) {
        abTestRequesting.set(false);
        if (requestType == 121 && code == 0) {
            if (obj instanceof String) {
                String data = (String) obj;
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                AppPreferences prefs = AppPreferences.getInstance();
                // The operator code saved here is what syncSimInfo compares against on later runs.
                prefs.putString(KEY_AB_TEST_SP_CODE, spcode);
                prefs.setAbTestPollTimestamp(
                        System.currentTimeMillis());
                prefs.setAbTestData(data);
                StatisticsManager.reportSimpleItem(100298, data, "");
                ListDataResponse<AbTestBean> abTestListData =
                        (ListDataResponse) JsonUtils.fromJsonType(data,
                                com.google.gson.reflect.TypeToken.getParameterized
                                        (ListDataResponse.class, AbTestBean.class).getType());

                if (abTestListData == null ||
                        abTestListData.getData() == null) {
                    return;
                }

                List<AbTestBean> dataList = (List<AbTestBean>)
                        abTestListData.getData();
                for (AbTestBean abTestBean : dataList) {
                    if (abTestBean == null) {
                        continue;
                    }
                    if (abTestBean.getAbName().equals("permanent_poll")
                            && abTestBean.getAbStatus() == 1
                            && !TextUtils.isEmpty(abTestBean.getAbValue())) {
                        // The value is in minutes: "20" becomes 20 * 60 * 1000 = 1200000 ms, which
                        // is also pushed to the push module.
                        permanentPollInterval = AndroidUtils.parseIntSafe(abTestBean.getAbValue()) * 60L * 1000L;
                        // sync this to push common provider manager
                        PushCommonProviderManager.INSTANCE
                                .setPermanentMsgPollInterval(permanentPollInterval);
                    } else if (abTestBean.getAbName().equals("active_user_notify_ringtone")
                            && abTestBean.getAbStatus() == 1) {
                        AppPreferences.getInstance().setActiveUserNotifyRingtoneAb(abTestBean.getAbGroup());
                    } else if (TextUtils.equals(abTestBean.getAbName(), "player_update")) {
                        // Only group B with status 1 switches the player experiment on; any other
                        // group or status stores false.
                        boolean hitAbTest = TextUtils.equals(abTestBean.getAbGroup(), "B") && abTestBean.getAbStatus() == 1;
                        AppPreferences.getInstance().setPopularPlayerAb(hitAbTest);
                        if (!TextUtils.isEmpty(abTestBean.getAbGroup())) {
                            AppPreferences.getInstance().setPopularPlayerAbValue();
                        }
                    } else if (abTestBean.getAbName().equals("pullmsg_poll") &&
                            abTestBean.getAbStatus() == 1
                            && !TextUtils.isEmpty(abTestBean.getAbValue())) {
                        pullMsgInterval = AndroidUtils.parseIntSafe(abTestBean.getAbValue()) * 60L * 1000L;
                        PushCommonProviderManager.INSTANCE.setPullMsgPollInterval(pullMsgInterval);
                    } else if (abTestBean.getAbName().equals("mv_processes")) {
                        AppPreferences.getInstance().setMvProcessesAb(abTestBean.getAbGroup());
                    } else if (abTestBean.getAbName().equals("notify_guide")) {
                        // Status 1 applies the returned group; any other status stores group A.
                        if (abTestBean.getAbStatus().equals(1)) {
                            NotificationPrefs.INSTANCE.setPushGuideAb(abTestBean.getAbGroup());
                        } else {
                            NotificationPrefs.INSTANCE.setPushGuideAb(AbTestBean.GROUP_A);
                        }
                    }
                    // A separate chain from the one above, so names in this chain are checked for
                    // every bean as well.
                    if (abTestBean.getAbName().equals("friends_pop")) {
                        FriendContactProvider.Companion.getInstance().applyAbTest(abTestBean);
                    } else if (abTestBean.getAbName().equals("explore_landing_ab")) {
                        final String abValue = abTestBean.getAbValue();
                        AppPreferences.getInstance().putString("explore_landing_ab", abValue);
                        String exploreLandingAbItem = com.blankj.utilcode.util.GsonUtils.toJson(abTestBean);
                        final String previousAbItem = AppPreferences.getInstance().getString("explore_landing_ab_item", null);
                        // A new item is stored with a leading dash only when the serialized bean
                        // differs from the stored item.
                        if (!exploreLandingAbItem.equals(previousAbItem)) {
                            AppPreferences.getInstance().putString("explore_landing_ab_item", "-" + exploreLandingAbItem);
                        }
                    } else if (abTestBean.getAbName().equals("lbs_pop_ab")) {
                        LocationManager.getInstance().configAb(abTestBean.getAbValue(), abTestBean.getAbGroup());
                    } else if (abTestBean.getAbName().equals("view_video_task_ab")) {
                        ARouter.getInstance().navigation(ISyriTroProvider.class).setAbTest(abTestBean.getAbGroup(), abTestBean.getAbStatus() == 1);
                    }
                }
            }
        } else {
            Logger2.Companion logger = Logger2.logger;
            logger.info(TAG, "getAbTestData code = " + code + " msg= " + msg);
        }
    }

    /**
     * Posts the notifications on the default executor rather than the thread that delivered the
     * HTTP result.
     */
    private void saveNoticesAsync(List<NoticeInfo> noticeInfoList) {
        AppExecutors.getInstance().getDefaultExecutor().submit(() -> {
            showNoticeNotifications(noticeInfoList);
        });
    }

    /**
     * The incoming value is only the seed of Observable.just; the JSON is always read from
     * preferences.
     */
    private static String loadLastPermanentJson(String json)
            throws Throwable {
        return AppPreferences.getInstance().getString(LAST_PERMANENT_NOTIFICATION, "");
    }

    /**
     * Reads three intervals from preferences; zero or negative values fall back to 900000 ms (15
     * minutes).
     */
    public void loadSyncIntervals() {
        pullInterval = AppPreferences.getInstance().getPermanentPullConfigInterval();
        if (pullInterval <= 0) {
            pullInterval = 900000L;
        }
        permanentPollInterval =
                AppPreferences.getInstance().getPermanentPollInterval();
        if (permanentPollInterval <= 0) {
            permanentPollInterval = 900000L;
        }
        pullMsgInterval = NotificationPrefs.INSTANCE.getPullMsgPollInterval();
        if (pullMsgInterval <= 0) {
            pullMsgInterval = 900000L;
        }
    }

    /**
     * Blocks while a clear is recent: a negative interval blocks for the calendar day of the
     * clear, otherwise until the interval has passed (interval 3600000 with a clear 30 minutes ago
     * gives false). A stored clear time of 0 passes any interval not above the current epoch time.
     */
    public boolean canSyncNow() {
        long clearTime = AppPreferences.getInstance().getPermanentClearTime();
        long showInterval = AppPreferences.getInstance().getPermanentShowInterval();
        long now = System.currentTimeMillis();

        // a negative interval blocks syncing on the day of the last clear
        if (showInterval < 0) {
            if (TimeUtils.isToday(clearTime)) {
                return false;
            }
        } else {
            long clearIn = (now - clearTime);
            if (clearIn < showInterval) {
                return false;
            }
        }
        // Passing the check resets the clear time to 0, so the check has a side effect and later
        // calls pass.
        if (clearTime > 0) {
            AppPreferences.getInstance().setPermanentClearTime(0L);
        }
        return true;
    }

    /**
     * 30 s below the poll interval: the default 900000 gives 870000 ms.
     */
    private long getPermanentInterval() {
        return permanentPollInterval - 30000L;
    }

    private void handlePushSync(String action) {
    }

    private void clearTasks() {
    }

    private void clearPending() {
    }

    /**
     * The boxed network_status becomes the group key in subscribePermanentNotification.
     */
    private static Integer getNetworkStatus(PermanentNotification pn) throws Throwable {
        return pn.network_status;
    }

    private static PermanentNotificationV2 parsePermanentNotificationV2(String json) throws Throwable {
        return JsonUtils.fromJson(json, PermanentNotificationV2.class);
    }

    private void clearRequestTime(String key) {
        requestTimes.remove(key);
    }

    /**
     * The observer is never removed, so it lasts as long as the process that holds this instance.
     */
    private void observeNetwork() {
        ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData().observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isAvailable) {
                Log.e(TAG, "network connection changed" + ", isDaemon:" + VshowApplication.isDaemon +
                        " process id:" + android.os.Process.myPid()
                        + ", isAvailable = " + isAvailable);
                // Null values and the daemon process are ignored; the dynamic library manager
                // hears every other change.
                if (isAvailable != null && !VshowApplication.isDaemon) {
                    DynamicSoManager.Companion.getInstance().netChange(isAvailable);
                    // on network connected
                    if (isAvailable) {
                        // On reconnect the upload queue resumes and is unpaused, network reports
                        // are rescheduled, the dynamic library client is set up again and an AB
                        // fetch is tried, still subject to its daily interval.
                        UploadDraftManager.INSTANCE.resumeNext();
                        UploadDraftManager.INSTANCE.setPaused(false);
                        StatisticsManager.getInstance().scheduleNetworkReport();
                        DynamicSoHttp.Companion.getInstance().reinit(BaseApp.getInstance().getApplicationContext());
                        fetchAbTest(false);
                    } else {
                        // otherwise stop all downloads
                        OkDownloadManager.Companion.getLazyInstance().cancelAll();
                    }
                }
            }
        });
    }
}
