/*
 * Decides when to prompt the user to turn on the permanent notice, and keeps that on/off state in
 * step with the server. A lazily built singleton loads the stored scene bits, the view-count
 * limit, the prompt texts, the avatars and today's view count on a background executor. Only after
 * that load does statisticsDayPV count views. Each counted view must pass the enabled check, a
 * display-count and day-interval gate, and guide-visibility checks before a SortState event is
 * posted on EventBus. Server settings arrive through configPermanent and syncUserPermanentState,
 * and the permanent switch is reset once both have arrived or at once on a forced sync.
 */
package com.talriza.chat.main.tab.notification;

import logging.Logger2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.tn.module.push.common.PushCommonProviderManager;
import com.talriza.chat.R;
import com.talriza.chat.RequestManager;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.bean.NoticeFcmConfig;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.discover.tab.TabHomeManager;
import com.talriza.chat.location.LocationManager;
import com.talriza.chat.net.response.NoticeFcmConfigResponse;
import com.talriza.chat.utils.AccountManager;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.NotificationPrefs;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util2.AndroidUtils;
import app.data.model.MuteFlag;
import app.data.model.SortState;
import executor.AppExecutors;

/**
 * 短视频常驻开关控制
 */

@Keep
public class NoticePermanentControl {

    /**
     * Bit flags combined in sceneSwitch. isSceneConfigEnabled tests them, and fetchImei turns them
     * into a three-character string.
     */
    public static final int NOTICE_SCENE_PERMISSION = 1 << 0;
    public static final int NOTICE_SCENE_VERSION = 1 << 1;
    public static final int NOTICE_SCENE_LOGIN = 1 << 2;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile NoticePermanentControl mInstance;

    /**
     * Keys into AccountManager storage for the scene bits, the notice click count, the close count
     * and the close time.
     */
    private static final String KEY_SCENE_SWITCH            = "_scene_switch";
    private static final String KEY_CLICK_NOTICE_MSG_COUNT = "_notice_click_count";

    //点击关闭按钮
    private static final String KEY_CLICK_NOTICE_MSG_CLOSE_COUNT = "_notice_close_count";
    private static final String KEY_CLICK_NOTICE_MSG_CLOSE_TIME = "_notice_close_time";
    private static final int MSG_COMPLETE        = 1;
    private static final int MSG_CHECK_TIP_VIEW  = 2;
    /**
     * Delay before the offline fallback shows the prompt on the first counted view. A prompt shown
     * sooner cancels it through startNotificationView.
     */
    private static final long DELAY_TIME_NO_NET  = 3000;
    /**
     * With Integer.MAX_VALUE, isNeedShowMsgNoticeTip turns false only once the stored close count
     * reaches that value.
     */
    private static final int CLICK_CLOSE_LIMIT = Integer.MAX_VALUE;

    public static final String TAG    = "NoticePermanentControlTAG";

    /**
     * Bit set of NOTICE_SCENE_* flags, restored from storage on init and replaced by
     * configSceneConfig.
     */
    private int sceneSwitch = 0;

    /**
     * Guards setPermanentEnabled(int) against a second call while one is running.
     */
    private volatile boolean isOperation;

    /**
     * Views counted today. When dayPV reaches dayPVLimit the prompt is shown; the limit is 5 until
     * a stored or server value replaces it.
     */
    private volatile int dayPV = 0;
    private volatile int dayPVLimit = 5;
    /**
     * While true, processPV never prompts. It is set from the server, local storage or the user's
     * switch.
     */
    private volatile boolean isPermanent = false;

    /**
     * Each flag is set when the server's view-count config or the user push settings arrive.
     * configPermanentSwitch resets the switch only when both are true, unless forced.
     */
    private volatile boolean syncServerCommonConfig = false;
    private volatile boolean syncServerUserConfig   = false;

    /**
     * Set at the end of the background load in initConfig; statisticsDayPV ignores views until
     * then.
     */
    private volatile boolean isInit;

    /**
     * 上次请求时间，非强制时2分钟内不会再请求
     */
    private volatile Long lastTimeRequest = 0L;

