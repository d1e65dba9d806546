/*
 * Provides the app's typed settings layer: one lazily created object that wraps the base AppPrefs
 * store and several Android SharedPreferences files. Flags, counters and timestamps go through
 * getBoolean, getLong and the put methods on the "vshow" file, strings and some ints go through
 * the inherited getVshowString and getVshowInt, event and day-scoped counters go through the
 * adjustPrefs file, and grouped values go through named files via getStringPreference. Some
 * setters also push the new value to other components, such as the notice sync, the chat manager,
 * the process source manager or the permanent push store. The user id and the version codes are
 * cached in fields and loaded from storage on first read, and a change of user id starts a
 * background notice resync. The later part of the class holds alternate names that forward to the
 * methods earlier in the class.
 */
package com.talriza.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tn.module.push.cornerbadge.CornerBadgeHelper;
import com.tn.module.push.permanent.PermanentMmkv;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.NoticeStatus;
import com.talriza.chat.data.bean.FreeHostName;
import com.talriza.chat.data.bean.NoticeInfo.NoticeType;
import com.talriza.chat.source.ProcessSourceManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import app.util2.AppPrefs;
import executor.AppExecutors;
import app.res5.ImChatManager;
import json.JsonUtils;
import app.data.KvStoreHolder;
import login.LoginLauncher;
import app.privacy.PermitManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Reuses the static instance slot inherited from AppPrefs as its singleton, so getInstance and the
 * base class share one object.
 */
public class AppPreferences extends AppPrefs {

    /**
     * Protected so that instances are made through getInstance. context and adjustPrefs are
     * inherited fields that are set here, before any getter that reads them can run. adjustPrefs
     * is the private "COUNTLY_STORE" file, which holds the event counters and the day-scoped
     * corner and exit state further down.
     */
    protected AppPreferences() {
        context = VshowApplication.getAppContext();
        adjustPrefs = context.getSharedPreferences("COUNTLY_STORE", Context.MODE_PRIVATE);
    }

    /**
     * TextUtils.equals treats two nulls as equal and a null as different from any string. Only a
     * real change submits the resync, and it runs on the shared executor, so the caller returns
     * without waiting for it.
     */
    private void syncIfChanged(String oldValue, String newValue) {
        if (!TextUtils.equals(oldValue, newValue)) {
            AppExecutors.getInstance().getExecutor().submit(() -> syncNotices());
        }
    }


    /**
     * Static and parameterless so that the executor task in syncIfChanged can call it without
     * holding the arguments. It resets the sync state and then syncs again.
     */
    private static void syncNotices() {
        SyncManager.getInstance().resetAndSync();
    }

    /**
     * Creates the object on the first call and stores it in AppPrefs.instance. Later calls return
     * that same object. The cast assumes that the shared field holds an AppPreferences, which is
     * true whenever this method made it.
     */
    public static AppPreferences getInstance() {
        if (AppPrefs.instance == null) {
            AppPrefs.instance = new AppPreferences();
        }
        return (AppPreferences) AppPrefs.instance;
    }

    public String getString(String key, String defaultValue) {
        return getVshowString(key, defaultValue);
    }

