/*
 * Keeps one process-wide record of the current operation activity and of local per-user flags,
 * backed by a private SharedPreferences file. The singleton loads both from JSON on first access,
 * and each flag change writes both back through saveState. Web page load and share callbacks
 * update the flags, and the activity state queries delegate to the loaded OperationActivityInfo.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bumptech.glide.request.FutureTarget;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.bean.OperationActivityInfo;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.BaseResponse;

import json.JsonUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationActivityManager {
    /**
     * Preference file name; the next two keys hold the activity info and LocalStatus as JSON.
     */
    private static final String PREFS_KEY = "home_operation_activity_info";
    private static final String FIELD_KEY_META = "entry_meta";
    private static final String FIELD_KEY_STATUS = "local_run_status";

    private static final String TAG = "OperationActivityManager";

    /**
     * volatile so a thread that skips the lock in getInstance sees a fully constructed instance.
     */
    private static volatile OperationActivityManager instance;

    private List<String> animationList = null;
    private OperationActivityInfo activityInfo = null;
    private LocalStatus localStatus = new LocalStatus();

    private int animationIndex = 0;

    private UseOkHttp okHttp = new UseOkHttp();

    private Map<String, FutureTarget<File>> pendingRequests = new HashMap<>();
    private Map<String, File> downloadedFiles = new HashMap<>();

    /**
     * A null parse result for either entry leaves the defaults: no activity info and a fresh
     * LocalStatus.
     */
    private OperationActivityManager() {
        SharedPreferences sp = VshowApplication.getInstance().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        // entry info
        OperationActivityInfo info = (OperationActivityInfo) JsonUtils.fromJson(sp.getString(FIELD_KEY_META, ""), OperationActivityInfo.class);
        if (info != null) {
            activityInfo = info;
            applyAnimations(info);
        }

        // local status
        LocalStatus status = (LocalStatus) JsonUtils.fromJson(sp.getString(FIELD_KEY_STATUS, ""), LocalStatus.class);
        if (status != null) {
            localStatus = status;
        }
    }

    /**
     * The first check skips the lock once the instance exists; the second check inside the lock
     * stops two threads from both constructing one.
     */
    public static OperationActivityManager getInstance() {
        if (instance == null) {
            synchronized (OperationActivityManager.class) {
                if (instance == null) {
                    instance = new OperationActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存当前已加载的信息以及本地标志
     */
    private void saveState(Context ctx) {
        // With no activity info the whole preference file is cleared, which also drops the stored
        // LocalStatus; otherwise both entries are written. apply writes asynchronously, and a null
        // context skips saving while the in-memory change stays.
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit();
        if (activityInfo == null) {
            LogUtils.errorWithTag(TAG, "entry info is null");
            editor.remove(FIELD_KEY_META);
            editor.clear();
        } else {
            editor.putString(FIELD_KEY_META, JsonUtils.toJson(activityInfo));
            editor.putString(FIELD_KEY_STATUS, JsonUtils.toJson(localStatus));
        }
        editor.apply();
    }

    /**
     * A non-empty comma list replaces animationList and restarts animationIndex at 0, so "a,b"
     * gives [a, b]; an empty string keeps the previous list, and null info clears it.
     */
    private void applyAnimations(OperationActivityInfo info) {
        if (info != null) {
            String animations = info.getAnimations();
            if (!TextUtils.isEmpty(animations)) {
                animationIndex = 0;
                animationList = Arrays.asList(animations.split(","));
            }
        } else {
            animationList = null;
        }
    }

    /**
     * 标记活动提示已显示
     */
    public void markHintShowed(Context ctx) {
        // Saves only on the first change, so repeated calls do not rewrite preferences.
        if (localStatus.mHintShowed) {
            return;
        }
        localStatus.mHintShowed = true;
        saveState(ctx);
    }

    public String getPageUrl() {
        if (activityInfo == null) {
            return "";
        }
        return activityInfo.getPageUrl();
    }

    public String getActivityLink() {
        if (activityInfo == null) {
            return "";
        }
        OperationActivityInfo.ModelConfig mc = activityInfo.getModelConfig();
        if (mc == null) {
            return "";
        }
        return mc.getActivityLink();
    }

    /**
     * Accepts only the activity's page URL or activity link; with no activity loaded both are "",
     * so only an empty URL passes. Records the load time and resets the startup and exit show
     * timestamps to 0.
     */
    public void updateLoadedWeb(Context ctx, String url) {
        if (!TextUtils.equals(url, getPageUrl()) && !TextUtils.equals(url, getActivityLink())) {
            return;
        }
        localStatus.mLoadedWebTimestamp = System.currentTimeMillis();
        localStatus.mExitShowTimestamp = 0;
        localStatus.mStartupShowTimestamp = 0;
        saveState(ctx);
    }

    // The web page calls these under the names of its events.
    public void onPageFinished(Context ctx, String url) {
        updateLoadedWeb(ctx, url);
    }

    public void onShareSuccess(Context ctx) {
        markSharedActivity(ctx);
    }

    public void markSharedActivity(Context ctx) {
        // One-way flag like mHintShowed; only LocalStatus.resetActivityTimestamp clears it again.
        if (localStatus.mSharedActivity) {
            return;
        }
        localStatus.mSharedActivity = true;
        saveState(ctx);
    }

    public void reportActivityEvent() {
        // Sends only while the activity is ongoing; the response message is only logged.
        if (!isOngoing()) {
            return;
        }
        okHttp.reportActivityEvent(2, 1, OperationActivityManager::logResponse);
    }

    private static void logResponse(BaseResponse response) {
        LogUtils.debugWithTag(TAG, response.getMsg());
    }

    /**
     * 活动是否生效
     */
    public boolean isActive() {
        return activityInfo != null && activityInfo.isActive();
    }

    /**
     * 活动是否正在进行
     */
    public boolean isOngoing() {
        return activityInfo != null && activityInfo.isOngoing();
    }

    public boolean isSharedActive() {
        // True only when the activity is active and this user has shared it.
        return isActive() && localStatus.mSharedActivity;
    }

    @Keep
    class LocalStatus {
        private boolean mHintShowed = false;
        private boolean mSharedActivity = false;
        private long mCheckTimestamp = 0;
        private long mLoadedWebTimestamp = 0;
        private long mStartupShowTimestamp = 0;
        private long mExitShowTimestamp = 0;
        private boolean mShowReport = false;

        /**
         * Clears every flag and timestamp except mCheckTimestamp.
         */
        void resetActivityTimestamp() {
            mHintShowed = false;
            mSharedActivity = false;
            mLoadedWebTimestamp = 0;
            mStartupShowTimestamp = 0;
            mExitShowTimestamp = 0;
            mShowReport = false;
        }
    }
}