    private Context context;
    private List<String> introducers;
    private List<Integer> avatars;

    /**
     * Bound to the main looper, so the delayed offline check and the NoticeMessage post run on the
     * UI thread whichever executor thread sent them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_TIP_VIEW:
                    checkViewWhenNoNet();
                    break;
                case MSG_COMPLETE:
                    processMessage((NoticeMessage) msg.obj);
                    break;
            }
        }
    };

    /**
     * EventBus payload holding avatar ids, one prompt text and a type. configIntroducer sends type
     * 1; configSingleIntroducer sends type 2 with null avatars.
     */
    class NoticeMessage {
        public List<Integer> avatarIds;
        public String introducer;
        public int type;

        public NoticeMessage(List<Integer> avatarIds, String introducer, int type) {
            this.avatarIds = avatarIds;
            this.introducer = introducer;
            this.type = type;
        }
    }

    // 判断时间 和 浏览次数
    private static int appearLimit = 3;

    /**
     * Runs from the delayed MSG_CHECK_TIP_VIEW. It shows the prompt and records the showing, like
     * the other prompt paths in processPV.
     */
    private void checkViewWhenNoNet() {
        startNotificationView();
        setAppearTime();
        log(TAG, "startNotification dayPV:" + dayPV);
    }

    private void configAvatars() {
        if (avatars == null) {
            avatars = new ArrayList<>();
        }
        // Gives randomAvatars nine drawables to draw its three distinct picks from.
        avatars.add(R.drawable.header_thumb_popular_item_01);
        avatars.add(R.drawable.header_thumb_popular_item_02);
        avatars.add(R.drawable.header_thumb_popular_item_03);
        avatars.add(R.drawable.header_thumb_popular_item_04);
        avatars.add(R.drawable.header_thumb_popular_item_05);
        avatars.add(R.drawable.header_thumb_popular_item_06);
        avatars.add(R.drawable.header_thumb_popular_item_07);
        avatars.add(R.drawable.header_thumb_popular_item_08);
        avatars.add(R.drawable.header_thumb_popular_item_09);
        log(TAG, "configAvatars");
    }

    private void configIntroducers() {
        if (introducers == null) {
            introducers = new ArrayList<>();
        }
        // Needs context, which initConfig sets before submitting this work.
        introducers.add(context.getString(R.string.notice_permanent_tips_1));
        introducers.add(context.getString(R.string.notice_permanent_tips_3));
        introducers.add(context.getString(R.string.notice_permanent_tips_2));
    }

    /**
     * Private; instances come only from getInstance, which loads configuration on first use.
     */
    private NoticePermanentControl() {
        initConfig();
    }

    private void configPV() {
        // The stored display-count limit becomes the static appearLimit, falling back to 3 when
        // unset or non-positive. Today's stored view count is then loaded.
        appearLimit = NotificationPrefs.instance.getPopularDisplayCount();
        if (appearLimit <= 0) {
            appearLimit = 3; //default 3
        }
        dayPV = getDayPV();
    }

    // 非强制同步服务端用户常驻状态
    private void configPermanent() {
        syncUserPermanentState(false);
    }

    /**
     * 关闭短视频常驻
     * 变更短视频常驻状态
     * 更改短视频常驻容器
     */
    private void configPermanentSwitch(boolean force) {
        log(TAG, "configPermanentSwitch");
        // Resets only once both server configs have arrived. A forced sync resets regardless and
        // also posts SortState(true, 3).
        if (syncServerCommonConfig && syncServerUserConfig) {
            resetPermanentSwitch();
        } else if (force) {
            resetPermanentSwitch();
            EventBus.getDefault().post(
                    new SortState(true, 3));
        }else {
            log(TAG, "sync return syncServerCommonConfig:" + syncServerCommonConfig + ",syncServerUserConfig" + syncServerUserConfig);
        }
    }