    public void putString(String key, String value) {
        putVshowString(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return getVshowInt(key, defaultValue);
    }

    public String getToken() {
        return getLoginToken();
    }

    public void setToken(String token) {
        setLoginToken(token);
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /** The offset between the server clock and this device's clock, in ms. */
    public long getServerTimeOffset() {
        // Returns the value kept by the base class through setAdjustTimeDiff, which setTimeDiff
        // writes. getTimeOffset below returns exactly the same value.
        return getAdjustTimeDiff();
    }

    public long getTimeOffset() {
        return getAdjustTimeDiff();
    }

    /** True until the first launch has been reported (clearFirstLaunch). */
    public boolean isFirstLaunch() {
        // Reads the "vshow" file. The default is true, so a fresh install counts as a first launch
        // until clearFirstLaunch writes false. needShowSwipeGuide depends on this flag.
        return getBoolean("key_first_launch", true);
    }

    public void clearFirstLaunch() {
        putBoolean("key_first_launch", false);
    }

    public SharedPreferences getPrefs(String name) {
        return getPreferences(name);
    }

    public SharedPreferences getSharedPreferences(String name) {
        return getPreferences(name);
    }

    /**
     * Cache of the stored user id. The empty string means "not loaded yet", so getUserId re-reads
     * storage whenever the cached id is empty.
     */
    private String userId = "";
    public void setUserId(String userId) {
        // Both calls must see the old id. getUserId returns the cached or stored value only until
        // the field and the storage are overwritten two lines later. For example, going from "42"
        // to "" sets loginStateChanged and submits a resync. Setting "42" again over "42" does
        // neither.
        loginStateChanged |= !TextUtils.equals(getUserId(), userId);
        syncIfChanged(getUserId(), userId);
        putVshowString("myuserid", userId);
        this.userId = userId;
        // After storing, the new id is pushed into the OS info JSON text and into KvStoreHolder,
        // so those copies follow every change, including a clear to "".
        VshowApplication.osInfo.updateJsonText();
        KvStoreHolder.INSTANCE.setMyUserId(userId);
    }

    public String getUserId() {
        // Lazy load: the first call reads "myuserid" through getVshowString. It seeds
        // KvStoreHolder only when that holder has no id yet, so an id already set there is not
        // overwritten by this read.
        if (TextUtils.isEmpty(userId)) {
            userId = getVshowString("myuserid", "");
            KvStoreHolder store = KvStoreHolder.INSTANCE;
            if (TextUtils.isEmpty(store.getMyUserId())) {
                store.setMyUserId(userId);
            }
        }
        return userId;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isDisabled() {
        return false;
    }

    /**
     * Running foreground total in memory. The value -1 means "just reset". getForegroundTime
     * treats 0 or less as "not cached" and falls back to the adjustPrefs copy.
     */
    private long foregroundTime = 0;
    /**
     * Synchronized together with getForegroundTime, so the read-modify-write of the field and its
     * mirror under EVENTS_FOREGROUD_TIME cannot interleave. Trace: starting at 0, calls with 500
     * and then 300 store 500 and then 800. A call with -1 stores -1. The next call, whatever its
     * time, only restores 0 and drops that time, so 200 then 100 after a reset leaves 100.
     */
    public synchronized void updateForegroundTime(long time) {
        // -1 marks the foreground time as reset
        if (time == -1l) {
            adjustPrefs.edit().putLong("EVENTS_FOREGROUD_TIME", -1).apply();
            foregroundTime = -1;
        } else if (foregroundTime == -1) {
            foregroundTime = 0l;
            adjustPrefs.edit().putLong("EVENTS_FOREGROUD_TIME", foregroundTime).apply();
        } else {
            foregroundTime += time;
            adjustPrefs.edit().putLong("EVENTS_FOREGROUD_TIME", foregroundTime).apply();
        }
    }

    public synchronized long getForegroundTime() {
        // A positive cached total is returned directly. Otherwise the field is set to 0 and the
        // stored value is returned. Right after a reset this returns the stored -1, and later
        // updates count up from 0.
        if (foregroundTime > 0) {
            return foregroundTime;
        }

        foregroundTime = 0l;
        return adjustPrefs.getLong("EVENTS_FOREGROUD_TIME", 0);
    }

    @Override
    public String getVshowString(String key, String defaultValue) {
        // Every read of the key "music_download", including the one in getMusicDownload, is routed
        // to the separate "music_download_sp" file. All other keys go to the base store.
        if ("music_download".equals(key)) {
            return getMusicDownloadWithMigration(key, defaultValue);
        }
        return super.getVshowString(key, defaultValue);
    }

    @Override
    public void putVshowString(String key, String value) {
        // Writes of "music_download" land only in the "music_download_sp" file. The base store
        // never receives this key through this method.
        if ("music_download".equals(key)) {
            saveMusicDownload(key, value);
            return;
        }
        super.putVshowString(key, value);
    }

    // Reads from the dedicated music download file, moving an old entry out of the common preferences on first read
    private String getMusicDownloadWithMigration(String key, String defaultValue) {
        String value = getStringPreference("music_download_sp", key, defaultValue);
        // If the dedicated file has nothing, the value is taken from the base store and copied
        // over, and the key is removed from the "vshow" file. When neither place holds a value,
        // the default is written into the dedicated file again on every such read.
        if (TextUtils.isEmpty(value)) {
            value = super.getVshowString(key, defaultValue);
            saveMusicDownload(key, value);
            removeKey(key);
        }
        return value;
    }

    /**
     * Calls super.putStringPreference directly. The value then goes to the named file and does not
     * come back through the putVshowString override.
     */
    private void saveMusicDownload(String key, String value) {
        super.putStringPreference("music_download_sp", key, value);
    }

    /**
     * The stored value is a JSON object mapping a music id to a string. An empty id gives "". An
     * id missing from the object gives null, so callers must handle both.
     */
    public String getMusicDownload(String musicId) {
        if (TextUtils.isEmpty(musicId)) {
            return "";
        }
        Map<String, String> downloads = new HashMap<>();
        String json = getVshowString("music_download", "");
        if (json != null && !json.isEmpty()) {
            // The whole JSON object is parsed on every lookup. A stored value that is not a JSON
            // object makes getAsJsonObject throw, and a non-primitive value makes getAsString
            // throw.
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(json).getAsJsonObject().entrySet()) {
                downloads.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return downloads.get(musicId);
    }

    // Returns true if the music was already liked, otherwise records it and returns false
    public boolean addLikedMusic(String musicId) {
        // The liked ids are kept as a JSON map from each id to itself, which works as a set. The
        // whole map is read, checked, extended and written back on each call. For example, with
        // {"a":"a"} stored, adding "b" stores {"a":"a","b":"b"} and returns false, and adding "a"
        // again returns true without writing.
        String json = getVshowString("like_music_id", "");
        Map<String, String> likedMusic;
        if (TextUtils.isEmpty(json)) {
            likedMusic = new HashMap<>();
        } else {
            likedMusic = JsonUtils.toMap(json, String.class, String.class);
        }
        if (likedMusic.containsKey(musicId)) {
            return true;
        }
        likedMusic.put(musicId, musicId);
        putVshowString("like_music_id", JsonUtils.toJson(likedMusic));
        return false;
    }

    /**
     * Reads the private "vshow" file. The file is looked up on each call rather than held in a
     * field, and getLong and the put methods below use the same file.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp;
        sp = context.getSharedPreferences("vshow", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences sp;
        sp = context.getSharedPreferences("vshow", Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    /**
     * Boxed cache with -1 meaning "not loaded". Because getLong defaults to -1, a code that was
     * never stored keeps the field at -1, and the getter reads storage again on each call.
     */
    private Long curVersionCode = -1l;

    public Long getCurVersionCode() {
        // Any value of 0 or more counts as cached. Storing a negative code through
        // setCurVersionCode leaves the cache looking unloaded.
        if (curVersionCode >= 0) {
            return curVersionCode;
        }
        curVersionCode = getLong("key_cur_version_code", -1);
        return curVersionCode;
    }

    public void setCurVersionCode(long curVersionCode) {
        // The cache is updated before the write, so a later get returns the new code even before
        // apply has reached the disk.
        this.curVersionCode = curVersionCode;
        putLong("key_cur_version_code", curVersionCode);
    }

    private Long lastVersionCode = -1l;

    /**
     * Same lazy cache as getCurVersionCode, with its own key, "key_last_version_code". The -1
     * default again means "nothing stored".
     */
    public Long getLastVersionCode() {
        if (lastVersionCode >= 0) {
            return lastVersionCode;
        }
        lastVersionCode = getLong("key_last_version_code", -1);
        return lastVersionCode;
    }

    public void setLastVersionCode(long lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
        putLong("key_last_version_code", lastVersionCode);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * getBoolean right after this call already sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        Editor editor = context.getSharedPreferences("vshow", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        Editor editor = context.getSharedPreferences("vshow", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        Editor editor = context.getSharedPreferences("vshow", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Drops the sign-in report marker. The login view models call it when they do not report the
     * sign-in themselves; nothing in the tree writes or reads the key otherwise.
     */
    public void resetSignReport() {
        removeKey("sign_report");
    }

    /**
     * Checks contains first, so removing an absent key opens no editor. It acts on the "vshow"
     * file only, not on adjustPrefs or any named file.
     */
    public void removeKey(String key) {
        SharedPreferences sp = context.getSharedPreferences("vshow", Context.MODE_PRIVATE);
        if (sp.contains(key)) {
            Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public boolean containsKey(String key) {
        SharedPreferences sp = context.getSharedPreferences("vshow", Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * False by default, so a fresh install counts the device as unregistered until
     * setCurDeviceRegistered(true) is called.
     */
    public boolean isCurDeviceRegistered() {
        return getBoolean("cur_device_registered", false);
    }

    public void setCurDeviceRegistered(boolean curDeviceRegistered) {
        putBoolean("cur_device_registered", curDeviceRegistered);
    }

    public String getApkImei() {
        return getVshowString("apkimei", "");

    }

    public String getApkDeviceId() {
        return getVshowString("apkdeviceid", "");

    }

    public String getApkAndroidId() {
        return getVshowString("apkandroidid", "");
    }

    /**
     * Stores the GAID and passes it to ProcessSourceManager in the same call, so both copies
     * change together. getGaid forwards to getApkGaid.
     */
    public void setApkGaid(String value) {
        putVshowString("apkgaid", value);
        ProcessSourceManager.INSTANCE.setUserGaid(value);
    }

    public String getApkGaid() {
        return getVshowString("apkgaid", "");
    }

    public void setApkDeviceId(String value) {
        putVshowString("apkdeviceid", value);
    }

    public void setApkAndroidId(String value) {
        putVshowString("apkandroidid", value);
    }

    public boolean isNotificationMessage() {
        return getBoolean("notificationmessage", true);
    }

    /**
     * The flag is stored first and then handed to ProcessSourceManager. isNotificationMessage
     * defaults to true when nothing was stored.
     */
    public void setNotificationMessageEnabled(boolean notificationMessage) {
        putBoolean("notificationmessage", notificationMessage);

        ProcessSourceManager.INSTANCE.setMessageSetting(notificationMessage);
    }

    public boolean isPermanentAllowed() {
        // Where the permanent-push switch is not supported, this always reports true and the
        // user's stored choice is not consulted. Otherwise the answer comes from PermanentMmkv.
        if (!CommonUtils.isPermanentSwitchSupported()) {
            return true;
        }
        return PermanentMmkv.INSTANCE.getUserPermanentStatus();
    }

    public void setPermanentPushEnabled(boolean isPermanent) {
        // The permit setting is applied first, and then the same choice is recorded in
        // PermanentMmkv, which isPermanentAllowed reads.
        PermitManager.getInstance().setNoticePermanent(VshowApplication.getAppContext(), isPermanent);
        PermanentMmkv.INSTANCE.setUserPermanentStatus(isPermanent);
    }

    public int getNoticeMsgUnreadNum() {
        // Read through getVshowInt, with 600,000 as the default when the key is absent. The setter
        // writes the same key through putInt.
        return getVshowInt("notice_msg_unread_num", 10 * 60 * 1000);
    }

    public void setNoticeMsgUnreadNum(int num) {
        putInt("notice_msg_unread_num", num);
    }

    public boolean isDuetRecordGuideShown() {
        return getBoolean("is_show_duet_record_guide", true);
    }

    public void setDuetRecordGuide(boolean show) {
        putBoolean("is_show_duet_record_guide", show);
    }

    public boolean isRefreshMaskingViewShown() {
        return getBoolean("isshowmaskingrefreshview", true);
    }

    public void hideRefreshMaskingView() {
        putBoolean("isshowmaskingrefreshview", false);
    }

    public String getApkChannel() {
        return getVshowString("apkchannel", "");
    }

    public void setApkChannel(String value) {
        putVshowString("apkchannel", value);
    }

    public int getShootTypeRecord() {
        // The default shoot type is 1 when nothing has been recorded.
        return getVshowInt("KEY_SHOOT_TYPE_RECORD", 1);
    }

    public void setShootTypeRecord(int type) {
        putInt("KEY_SHOOT_TYPE_RECORD", type);
    }

    public boolean isAllowSendMessage() {
        return getBoolean("is_allow_send_message", true);
    }

    public String getReffer() {
        return getVshowString("reffer", "");
    }

    public void setReffer(String reffer) {
        putVshowString("reffer", reffer);
    }

    public void setAllowSendMessage(boolean isAllow) {
        // The flag is stored and then applied to ImChatManager, so turning it off also disables
        // chat there. isAllowSendMessage defaults to true.
        putBoolean("is_allow_send_message", isAllow);

        ImChatManager.INSTANCE.setEnabled(isAllow);
    }

    public boolean isPhotoGuideShown() {
        return getBoolean("is_show_photo_guide", false);
    }

    public void markPhotoGuideShown() {
        putBoolean("is_show_photo_guide", true);
    }

    public boolean isQualityGuideShown() {
        return getBoolean("is_show_quality_guide", false);
    }

    public void markQualityGuideShown() {
        putBoolean("is_show_quality_guide", true);
    }

    public boolean isNoticeGuideShown() {
        return getBoolean("show_notice_guide", false);
    }

    public void markNoticeGuideShown() {
        putBoolean("show_notice_guide", true);
    }

    public boolean isMusicRecordGuideShown() {
        return getBoolean("is_show_music_record_guide", true);
    }

    public void setMusicRecordGuide(boolean show) {
        putBoolean("is_show_music_record_guide", show);
    }

    public boolean isLaunchGrantShown() {
        return getBoolean("isshowlaunchgrant", false);
    }

    public void setLaunchGrantShown(boolean shown) {
        putBoolean("isshowlaunchgrant", shown);
    }

    public boolean isPublishCoverEditGuideShown() {
        return getBoolean("is_show_publish_cover_edit_guide", false);
    }

    public void setPublishCoverEditGuide(boolean show) {
        putBoolean("is_show_publish_cover_edit_guide", show);
    }

    public void setMusicGuide(boolean show) {
        putBoolean("is_show_music_guide", show);
    }

    public void setEditCoverGuideShown(boolean shown) {
        putBoolean("is_show_edit_cover_guide", shown);
    }

    public boolean isViewLoginShown() {
        return getBoolean("isshowviewlogin", false);
    }

    public void markViewLoginShown() {
        putBoolean("isshowviewlogin", true);
    }

    public void markFollowGuide() {
        putBoolean("is_show_follow_guide", true);
    }


    public boolean isStickerNewClicked() {
        return getBoolean("isclickstickernew", false);
    }

    public void markStickerNewClicked() {
        putBoolean("isclickstickernew", true);
    }

    public boolean isSeeProfileGuideShown() {
        return getBoolean("is_show_see_profile_guide", false);
    }

    public void markSeeProfileGuideShown() {
        putBoolean("is_show_see_profile_guide", true);
    }

    public int getMakeupsState() {
        // The makeup state defaults to 2 when it was never saved. The separate on/off flag below,
        // key_makeups_enable, defaults to true.
        return getVshowInt("SAVE_MAKEUPS_STATE", 2);
    }

    public void setMakeupsState(int state) {
        putInt("SAVE_MAKEUPS_STATE", state);
    }

    public boolean isPlayerGuideV26Shown() {
        return getBoolean("is_show_player_guide_v26", false);
    }

    public void setPlayerGuideV26(boolean show) {
        putBoolean("is_show_player_guide_v26", show);
    }
    public void setMakeupsEnabled(boolean isEnable){
        putBoolean("key_makeups_enable", isEnable);
    }
    public boolean isMakeupsEnabled(){
        return getBoolean("key_makeups_enable",true);
    }

    public void setLikeMusicGuide(boolean show) {
        putBoolean("is_show_like_music_guide", show);
    }

    public boolean isLikeMusicGuideShown() {
        return getBoolean("is_show_like_music_guide", true);
    }

    public boolean isActivityRecordGuideShown() {
        return getBoolean("is_show_activity_record_guide", true);
    }

    public void setActivityRecordGuide(boolean show) {
        putBoolean("is_show_activity_record_guide", show);
    }

    public boolean isTipsShoot() {
        return getBoolean("is_tips_shoot", true);
    }

    public void setTipsShoot(boolean show) {
        putBoolean("is_tips_shoot", show);
    }

    public boolean isNoticeInitFlag() {
        return getBoolean("notice_init_flag", true);
    }

    public void setNoticeInitFlag(boolean isNoticeInitFlag) {
        putBoolean("notice_init_flag", isNoticeInitFlag);
    }

    public boolean isNoticeNewsTutorialsRead() {
        return getBoolean("notice_news_turorials_read", false);
    }

    public void setNoticeNewsTutorialsRead(boolean isNoticeNewsTutorialsRead) {
        putBoolean("notice_news_turorials_read", isNoticeNewsTutorialsRead);
    }

    public void saveNoticeSyncStatus(Map<NoticeType, NoticeStatus> noticeStatus) {
        // A null map is stored as "". The serialization runs while holding the map's own monitor,
        // so code that also synchronizes on that map cannot change it in the middle of the
        // conversion.
        String value = "";
        if (noticeStatus != null) {
            synchronized (noticeStatus) {
                value = JsonUtils.toJson(noticeStatus);
            }
        }
        putVshowString("notice_sync_status", value);
    }

    public Map<NoticeType, NoticeStatus> getNoticeSyncStatus() {
        // Reads the JSON written by saveNoticeSyncStatus and turns it back into enum-keyed
        // statuses. getNoticeSyncStatusString below returns the same stored text unparsed.
        String json = getVshowString("notice_sync_status", "");
        return JsonUtils.toMap(json, NoticeType.class, NoticeStatus.class);
    }

    public String getNoticeSyncStatusString() {
        return getVshowString("notice_sync_status", "");
    }

    public String getByKey(String key) {
        return getVshowString(key, "");
    }

    public void saveString(String key, String value) {
        putVshowString(key, value);
    }

    public void setPublishSaveVideoFlag(boolean publishSaveVideoFlag) {
        putBoolean("publish_save_video_flag", publishSaveVideoFlag);
    }

    public boolean isPublishSaveVideo() {
        return getBoolean("publish_save_video_flag", true);
    }

    public void saveLoginType(int type) {
        // LAST_LOGIN_TYPE changes only for a non-negative type that differs from the stored one,
        // while login_type is always written. After clearLoginInfo calls this with -1,
        // getLoginType still returns the last real type, for example 2, while getLoginTypeValue
        // returns -1. ProcessSourceManager receives every type, including -1.
        if (getInstance().getVshowInt("LAST_LOGIN_TYPE", -1) != type && type >= 0) {
            getInstance().putInt("LAST_LOGIN_TYPE", type);

        }

        getInstance().putInt("login_type", type);
        ProcessSourceManager.INSTANCE.setAccountTypeByCode(type);
    }

    public int getLoginType() {
        // Reads the last non-negative login type kept by saveLoginType, or -1 if there never was
        // one.
        return getInstance().getVshowInt("LAST_LOGIN_TYPE", -1);
    }

    public int getLoginTypeValue() {
        return getInstance().getVshowInt("login_type", -1);
    }

    public long getLoginDialogSwitch() {
        // Stored as a long, while the setter takes an int and widens it. The default is 0.
        return getLong("logindialogswitch", 0);
    }

    public void setLoginDialogSwitch(int loginDialogSwitch) {
        putLong("logindialogswitch", loginDialogSwitch);
    }

    public void setPermanentMmkvPlaceholder(String isAbTest) {
        putVshowString("mv_processes_ab", isAbTest);
    }

    public String getMvProcessesAb() {
        // The default group is "B" when nothing has been saved. setPermanentMmkvPlaceholder and
        // setMvProcessesAb both write this key.
        return getVshowString("mv_processes_ab", "B");
    }

    public boolean isShowMvMore() {
        return getBoolean("showmvmore", false);
    }

    public void markMvMore() {
        putBoolean("showmvmore", true);
    }

    public boolean isPasterNew() {
        return getBoolean("ispasternew", false);
    }

    public void setPasterNew(boolean isPasterNew) {
        putBoolean("ispasternew", isPasterNew);
    }

    public void setPasterNewIds(String ids) {
        putVshowString("pasternewids", ids);
    }

    public void setPopularForceAppend(int append) {
        putInt("popular_force_append", append);
    }

    public void setPermanentClearTime(long time) {
        putLong("permanent_clear_time", time);
    }

    public void setCornerTotalCount(int count) {
        // Writes the count into adjustPrefs, but getCornerTotalCount below takes its value from
        // CornerBadgeHelper and does not read this key.
        adjustPrefs.edit().putInt("corner_total_count", count).apply();
    }

    public int getCornerTotalCount() {
        return CornerBadgeHelper.INSTANCE.getCount();
    }

    public void setFaceAttributeSex(int sex) {
        putInt("key_face_attribute_sex", sex);
    }

    public int getFaceAttributeSex() {
        return getVshowInt("key_face_attribute_sex", -1);
    }

    // Reads the value once and clears it
    public int getPopularForceAppend() {
        // Read-then-remove: the first call after setPopularForceAppend(3) returns 3, and the next
        // call returns the default 0. popPopularForceAppend forwards here.
        int append = getVshowInt("popular_force_append", 0);
        removeKey("popular_force_append");
        return append;
    }

    /**
     * Cache of the last scene string written or read. It starts as null, so the first set always
     * writes.
     */
    private String popularSceneStr;

    public boolean setPopularSceneStr(String sceneStr) {
        // Returns false without writing only when the cached string is non-empty and equal to the
        // new one. An empty cache always leads to a write, and so does a different string, and
        // both return true.
        if (!TextUtils.isEmpty(this.popularSceneStr) && this.popularSceneStr.equals(sceneStr)) {
            return false;
        }
        putVshowString("popularscenestr", sceneStr);
        this.popularSceneStr = sceneStr;
        return true;
    }

    public String getPopularSceneStr() {
        // Each get reloads the cache from storage, so a later setPopularSceneStr compares against
        // the stored value.
        this.popularSceneStr = getVshowString("popularscenestr", "");
        return this.popularSceneStr;
    }

    public void setPermanentShowInterval(int time) {
        putInt("permanent_show_interval", time);
    }

    public void setFirebaseToken(String token) {
        putVshowString("firebase_token", token);
    }

    public void setServerFirebaseToken(String token) {
        putVshowString("server_firebase_token", token);
    }

    public static boolean isUserId(String userId) {
        // Compares the current id from getUserId with the argument. A null argument gives false
        // through String.equals.
        return getInstance().getUserId().equals(userId);
    }

    /** The same check as isCurrentUser, under the name other callers use. */
    public static boolean isSelf(AfUserInfo user) {
        return isCurrentUser(user);
    }

    /** Stored under the key isLoggedIn reads. */
    public void setLoginType(int loginType) {
        putInt("login_type", loginType);
    }


    public static boolean isCurrentUser(AfUserInfo userInfo) {
        // A null user is never the current user. Otherwise the comparison uses the user's userid
        // field through isUserId.
        if (userInfo == null) {
            return false;
        }
        return isUserId(userInfo.userid);
    }

    public String getMyUserInfo() {
        return getVshowString("myuserinfo", "");
    }

    public void setMyUserInfo(String myUserInfo) {
        putVshowString("myuserinfo", myUserInfo);
    }

    public Map<String, AfUploadVideoInfo> getVideoUploadList() {
        // Parses the stored JSON into a map from String keys to upload info. clearVideoUploadList
        // writes "" to the same key.
        String json = getVshowString("video_upload_list", "");
        return JsonUtils.toMap(json, String.class, AfUploadVideoInfo.class);
    }

    public int getPreventExitCount(String date) {
        // Keeps one count per date string, and the date must not be null. If the stored date
        // differs, the count is reset to 0 and that 0 is returned. The given date is always
        // stored. Example: with date "A" and count 3 stored, get("B") returns 0 and stores B with
        // 0, and get("A") afterwards would also return 0.
        int count = 0;
        String sharedDate = adjustPrefs.getString("prevent_exit_date", "");
        if (date.equals(sharedDate)) {
            count = adjustPrefs.getInt("prevent_exit_count", 0);
        } else {
            adjustPrefs.edit().putInt("prevent_exit_count", 0).apply();
        }
        adjustPrefs.edit().putString("prevent_exit_date", date).apply();

        return count;
    }


    public void incrementPreventExitCount(String date) {
        // Starts from the stored count only when the date matches, and from 0 otherwise, then adds
        // one and stores the count with the date. Example: with date "B" and count 0 stored,
        // increment("B") stores 1, and increment("C") then stores 1 for C.
        int count = 0;
        String sharedDate = adjustPrefs.getString("prevent_exit_date", "");
        if (date.equals(sharedDate)) {
            count = adjustPrefs.getInt("prevent_exit_count", 0);
        }
        count++;
        adjustPrefs.edit().putInt("prevent_exit_count", count).apply();
        adjustPrefs.edit().putString("prevent_exit_date", date).apply();
    }

    public boolean isCornerReceivedToday(String date) {
        // True only if the stored receive date equals the given date string. No stored date
        // compares as different.
        String sharedDate = adjustPrefs.getString("corner_have_received_date", "");
        if (date.equals(sharedDate)) {
            return true;
        }
        return false;
    }

    public void setCornerReceived(String date, Long processTime) {
        // Only the first call for a date records it. A second call with the same date keeps the
        // first processTime. A new date overwrites both the date and its time.
        String sharedDate = adjustPrefs.getString("corner_have_received_date", "");
        if (date.equals(sharedDate)) {
            return;
        }
        adjustPrefs.edit().putString("corner_have_received_date", date).apply();
        adjustPrefs.edit().putLong("corner_have_received_date_time", processTime).apply();
    }

    public Long getCornerReceivedTime(String date) {
        // The time is returned only for the date recorded by setCornerReceived. Any other date
        // gives 0.
        String sharedDate = adjustPrefs.getString("corner_have_received_date", "");
        if (date.equals(sharedDate)) {
            return adjustPrefs.getLong("corner_have_received_date_time", 0);
        }
        return 0L;
    }

    public void setCornerClickTime(String date, Long processTime) {
        // A click time is kept only when the given date is the recorded receive date, so a click
        // for a date with no receive is dropped.
        String sharedDate = adjustPrefs.getString("corner_have_received_date", "");
        if (date.equals(sharedDate)) {
            adjustPrefs.edit().putLong("corner_have_click_date_time", processTime).apply();
        }
    }

    public Long getCornerClickTime(String date) {
        String sharedDate = adjustPrefs.getString("corner_have_received_date", "");
        // Like getCornerReceivedTime: 0 unless the date is the recorded receive date and a click
        // time was stored for it.
        if (date.equals(sharedDate)) {
            return adjustPrefs.getLong("corner_have_click_date_time", 0);
        }
        return 0L;
    }

    public void setCornerPush(String date, int pushType) {
        // Uses its own date key, separate from the receive date. Only the first push type stored
        // for a date is kept.
        String sharedDate = adjustPrefs.getString("corner_have_push_date_time", "");
        if (date.equals(sharedDate)) {
            return;
        }
        adjustPrefs.edit().putString("corner_have_push_date_time", date).apply();
        adjustPrefs.edit().putInt("corner_have_push_type", pushType).apply();
    }

    public String getCornerPushTypeString(String date) {
        String sharedDate = adjustPrefs.getString("corner_have_push_date_time", "");
        if (date.equals(sharedDate)) {
            // The type is returned as a string, and "0" is returned when the date is not the
            // recorded push date or no type was stored.
            return String.valueOf(adjustPrefs.getInt("corner_have_push_type", 0));
        }
        return "0";
    }

    public boolean isVisitorModeEnabled() {
        return getBoolean("enable_visitor_mode", false);
    }

    public void setVisitorMode(boolean isVisitorMode) {
        putBoolean("enable_visitor_mode", isVisitorMode);
    }

    public void setAppPhoneLevel(int appPhoneLevel) {
        putInt("app_phone_level", appPhoneLevel);
    }

    public int getAppPhoneLevel() {
        return getVshowInt("app_phone_level", -1);
    }

    public void setPhoneGrade(int phoneGrade) {
        putInt("PHONE_GRADE", phoneGrade);
    }

    public void incrementIntoProfile() {
        // Increases the profile visit count without a cap. isIntoProfileMultiple becomes true from
        // the second visit on, when the count exceeds 1.
        int into = getVshowInt("intoprofile", 0);
        putInt("intoprofile", ++into);
    }

    public int getRecommendSwitchQualityCount() {
        return getInstance().getVshowInt("RECOMMEND_SWITCH_QUALITY_COUNT", 0);
    }

    public boolean isIntoProfileMultiple() {
        return getVshowInt("intoprofile", 0) > 1;
    }

    public void setRecommendSwitchQualityCount(int recommend) {
        getInstance().putInt("RECOMMEND_SWITCH_QUALITY_COUNT", recommend);
    }

    public void setModelGradeSevenTime(long time) {
        putLong("key_model_grade_seven_time", time);
    }

    public long getLatestNotificationMessageId() {
        return getLong("latestnotificationmessageid", 0);
    }

    public void setLatestNotificationMessageId(long latestNotificationMessageId) {
        // Stores only an id larger than the stored one, so the value never goes down. With 100
        // stored, 90 is ignored and 120 replaces it. saveLastMessageId forwards here.
        if (latestNotificationMessageId > getLatestNotificationMessageId()) {
            putLong("latestnotificationmessageid", latestNotificationMessageId);
        }
    }

    public void setWebResourceLoadData(String data) {
        putVshowString("key_web_resource_load_data", data);
    }

    public void setCameraLatestSticker(int sticker) {
        getInstance().putInt("camera_latest_sticker", sticker);
    }

    public int getCameraLatestSticker() {
        return getInstance().getVshowInt("camera_latest_sticker", 0);
    }

    public String getWebResourceLoadData() {
        return getVshowString("key_web_resource_load_data", "");
    }

    public void setBeautyData(String isbeautydata) {
        putVshowString("SAVE_BEAUTY_DATA", isbeautydata);
    }

    public String getBeautyData() {
        return getVshowString("SAVE_BEAUTY_DATA", "");
    }

    public void setRecommendQuality(String quality) {
        getInstance().putVshowString("RECOMMEND_QUALITY", quality);
    }

    public String getRecommendQuality() {
        return getInstance().getVshowString("RECOMMEND_QUALITY", Uri.EMPTY.toString());
    }

    // True while less than seven days have passed since the stored time
    public boolean isModelGradeSevenExpired() {
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which still fits in an int. With no stored time
        // the default is 0, so the difference is the whole epoch time and the method returns
        // false.
        long duration = getLong("key_model_grade_seven_time", 0);
        return System.currentTimeMillis() - duration < 7 * 24 * 3600 * 1000;
    }

    public long getCommonConfigInterval() {
        return getLong("common_config_interval", 0);
    }

    public void setCommonConfigInterval(long interval) {
        putLong("common_config_interval", interval);
    }

    public void setModelGradeData(int modelGrade) {
        putInt("key_model_grade_data", modelGrade);
    }

    public void markDuetMore() {
        putBoolean("showduetmore", true);
    }

    public boolean isDuetMoreShown() {
        return getBoolean("showduetmore", false);
    }

    public boolean isPushFirstShowGuide() {
        return getBoolean("push_first_show_guide", true);
    }

    public void setPushFirstShowGuide(boolean isGuide) {
        putBoolean("push_first_show_guide", isGuide);
    }

    public void setCornerToastShown(boolean isShow) {
        putBoolean("is_show_corner_taost", isShow);
    }

    public boolean isCornerToastShown() {
        return getBoolean("is_show_corner_taost", true);
    }

    public void setNoticesShowBindTime(long time) {
        putLong("notices_show_bind_time", time);
    }

    public long getNoticesShowBindTime() {
        return getLong("notices_show_bind_time", 0);
    }

    public void setMaskingPasterViewEnterTimes(int times) {
        putInt("showmaskingpasterviewentertimes", times);
    }

    public int getMaskingPasterViewEnterTimes() {
        return getVshowInt("showmaskingpasterviewentertimes", 0);
    }

    public void setPopularDdl(String ddl) {
        putVshowString("popular_ddl", ddl);
    }

    public String getPopularDdl() {
        return getVshowString("popular_ddl", "");
    }

    public void setFirstHomeVideoCoverShown(boolean isShown) {
        putBoolean("isshowfirsthomevideocover", isShown);
    }


    public void setDayBrowseVideo(String videoId) {
        putVshowString("day_browse_video", videoId);
    }

    public boolean isFirstUse() {
        return VshowApplication.osInfo.getIsFirstUse();
    }

    public void setLannetroPolicies(String policies) {
        putVshowString("key_lannetro_policies", policies);
    }

    public String getLannetroPolicies() {
        return getVshowString("key_lannetro_policies", "");
    }

    public void setPopularHotTs(int hotTs) {
        putInt("popularhotts", hotTs);
    }

    public void setPopularExpressId(int hotTs) {
        putInt("popularexpressid", hotTs);
    }

    public int getPopularExpressId() {
        return getVshowInt("popularexpressid", 0);
    }

    public boolean isFirstHomeVideoCoverShown() {
        return getBoolean("isshowfirsthomevideocover", false);
    }

    public String getDayBrowseVideo() {
        return getVshowString("day_browse_video", "");
    }

    public void setCamOn18H5Enter(boolean isIsCamon18H5Enter) {
        putBoolean("key_is_camon18_h5_enter", isIsCamon18H5Enter);
    }

    public boolean isCamOn18H5Enter() {
        return getBoolean("key_is_camon18_h5_enter", false);
    }

    public int getModelGrade() {
        // The default grade from DeviceUtils is computed on every call, even when a stored grade
        // exists, because Java evaluates the argument before the call.
        return getVshowInt("key_model_grade_data", DeviceUtils.getDefaultModelGrade());
    }

    public void setAbTestData(String data) {
        putVshowString("key_save_ab_test_data", data);
    }

    public void setCornerMarkerTester(boolean cornerMarkerTester) {
        putBoolean("iscornermarkertester", cornerMarkerTester);
    }

    public boolean isCornerMarkerTester() {
        return getBoolean("iscornermarkertester", false);
    }

    public void setProtectLossTester(boolean protectLossTester) {
        putBoolean("isprotrctlosstester", protectLossTester);
    }

    public boolean isProtectLossTester() {
        return getBoolean("isprotrctlosstester", false);
    }

    public void setPopularPlayerAbValue() {
        putVshowString("popular_player_ab_value", "popular");
    }

    public void setPersonalizedRecommendations(boolean open_times) {
        putBoolean("is_personalized_recommendations", open_times);
    }

    public boolean isPersonalizedRecommendations() {
        return getBoolean("is_personalized_recommendations", true);
    }

    public void setWebResourceUpdate(boolean isWeb) {
        putBoolean("KEY_IS_WEB_RESOURCE_UPDATE", isWeb);
    }

    public boolean isWebResourceUpdate() {
        return getBoolean("KEY_IS_WEB_RESOURCE_UPDATE", false);
    }

    public void setWebResourceUpdateUrl(String isWebUpdateUrl) {
        putVshowString("key_web_resource_update_url", isWebUpdateUrl);
    }

    public String getWebResourceUpdateUrl() {
        return getVshowString("key_web_resource_update_url", "");
    }

    public void setWebResourceUpdateMd5(String isWebUpdateMd5) {
        putVshowString("key_web_resource_update_md5", isWebUpdateMd5);
    }

    public String getWebResourceUpdateMd5() {
        return getVshowString("key_web_resource_update_md5", "");
    }

    public long getPermanentPollInterval() {
        return getLong("key_permanent_poll_interval", 0);
    }

    public void setPermanentPullConfigInterval(long time) {
        putLong("key_permanent_pull_config_interval", time);
    }

    public long getPermanentPullConfigInterval() {
        return getLong("key_permanent_pull_config_interval", 0);
    }

    public String getFreeOperatorHostReplace() {
        return getVshowString("FREE_OPERATOR_HOST_REPLACE", "");
    }

    public void saveFreeOperatorHost(String freeOperatorHost) {
        String oldValue = getVshowString("FREE_OPERATOR_HOST_REPLACE", "");
        // Four cases. A new non-empty value that differs from a non-empty old one, or any
        // non-empty value when the old one is empty, is parsed into VshowApplication.freeHostName
        // and then stored. An equal value changes nothing. An empty value clears the stored value
        // and the parsed object, but only when something was stored before.
        if (!TextUtils.isEmpty(freeOperatorHost)) {
            if (!TextUtils.isEmpty(oldValue)) {
                if (!freeOperatorHost.equals(oldValue)) {
                    // The parse runs before the write, so the in-memory host object is set before
                    // the string it came from is saved.
                    VshowApplication.freeHostName = JsonUtils.fromJson(freeOperatorHost, FreeHostName.class);
                    putVshowString("FREE_OPERATOR_HOST_REPLACE", freeOperatorHost);
                }
            } else {
                VshowApplication.freeHostName = JsonUtils.fromJson(freeOperatorHost, FreeHostName.class);
                putVshowString("FREE_OPERATOR_HOST_REPLACE", freeOperatorHost);
            }
        } else {
            if (!TextUtils.isEmpty(oldValue)) {
                putVshowString("FREE_OPERATOR_HOST_REPLACE", "");
                if (VshowApplication.freeHostName != null) {
                    VshowApplication.freeHostName = null;
                }
            }
        }

    }

    public void setCodecInfo(String data) {
        putVshowString("codecinfo", data);
    }

    public boolean isPinToTopGuideShown() {
        return getBoolean("is_show_pin_to_top_guide", false);
    }

    public void setPinToTopGuide(boolean show) {
        putBoolean("is_show_pin_to_top_guide", show);
    }

    public void setAbTestPollTimestamp(long timestamp) {
        putLong("key_ab_test_poll_timestamp", timestamp);
    }

    public void setPopularPlayerAb(boolean isPopularPlayerAb) {
        putBoolean("popular_player_ab", isPopularPlayerAb);
    }

    public void setActiveUserNotifyRingtoneAb(String isActiveUserNotifyRingtoneAb) {
        putVshowString("active_user_notify_ringtone_ab", isActiveUserNotifyRingtoneAb);
    }

    public String getActiveUserNotifyRingtoneAb() {
        return getVshowString("active_user_notify_ringtone_ab", "A");
    }

    public void saveDuetUrl(String url, String state) {
        // URL entries get a "url_" prefix, so they cannot collide with the file-path entries that
        // saveDuetVideo writes into the same "SP_DUET_VIDEO" file.
        putStringPreference("SP_DUET_VIDEO", "url_" + url, state);
    }

    public String getDuetVideoUrl(String url) {
        return getStringPreference("SP_DUET_VIDEO", "url_" + url, "");
    }

    public void saveDuetVideo(String path, String state) {
        putStringPreference("SP_DUET_VIDEO", path, state);
    }

    public String getDuetVideoPath(String path) {
        // Returns the stored value only if a file exists at that path. Otherwise it returns null
        // and overwrites the entry with "", so a stale path is reported once and then removed.
        String video = getStringPreference("SP_DUET_VIDEO", path, "");
        File file = new File(video);
        if (!file.exists()) {
            video = null;
            saveDuetVideo(path, "");
        }
        return video;
    }

    public long getPermanentClearTime() {
        return getLong("permanent_clear_time", 0);
    }

    public int getPermanentSwitchStatus() {
        return getVshowInt("permanent_switch_status", 0);
    }

    public void setPermanentConfig(String config) {
        putVshowString("permanentConfig", config);
    }

    public String getPermanentConfig() {
        return getVshowString("permanentConfig", "");
    }

    public int getPermanentMaxDisplayNum() {
        return getVshowInt("permanent_max_display_num", 0);
    }

    public int getPermanentShowInterval() {
        return getVshowInt("permanent_show_interval", -1);
    }

    public void markCommonConfigTime() {
        putLong("lastcommonconfigtime", System.currentTimeMillis());
    }

    public long getLastCommonConfigTime() {
        return getLong("lastcommonconfigtime", 0);
    }

    public void markNotificationTime() {
        putLong("lastshownotificationtime", System.currentTimeMillis());
    }

    public void clearVideoUploadList() {
        this.putVshowString("video_upload_list", "");
    }

    public void setMeProfile(int meProfile) {
        putInt("me_profile", meProfile);
    }

    public int getMeProfile() {
        return getVshowInt("me_profile", 10 * 60 * 1000);
    }

    public boolean isActive() {
        // The counter only moves 0 to 1 to 2, because incrementActiveCount stops once the value is
        // above 1. This method returns true for 0 and 1, and false after two increments.
        int active = getVshowInt("isactive", 0);
        return active <= 1;
    }

    public void incrementActiveCount() {
        // Increments only while the count is 1 or less, which caps the stored value at 2.
        int active = getVshowInt("isactive", 0);
        if (active <= 1) {
            putInt("isactive", ++active);
        }
    }

    public void markClickVideo() {
        putBoolean("isclickvideo", true);
    }

    public boolean isClickVideo() {
        return getBoolean("isclickvideo", false);
    }

    public void markLongClick() {
        putBoolean("islongclick", true);
    }

    public boolean isLongClick() {
        return getBoolean("islongclick", false);
    }

    public void markSavePostVideo() {
        // A one-time mark: it moves 0 to 1 and never higher. isSavePostVideo becomes true from
        // then on. markPublishAction forwards here.
        int isSave = getVshowInt("IS_SAVE_POST_VIDEO", 0);
        if (isSave <= 0) {
            putInt("IS_SAVE_POST_VIDEO", ++isSave);
        }
    }

    public boolean isSavePostVideo() {
        return getVshowInt("IS_SAVE_POST_VIDEO", 0) > 0;
    }

    public void markDoubleClickLike() {
        putBoolean("doubleclicklike", true);
    }

    public boolean isDoubleClickLike() {
        return getBoolean("doubleclicklike", false);
    }

    public void markIntoDuet() {
        putBoolean("isintoduet", true);
    }

    public void markClickLike() {
        // Like counts grow without a cap. isClickLike is true from the second like on, when the
        // count exceeds 1.
        int active = getVshowInt("clicklike", 0);
        putInt("clicklike", ++active);
    }

    public boolean isClickLike() {
        return getVshowInt("clicklike", 0) > 1;
    }

    public void markShowToolsVideo() {
        // Same one-time pattern as markSavePostVideo. isToolsVideoShown then reports true.
        int showToolVideo = getVshowInt("isshowtoolsvideo", 0);
        if (showToolVideo <= 0) {
            putInt("isshowtoolsvideo", ++showToolVideo);
        }
    }

    public boolean isToolsVideoShown() {
        return getVshowInt("isshowtoolsvideo", 0) > 0;
    }

    public void markRecordMaskingViewShown() {
        putBoolean("isshowmaskingrecoredview", true);
    }

    public boolean isMaskingEffectViewShown() {
        return getBoolean("isshowmaskingeffectrview", false);
    }

    public void markMaskingPasterViewShown() {
        putBoolean("isshowmaskingpasterview", true);
    }

    public boolean isMaskingPasterViewShown() {
        return getBoolean("isshowmaskingpasterview", false);
    }

    public void markMaskingView24Shown() {
        putBoolean("isshowmaskingview24", true);
    }

    public boolean isMaskingView24Shown() {
        return getBoolean("isshowmaskingview24", false);
    }

    public void markMaskingTakeComplete() {
        putBoolean("isshowmaskingtakecomplete", true);
    }

    public void markScrollPopular() {
        putBoolean("isscrollpopular", true);
    }

    public boolean isScrollPopular() {
        return getBoolean("isscrollpopular", false);
    }

    public void setRefreshHomeVideoListTimes(int times) {
        putInt("refreshhomevideolisttimes", times);
    }

    public int getRefreshHomeVideoListTimes() {
        return getVshowInt("refreshhomevideolisttimes", 0);
    }

    public void incrementPresetVideoTimes() {
        // Kept in adjustPrefs with the other event counters. Each call reads, adds one and writes
        // the result back.
        int presetVideoTimes = adjustPrefs.getInt("REQ_PRESET_VIDEO_TIMES", 0);
        presetVideoTimes++;
        adjustPrefs.edit().putInt("REQ_PRESET_VIDEO_TIMES", presetVideoTimes).apply();
    }

    public int getPresetVideoTimes() {
        return adjustPrefs.getInt("REQ_PRESET_VIDEO_TIMES", 0);
    }

    public void setDuetMode(int mode) {
        adjustPrefs.edit().putInt("EVENT_DUET_MODE", mode).apply();
    }

    public int getDuetMode() {
        return adjustPrefs.getInt("EVENT_DUET_MODE", 0);
    }

    public void recordNetResponse(long netTime) {
        // -99 resets the accumulated response time and count
        if (netTime == -99) {
            adjustPrefs.edit().putLong("EVENTS_NET_RESPONSE_TIME", 0l).apply();
            adjustPrefs.edit().putInt("EVENTS_NET_RESPONSE_COUNT", 0).apply();
        } else {
            long saveTime = adjustPrefs.getLong("EVENTS_NET_RESPONSE_TIME", 0l);
            int num = adjustPrefs.getInt("EVENTS_NET_RESPONSE_COUNT", 0);

            saveTime += netTime;
            num++;

            adjustPrefs.edit().putLong("EVENTS_NET_RESPONSE_TIME", saveTime).apply();
            adjustPrefs.edit().putInt("EVENTS_NET_RESPONSE_COUNT", num).apply();
        }
    }

    public String getUserType() {
        // The checks run in order and the first match wins: LoginLauncher's login check gives
        // "visitor", then the base store's isLoggedIn gives "normal", then isSpecialLogin gives
        // "virtual". If none match, the result is null.
        String userType = null;
        if (LoginLauncher.isLoggedIn()) {
            userType = "visitor";
        } else if (AppPreferences.getInstance().isLoggedIn()) {
            userType = "normal";
        } else if (AppPreferences.getInstance().isSpecialLogin()) {
            userType = "virtual";
        }
        return userType;
    }

    public String getFirstPublishConfig() {
        return getVshowString("FIRST_PUBLISH_CONFIG", "C");
    }

    public void setFirstPublishConfig(String firstPublishConfig) {
        putVshowString("FIRST_PUBLISH_CONFIG", firstPublishConfig);
    }

    public int getFirstPublishCount() {
        return getVshowInt("FIRST_PUBLISH_COUNT", 0);
    }

    public void setFirstPublishCount(int firstPublishCount) {
        putInt("FIRST_PUBLISH_COUNT", firstPublishCount);
    }

    // The names below are the ones the callers use; each hands on to the member that keeps the value.

    public static AppPreferences getDefault() {
        return getInstance();
    }

    public boolean isNormalUser() {
        return isLoggedIn();
    }

    public boolean isVirtualUser() {
        return isSpecialLogin();
    }

    public String getCurrentUserId() {
        return getUserId();
    }

    public AfUserInfo getUserInfo() {
        // Comes from CacheManager's cached user object, not from the "myuserinfo" string that
        // getMyUserInfo stores.
        return CacheManager.getInstance().getUserInfo();
    }

    public boolean hasLoginInfo() {
        // Only checks that the login token is non-empty. The user id and login type are not looked
        // at.
        return !TextUtils.isEmpty(getLoginToken());
    }

    public void setAccessToken(String token) {
        setLoginToken(token);
    }

    /** Logging out: token, user id, login type and the stored profile are dropped. */
    public void clearLoginInfo() {
        // setUserId("") runs the change path, so clearing a real id sets loginStateChanged and
        // starts a notice resync. saveLoginType(-1) resets login_type but keeps LAST_LOGIN_TYPE.
        setLoginToken("");
        setUserId("");
        saveLoginType(-1);
        setMyUserInfo("");
    }

    /**
     * Set by setUserId when the id changes and cleared by the first isLoginStateChanged read,
     * which makes it a one-shot signal.
     */
    private boolean loginStateChanged;

    /** True once after the stored user id changed (set by setUserId). */
    public boolean isLoginStateChanged() {
        boolean changed = loginStateChanged;
        loginStateChanged = false;
        return changed;
    }

    /** Drops the cached user id so the next read comes from storage. */
    public void refresh() {
        userId = "";
    }

    public void setTimeDiff(long diff) {
        setAdjustTimeDiff(diff);
    }

    public long getSdkTime() {
        // Both times default when nothing was stored: 0 for the SDK time and -1 for the last time.
        return getLong("sdk_time", 0);
    }

    public long getLastTime() {
        return getLong("last_time", -1);
    }

    public void remove(String key) {
        removeKey(key);
    }

    public String getGroupString(String group, String key, String defaultValue) {
        // Delegates to a named preferences file, passed as group, instead of the "vshow" file.
        // getStringPref and getScopedString below do exactly the same.
        return getStringPreference(group, key, defaultValue);
    }

    public void putGroupString(String group, String key, String value) {
        putStringPreference(group, key, value);
    }

    public String getStringPref(String prefsName, String key, String defaultValue) {
        return getStringPreference(prefsName, key, defaultValue);
    }

    public void putStringPref(String prefsName, String key, String value) {
        putStringPreference(prefsName, key, value);
    }

    public String getScopedString(String prefsName, String key, String defaultValue) {
        return getStringPreference(prefsName, key, defaultValue);
    }

    public void putScopedString(String prefsName, String key, String value) {
        putStringPreference(prefsName, key, value);
    }

    public String getGaid() {
        return getApkGaid();
    }

    public String getImsi() {
        return getVshowString("imsi", "");
    }

    public void setImsi(String imsi) {
        putVshowString("imsi", imsi);
    }

    public String getDdl() {
        return getPopularDdl();
    }

    public int getExpressId() {
        return getPopularExpressId();
    }

    public int popPopularForceAppend() {
        return getPopularForceAppend();
    }

    public void setMvProcessesAb(String group) {
        setPermanentMmkvPlaceholder(group);
    }

    public String getCodecModelInfo() {
        return getVshowString("codecinfo", "");
    }

    public void setCodecModelInfo(String data) {
        setCodecInfo(data);
    }

    public String getBeautyLevelJson() {
        return getBeautyData();
    }

    public void setBeautyConfig(String config) {
        setBeautyData(config);
    }

    public int getLastGuideStickerId() {
        return getCameraLatestSticker();
    }

    public String getLocalMusicPath(String musicUrl) {
        // Forwards to getMusicDownload, so an empty URL gives "" and an unknown one gives null.
        // getMusicDownloadUrl below behaves the same.
        return getMusicDownload(musicUrl);
    }

    public String getMusicDownloadUrl(String musicUrl) {
        return getMusicDownload(musicUrl);
    }

    public boolean getPublishSaveVideoFlag() {
        return isPublishSaveVideo();
    }

    public int getPublishMode() {
        return getVshowInt("publish_mode", 0);
    }

    public String getPendingVideoId() {
        return getVshowString("pending_video_id", "");
    }

    public boolean isUserPermanent() {
        return isPermanentAllowed();
    }

    public void setAllowStranger(boolean allow) {
        putBoolean("allow_stranger", allow);
    }

    public void setStrangerAllowed(boolean allow) {
        setAllowStranger(allow);
    }

    public String getFcmToken() {
        // Returns the token stored by setFirebaseToken and savePushToken. getOldFcmToken reads the
        // separate server_firebase_token key.
        return getVshowString("firebase_token", "");
    }

    public void savePushToken(String token) {
        setFirebaseToken(token);
    }

    public String getOldFcmToken() {
        return getVshowString("server_firebase_token", "");
    }

    public String getOldPushToken() {
        return getVshowString("push_token", "");
    }

    /** True (and the time is kept) when the last token report is at least interval ms ago. */
    public boolean isReportTokenDue(long interval) {
        long now = System.currentTimeMillis();
        // Math.abs also blocks a report when the clock has moved back past the stored time.
        // Example: with interval 3,600,000 and a last report at 1,000, now = 2,000 returns false,
        // and now = 3,601,000 returns true and stores 3,601,000. With nothing stored, the default
        // 0 makes any normal current time due.
        if (Math.abs(now - getLong("last_report_token_time", 0)) < interval) {
            return false;
        }
        putLong("last_report_token_time", now);
        return true;
    }

    public void saveLastMessageId(long msgId) {
        setLatestNotificationMessageId(msgId);
    }

    public long getLoginPromptSwitch() {
        return getLoginDialogSwitch();
    }

    public boolean hasShownLoginDialog() {
        return isViewLoginShown();
    }

    public void markLoginDialogShown() {
        markViewLoginShown();
    }

    public void recordLoginShow() {
        markViewLoginShown();
    }

    public boolean isRefreshGuidePending() {
        // Reads the flag that defaults to true, so the refresh guide counts as pending until
        // clearRefreshGuidePending writes false.
        return isRefreshMaskingViewShown();
    }

    public void clearRefreshGuidePending() {
        hideRefreshMaskingView();
    }

    public boolean isInitialPermissionRequested() {
        return isLaunchGrantShown();
    }

    public void setInitialPermissionRequested() {
        setLaunchGrantShown(true);
    }

    public boolean isShowRecordGuide() {
        return isMusicRecordGuideShown();
    }

    public void setShowRecordGuide(boolean show) {
        setMusicRecordGuide(show);
    }

    public boolean isDuetGuideEnabled() {
        return isDuetRecordGuideShown();
    }

    public void setDuetGuideEnabled(boolean show) {
        setDuetRecordGuide(show);
    }

    public boolean isInvestGuideEnabled() {
        return isActivityRecordGuideShown();
    }

    public void setInvestGuideEnabled(boolean show) {
        setActivityRecordGuide(show);
    }

    public boolean isCoverGuideShown() {
        return isPublishCoverEditGuideShown();
    }

    public void setCoverGuideShown(boolean shown) {
        setPublishCoverEditGuide(shown);
    }

    public boolean hasPasterRedDot() {
        return isPasterNew();
    }

    public void setPasterRedDot(boolean show) {
        setPasterNew(show);
    }

    public String getRedDotPasterIds() {
        return getVshowString("pasternewids", "");
    }

    public void setRedDotPasterIds(String ids) {
        setPasterNewIds(ids);
    }

    public boolean isPasterGuideShown() {
        return isMaskingPasterViewShown();
    }

    public void setPasterGuideShown() {
        markMaskingPasterViewShown();
    }

    public boolean isEffectGuideShown() {
        return isMaskingEffectViewShown();
    }

    public void setEffectGuideShown() {
        // Writes the same "isshowmaskingeffectrview" key that isMaskingEffectViewShown reads, so
        // isEffectGuideShown turns true afterwards.
        putBoolean("isshowmaskingeffectrview", true);
    }

    public boolean isRecordMaskingShown() {
        return getBoolean("isshowmaskingrecoredview", false);
    }

    public int getRecordMaskingShowCount() {
        return getVshowInt("record_masking_show_count", 0);
    }

    public int getRecordPageOpenCount() {
        return getVshowInt("record_page_open_count", 0);
    }

    /** Counts the record page openings and the times the record masking showed with them. */
    public void markRecordPageShown() {
        // The open count always rises. The masking count rises only while the record masking flag
        // is set. Example: three openings before markRecordMaskingViewShown and two after give 5
        // openings and 2 masking showings.
        putInt("record_page_open_count", getRecordPageOpenCount() + 1);
        if (isRecordMaskingShown()) {
            putInt("record_masking_show_count", getRecordMaskingShowCount() + 1);
        }
    }

    public boolean isDuetSwipeGuided() {
        return isDuetMoreShown();
    }

    public void setDuetSwipeGuided() {
        markDuetMore();
    }

    public boolean isMvSwipeGuided() {
        return isShowMvMore();
    }

    public void setMvSwipeGuided() {
        markMvMore();
    }

    public void incrementClickLike() {
        markClickLike();
    }

    public void onLikeVideo() {
        markDoubleClickLike();
    }

    public void onSwipeToProfile() {
        incrementIntoProfile();
    }

    public void markPublishAction() {
        markSavePostVideo();
    }

    public boolean isSwipeGuideShown() {
        return getBoolean("is_show_swipe_guide", false);
    }

    public void setSwipeGuideShown() {
        putBoolean("is_show_swipe_guide", true);
    }

    /** The swipe guide is offered from the second start on. */
    public boolean needShowSwipeGuide() {
        // Stays false until clearFirstLaunch has run, because isFirstLaunch defaults to true.
        return !isFirstLaunch();
    }

    public boolean isGuideMaskShown() {
        return getBoolean("is_show_guide_mask", false);
    }

    public void setGuideMaskShown() {
        putBoolean("is_show_guide_mask", true);
    }

    public boolean shouldShowGuideMask() {
        // Reads the swipe-guide flag set by setSwipeGuideShown, not the "is_show_guide_mask" key
        // that setGuideMaskShown writes.
        return isSwipeGuideShown();
    }

    public boolean isFirstEnter() {
        // Defaults to true until setFirstEnter(false) is stored. This flag is separate from
        // key_first_launch.
        return getBoolean("is_first_enter", true);
    }

    public void setFirstEnter(boolean first) {
        putBoolean("is_first_enter", first);
    }

    public void markAdVideoShown() {
        putBoolean("is_show_ad_video", true);
    }

    public void markCloseViewHidden() {
        putBoolean("is_close_view_hidden", true);
    }

    public boolean isRatioNewClicked() {
        return getBoolean("is_ratio_new_clicked", false);
    }

    public void setRatioNewClicked() {
        putBoolean("is_ratio_new_clicked", true);
    }

    public boolean isTimeFixClicked() {
        return getBoolean("is_time_fix_clicked", false);
    }

    public void setTimeFixClicked() {
        putBoolean("is_time_fix_clicked", true);
    }

    public boolean isTimerClicked() {
        return getBoolean("is_timer_clicked", false);
    }

    public void setTimerClicked() {
        putBoolean("is_timer_clicked", true);
    }

    public boolean isRecordGuideShown() {
        return getBoolean("is_show_record_guide", false);
    }

    public void setRecordGuideShown() {
        putBoolean("is_show_record_guide", true);
    }

    public boolean isDraftEnabled() {
        // Draft saving and the upload toast default to true, and the new API flag defaults to
        // false, when nothing was stored.
        return getBoolean("draft_enabled", true);
    }

    public boolean isNewApi() {
        return getBoolean("new_api", false);
    }

    public boolean isUploadToastEnabled() {
        return getBoolean("upload_toast_enabled", true);
    }
}