    private void configServerPermanent() {
        String configValue = AccountManager.getInstance().getPermanentConfig();
        if (!TextUtils.isEmpty(configValue)) {
            // Reads the JSON written by configPermanent(int), of which only viewCount is used.
            // With nothing stored, dayPVLimit keeps its current value.
            dayPVLimit = GsonUtils.fromJson(configValue, PermanentConfig.class).viewCount;
        }
        log(TAG, "configServerPermanent ：" + configValue);
    }

    private void fetchImei() {
        StringBuilder strBuilder = new StringBuilder();
        // Bits 1, 2 and 4 each become one character, in that order. sceneSwitch 5 gives "101" and
        // 0 gives "000".
        if ((sceneSwitch & 1) == 1) {
            strBuilder.append("1");
        } else {
            strBuilder.append("0");
        }
        if ((sceneSwitch & 2) == 2) {
            strBuilder.append("1");
        } else {
            strBuilder.append("0");
        }
        if ((sceneSwitch & 4) == 4) {
            strBuilder.append("1");
        } else {
            strBuilder.append("0");
        }
        VshowApplication.osInfo.setPopularHideAB(strBuilder.toString());
    }

    private int getDayPV() {
        // JSON of a DayPVEntity, saved by processPV.
        String browseVideo = AccountManager.getInstance().getDayBrowseVideo();
        if (TextUtils.isEmpty(browseVideo)) {
            return 0;
        }
        DayPVEntity entity = GsonUtils.fromJson(browseVideo, DayPVEntity.class);
        // A count saved on an earlier day is discarded, so counting restarts each day. A count
        // from today is added to the in-memory dayPV.
        if (TimeUtils.isToday(entity.date)) {
            return dayPV + entity.number;
        } else {
            return 0;
        }
    }

    public static NoticePermanentControl getInstance() {
        if (mInstance == null) { //when mInstance=null,may have multiple threads create NoticePermanentControl instance
            synchronized (NoticePermanentControl.class) { //only when mInstance=null,getSingleInstance has block other threads
                if (mInstance == null) {
                    mInstance = new NoticePermanentControl();
                }
            }
        }
        return mInstance;
    }

    private void initConfig() {
        context = BaseApp.getInstance();
        // Registering makes onEventMainThread(MuteFlag) receive events; release undoes it.
        EventBus.getDefault().register(this);
        // Loading runs off the caller's thread. isInit is set last, so statisticsDayPV waits until
        // limits, texts, avatars and the view count are in place.
        submitAsynchrony(() -> {
            //restore local data cache
            restore();
            //config server short video permanent
            configServerPermanent();
            //config introducer
            configIntroducers();
            configAvatars();
            configPV();
            isInit = true; // sync end
        });
    }

    /**
     * 获取距离上次出现间隔时间
     * 获取常驻上限设置值
     * 判断是否满足指定次数
     */
    private boolean isTimeAndCountMatched() {
        NotificationPrefs prefs = NotificationPrefs.instance;
        long popShowTime = prefs.getPopularPermanentNoticeShowTime();
        long interval = prefs.getPopularDisplayInterval();
        if (interval <= 0) {
            interval = 30;// default 30 days
        }

        //记录开始时间，每隔一个prefer间隔
        long now = System.currentTimeMillis();
        int limit = prefs.getPopularDisplayCount();
        if (limit <= 0) {
            limit = appearLimit;
        }

        // A stored count of 0 or less falls back to appearLimit, which configPV defaults to 3.
        // interval is in days and is long, so 30 days becomes
        // 2,592,000,000 ms without int overflow.
        return prefs.getPopularDisplayTimes() < limit &&
                now - popShowTime >= (interval * 24 * 60 * 60 * 1000);
    }

    /**
     * 条件判断常驻开启
     * 时间和次数控制 && 判断引导是否在显示
     */
    private void processPV() {
        //close local function return
        if (isPermanent) {
            log(TAG, "isPermanent is true");
            return;
        }
        // This gate runs on the calling thread before the count is raised, so views blocked here
        // are not counted at all.
        if (!isTimeAndCountMatched()) {
            return;
        }
        //when nearby guide showing return
        if (TabHomeManager.getInstance().isNearbyGuideShowing()) {
            log(TAG, "startNotification isShowing:" + true);
            return;
        }
        // Counting, the prompt decision and saving the count all run on the executor.
        submitAsynchrony(() -> {
            dayPV = dayPV + 1;
            // With the default limit of 5, the fifth counted view today shows the prompt. Later
            // views are then held back by the interval gate, because setAppearTime stamps the
            // showing time.
            if (dayPV >= dayPVLimit) {
                if (LocationManager.getInstance().isGuideShowing()) {
                    log(TAG, "startNotification isShowing:" + true);
                    // Returning here also skips saving the count below.
                    return;
                }
                startNotificationView();
                setAppearTime();
                log(TAG, "startNotification dayPV:" + dayPV);
            } else if (!AndroidUtils.isNetworkAvailable()) {
                // when second pv onResume, nearby guide view dismiss ,make  pop view,  pop view must be  top level
                if (dayPV == 1) {
                    handler.sendEmptyMessageDelayed(MSG_CHECK_TIP_VIEW, DELAY_TIME_NO_NET);
                } else if (dayPV == 2) {
                    if (LocationManager.getInstance().isGuideShowing()) {
                        log(TAG, "startNotification isShowing:" + true);
                        return;
                    }
                    startNotificationView();
                    setAppearTime();
                    log(TAG, "startNotification dayPV:" + dayPV);
                }
            }
            // Saved with the current time, which getDayPV uses to tell whether the count belongs
            // to today.
            DayPVEntity entity = new DayPVEntity(System.currentTimeMillis(), dayPV);
            AccountManager.getInstance().setDayBrowseVideo(GsonUtils.toJson(entity));
            log(TAG, "setDayVideoPV dayPV:" + dayPV);
        });
    }

    private List<Integer> randomAvatars() {
        List<Integer> avatarIds = new ArrayList<>();
        if (avatars == null || avatars.isEmpty()) {
            return avatarIds;
        }
        boolean isComplete = true;
        int total = avatars.size();

        // Draws random indices and keeps only new ids; the loop ends only once three distinct ids
        // have been collected.
        while (isComplete) {
            Integer index = randomIndex(0, total);
            if (!avatarIds.contains(avatars.get(index))) {
                avatarIds.add(avatars.get(index));
            }
            if (avatarIds.size() >= 3) {
                isComplete = false;
            }
        }
        return avatarIds;
    }

    private int randomIndex(int start, int end) {
        // Both callers pass start 0, so the modulo divisor is end + 1 and leaves nextInt(end)
        // unchanged. A total of 9 gives an index from 0 to 8, and the callers' empty checks keep
        // end above 0.
        return new Random().nextInt(end) % (end - start + 1) + start;
    }

    private String randomIntroducer(List<String> introducers) {
        String words = "";
        // A null or empty list gives an empty string.
        if (introducers != null && !introducers.isEmpty()) {
            int total = introducers.size();
            Integer index = randomIndex(0, total);

            words = introducers.get(index);
        }
        return words;
    }

    private void restore() {
        // Keeps the current sceneSwitch (0 at init) when nothing is stored.
        sceneSwitch = AccountManager.getInstance().getInt(KEY_SCENE_SWITCH, sceneSwitch);
        fetchImei();
    }

    private void setAppearTime() {
        NotificationPrefs prefs = NotificationPrefs.instance;
        // These two values feed isTimeAndCountMatched: the count is checked against the limit and
        // the time against the day interval.
        prefs.setPopularDisplayTimes(prefs.getPopularDisplayTimes() + 1);
        prefs.setPopularPermanentNoticeShowTime(System.currentTimeMillis());
    }

    /**
     * 常驻通道是否启用
     * 表示短视频通道信息变更
     */
    private void setNoticeServePush(NoticeInfo.NoticeType type, boolean enable) {
        // Records the channel state locally, then sends the push settings to the server.
        NoticesManager.getInstance().setServePush2(type, enable);
        SyncManager.getInstance().updatePushSettingsSilently();
        log(TAG, "setNoticeServePush NoticeType:" + type.getValue() + "state:" + (enable ? "true" : "false"));
    }

    private void startNotificationView() {
        log(TAG, "startNotificationView");
        // Cancels a pending offline check so one view cannot show the prompt twice.
        handler.removeMessages(MSG_CHECK_TIP_VIEW);
        EventBus.getDefault().post(
                new SortState(true, 1));
    }

    /**
     * pull sync local permanent State
     */
    private void syncLocalPermanentState() {
        // Fallback used when the server gives no usable data or fails.
        isPermanent = AccountManager.getInstance().isPermanentAllowed();
        log(TAG, "syncLocalPermanentState isPermanent： " + (isPermanent ? "true" : "false"));
    }

    /**
     * sync server user state
     */
    private void syncUserPermanentState(boolean force) {
        //avoid same request interval min < 2
        if (!force && lastTimeRequest != 0 && System.currentTimeMillis() - lastTimeRequest < 2 * 60 * 1000) {
            RequestManager.Companion.getInstance().trace("syncUserPermanentState", "intercept");
            return;
        }
        // Stamped before the request, so non-forced calls within the next two minutes are dropped
        // even while it is pending.
        lastTimeRequest = System.currentTimeMillis();
        RequestManager.Companion.getInstance().trace("syncUserPermanentState", "request");
        // Both the success and error callbacks move to the executor and mark the user config as
        // received, so configPermanentSwitch may reset the switch either way.
        SyncManager.getInstance().fetchNoticePushSettings(response -> submitAsynchrony(() -> {
            RequestManager.Companion.getInstance().markPermanentComplete();
            syncServerUserConfig = true;
            log(TAG, "syncUserPermanentState  onDone");
            if (response != null) {
                List<NoticeFcmConfig> configs = response.getData();
                if (configs != null) {
                    for (NoticeFcmConfig config : configs) {
                        NoticesManager.getInstance().setServePush2(config.getType(), config.getStatus());
                        // Every entry updates its channel in NoticesManager, but only the
                        // PERMANENT entry changes isPermanent and its stored flag.
                        if (config.getType() == NoticeInfo.NoticeType.PERMANENT) {
                            isPermanent = config.getStatus();
                            AccountManager.getInstance().setPermanentPushEnabled(isPermanent);
                        }
                    }
                    configPermanentSwitch(force);
                } else {
                    log(TAG, "syncUserPermanentState onDone is configs null + is isConfigPermanent:" + CommonUtils.isConfigPermanent());
                    // With no config list, isPermanent becomes true when
                    // CommonUtils.isConfigPermanent() is false, which blocks prompts. Otherwise
                    // the stored value is used.
                    if (!CommonUtils.isConfigPermanent()) {
                        isPermanent = true;
                        log(TAG, "syncUserPermanentState onDone is configs null + set Permanent:");
                        configPermanentSwitch(force);
                    } else {
                        syncLocalPermanentState();
                        configPermanentSwitch(force);
                    }
                }
            } else {
                log(TAG, "syncUserPermanentState onDone is data null");
                syncLocalPermanentState();
                configPermanentSwitch(force);
            }
        }), (errorCode, errorMsg) -> submitAsynchrony(() -> {
            syncServerUserConfig = true;
            log(TAG, "syncUserPermanentState  onError");
            syncLocalPermanentState();
            configPermanentSwitch(force);
        }));
    }

    /**
     * Updates the field, the stored flag and the push provider together; the server-side channel
     * is updated separately by setNoticeServePush.
     */
    private void updatePermanentEnabled(boolean enabled) {
        isPermanent = enabled;
        AccountManager.getInstance().setPermanentPushEnabled(isPermanent);
        SyncManager.getInstance().updatePushProvider(isPermanent);
    }

    public void configIntroducer() {
        log(TAG, "configIntroducer random");
        submitAsynchrony(() -> {
            List<Integer> avatarIds = randomAvatars();
            String introducer = randomIntroducer(introducers);
            // Sent to the main-looper handler, where processMessage posts the NoticeMessage on
            // EventBus.
            Message msg = handler.obtainMessage();
            msg.what = MSG_COMPLETE;
            msg.obj = new NoticeMessage(avatarIds, introducer, 1);
            handler.sendMessage(msg);
        });
    }

    public void configSceneConfig(int sceneConfig) {
        sceneSwitch = sceneConfig;
        // When CommonUtils.isConfigPermanent() is false, every scene bit is cleared before the
        // string is rebuilt and saved.
        if (!CommonUtils.isConfigPermanent()) {
            sceneSwitch = 0;
        }
        fetchImei();
        save();
    }

    public void configSingleIntroducer() {
        log(TAG, "configSingleIntroducer");
        submitAsynchrony(() -> {
            List<String> introducers = new ArrayList<>();
            introducers.add(context.getString(R.string.notice_permanent_tips_3));
            introducers.add(context.getString(R.string.notice_permanent_tips_0));
            String introducer = randomIntroducer(introducers);
            Message msg = handler.obtainMessage();
            msg.what = MSG_COMPLETE;
            msg.obj = new NoticeMessage(null, introducer, 2);
            handler.sendMessage(msg);
        });
    }

    public boolean isPermanent() {
        // Both branches return the same field, so the result does not depend on isInit.
        if (isInit) {
            return isPermanent;
        }
        return isPermanent;
    }

    /**
     * greenrobot EventBus calls this on the main thread for each posted MuteFlag; a muted flag
     * triggers a forced resync.
     */
    public void onEventMainThread(MuteFlag flag) {
        if (flag != null && flag.isMuted()) {
            restSync();
        }
    }

    /**
     * After this, the next getInstance call builds and registers a new instance. This instance is
     * left without avatars or prompt texts.
     */
    public void release() {
        if (introducers != null) {
            introducers.clear();
        }
        if (avatars != null) {
            avatars.clear();
        }
        mInstance = null;
        EventBus.getDefault().unregister(this);
        log(TAG, "release");
    }

    public void saveClickCloseTime() {
        // Stamps the close time and raises the stored close count by one; isNeedShowMsgNoticeTip
        // reads that count.
        AccountManager.getInstance().putLong(KEY_CLICK_NOTICE_MSG_CLOSE_TIME, System.currentTimeMillis());

        int clickCount = getClickCloseCount();
        AccountManager.getInstance().putInt(KEY_CLICK_NOTICE_MSG_CLOSE_COUNT, clickCount + 1);
    }

    public void saveClickNoticeCount() {
        // Raises the stored click count by one; getClickNoticeCount reads it back.
        int closeCount = getClickNoticeCount();
        closeCount++;
        AccountManager.getInstance().putInt(KEY_CLICK_NOTICE_MSG_COUNT, closeCount);
    }

    /**
     * 常驻是否启用，跟随开启和关闭按钮
     */
    public void setPermanentEnabled(int action) {
        log(TAG, "setPermanentEnabled action" + action);
        // Drops a call made while another is still running.
        if (isOperation) {
            return;
        }
        isOperation = true;
        // Always enables. action only goes into the SortState event and the report.
        updatePermanentEnabled(true);
        // 同步常驻通道开关
        setNoticeServePush(NoticeInfo.NoticeType.PERMANENT, isPermanent);
        EventBus.getDefault().post(
                new SortState(false, action));
        //show view
        NoticePermanentStarter.startNoticePermanent(VshowApplication.getInstance());
        //statistics
        statisticsEvent(action, true);
        isOperation = false;
    }

    /**
     * 内容详情页播放监听，浮窗显示
     */
    public void statisticsDayPV() {
        try {
            if (!isInit) {
                return;
            }
            processPV();
        } catch (Exception e) {
            log(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 配置短视频常驻的浏览次数上限，并保存到本地
     */
    public void configPermanent(int viewCount) {
        // Marks the server view-count config as received. The switch reset below happens only if
        // the user settings have also arrived.
        syncServerCommonConfig = true;
        dayPVLimit = viewCount;
        AccountManager.getInstance().setPermanentConfig(GsonUtils.toJson(new PermanentConfig(dayPVLimit)));
        log(TAG, "configPermanent ,dayPVLimit:" + dayPVLimit);
        configPermanentSwitch(false);
    }

    /**
     * 通过服务器下发确定是否开启短视频常驻功能
     */
    public void checkPermanentState() {
        // Non-forced, so it is dropped if a request was made within the last two minutes.
        configPermanent();
    }

    /**
     * JSON shape stored as the permanent config.
     */
    static class PermanentConfig implements Serializable {
        public int viewCount;

        public PermanentConfig(int viewCount) {
            this.viewCount = viewCount;
        }
    }

    /**
     * JSON shape for today's view count; date is the save time in milliseconds.
     */
    class DayPVEntity implements Serializable {
        public long date;
        public int number;

        public DayPVEntity(long date, int number) {
            this.date = date;
            this.number = number;
        }
    }

    /**
     * 常驻设置变更，通知栏刷新
     */
    public void setPermanentEnabled(boolean enabled) {
        // SortState carries the inverse of enabled with code 3, the same code the forced sync
        // posts.
        updatePermanentEnabled(enabled);
        EventBus.getDefault().post(
                new SortState(!enabled, 3));
        //统计
        statisticsEvent(3, enabled);
    }

    private int getClickCloseCount() {
        return AccountManager.getInstance().getInt(KEY_CLICK_NOTICE_MSG_CLOSE_COUNT, 0);
    }

    private long getClickCloseTime() {
        return AccountManager.getInstance().getLong(KEY_CLICK_NOTICE_MSG_CLOSE_TIME, 0);
    }

    private void log(String tag , String msg) {
        Logger2.instance.log(tag, msg);
    }

    /**
     * 接受通知，刷新浮窗，不直接显示
     */
    private void processMessage(NoticeMessage msg) {
        if (msg == null) {
            return;
        }
        EventBus.getDefault().post(msg);
    }

    /**
     * 重置短视频常驻状态
     */
    private void resetPermanentSwitch() {
        PushCommonProviderManager.INSTANCE.switchPermanentConfig();
    }

    private void restSync() {
        // Re-reads the stored view-count limit, then forces a user-state sync that ignores the
        // two-minute throttle.
        submitAsynchrony(() -> {
            configServerPermanent();
            syncUserPermanentState(true);
            log(TAG, "restSync");
        });
    }

    private void save() {
        AccountManager.getInstance().putInt(KEY_SCENE_SWITCH, sceneSwitch);
    }

    public static void statisticsEvent(int action, boolean state) {
        NoticePermanentStarter.reportItemEvent(action, state);
    }

    private void submitAsynchrony(Runnable runnable) {
        // The returned Future is dropped, so an exception thrown inside a runnable does not reach
        // the caller.
        AppExecutors.getInstance().getFixedExecutor().submit(runnable);
    }

    public static void sessionStart() {

    }

    public static void sessionEnd() {
    }

    /**
     * 常驻是否已开启
     */
    public boolean isPermanentEnabled() {
        // The double negation makes this equal to isPermanent.
        return !isStartPermanentGuide();
    }

    /**
     * 获取首页常驻标题点击显示的引导页状态
     *
     * @return 返回取反的常驻状态
     */
    public boolean isStartPermanentGuide() {
        return !isPermanent;
    }

    /**
     * 获取点击次数
     */
    public int getClickNoticeCount() {
        int closeCount = AccountManager.getInstance().getInt(KEY_CLICK_NOTICE_MSG_COUNT, 0);
        return closeCount;
    }

    /**
     * 是否需要显示短视频通知栏的提示
     *
     * @return 关闭次数未达上限时返回 true
     */
    public boolean isNeedShowMsgNoticeTip() {
        if (getClickCloseCount() >= CLICK_CLOSE_LIMIT) {
            return false;
        }
        return true;
    }

    public boolean isSceneConfigEnabled(int setting) {
        // Every bit in setting must be set. With sceneSwitch 5 ("101"), NOTICE_SCENE_LOGIN (4)
        // gives true and NOTICE_SCENE_VERSION (2) gives false.
        return (sceneSwitch & setting) == setting;
    }
}
