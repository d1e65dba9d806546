/*
 * Collects device, build, channel, account and recommendation attributes into one object and
 * serializes them as a flat JSON string through getJsonText. The constructor fills fixed version
 * values, Build fields and the status bar height, and resolves a system version from several
 * system properties. Each serialization rebuilds the JSON from the current fields plus live values
 * pulled from AccountManager, NetworkTypeUtils and StatisticsManager, then caches the string in
 * jsonString. Recommendation changes refresh that cache only once it exists, and clearing
 * recommendation info rebuilds it on a background thread and stores the result on the main thread.
 */
package com.talriza.chat.data;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import app.data.KvStoreHolder;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.source.ProcessSourceManager;
import com.talriza.chat.startup.StartupTasks;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AccountManager;
import com.talriza.chat.utils.AppVersionHelper;

import app.util2.AndroidUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;

import com.tn.lib.util.scheme.ChannelReader;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class OSInfo {
    /**
     * Fallback for both the channel field and the channel read from the APK.
     */
    private static final String SP_GOOGLE = "google";
    /**
     * Static, so it guards the lazy device ID initialization in getDeviceid across all instances.
     */
    private static final Object LOCK = new Object();

    /**
     * Cached result of getCurrentApkChannel; once non-empty, the APK is not read again.
     */
    private String currentChannel;
    //手机型号
    private String modelNumber;
    //手机操作系统版本
    private String osVersion;
    //设备ID
    private String deviceid;
    //渠道
    private String channel = SP_GOOGLE;
    //品牌
    private String brand = "Itel";
    //写死的默认值
    private String imsi = "99999999999999";
    private String googleID;
    private String imei;
    /*imei 前半段*/
    private String imeiStart;
    /*imei 后半段*/
    private String imeiEnd;
    //客户端版本名
    private String curClientVersionCode;

    private boolean isFirstUse;

    //当前版本号
    private int versioncode = -1;

    /**
     * Overwritten with the current network type on every JSON build.
     */
    private String networkType = "";

    /**
     * Last serialized JSON; null means nothing has been built yet or setPauseStartConfig dropped
     * it, and in that state updateJsonText does nothing.
     */
    private String jsonString;

    //SIM卡数量
    private int simCount;

    //平台
    private String platform;

    private String androidId;

    private String language;

    private String locale;

    /**
     * Sent only when non-zero.
     */
    private int model_grade;

    /**
     * Memoized system version; while it is null or empty, loadTranOsVersion looks it up again.
     */
    private String mTranosVersion = null;

    //google adv ID
    private String gaid;

    //推荐信息
    private String alg;
    private String rec_id;
    private String sp_code;

    /**
     * Last step of loadTranOsVersion: matches prefixes of the ro.mediatek.version.release property
     * against a fixed table and returns null when none matches, including when the property is
     * unreadable and getProperties gives "".
     */
    private String getHiOSVersion110() {
        String tranos_version = getProperties("ro.mediatek.version.release");

        if (tranos_version.startsWith("C9") || tranos_version.startsWith("C7")|| tranos_version.startsWith("A6")
            || tranos_version.startsWith("W5")|| tranos_version.startsWith("A9")
            || tranos_version.startsWith("it1520")) {
            return "hios1.1.0";
        } else if (tranos_version.startsWith("WX4Pro")){
            return "hios2.0.0";
        } else if (tranos_version.startsWith("PHANTOM5")) {
            return "hios1.1.0";
        }
        return null;
    }

    /**
     * The setters that reject empty input keep the field defaults, so an empty Build.BRAND leaves
     * brand as "Itel" while an empty Build.MODEL leaves modelNumber null.
     */
    public OSInfo() {
        setClientVersionCode("5.5.4");
        setVersioncode(100285);
        setBrand(Build.BRAND);
        setModelNumber(Build.MODEL);
        setOsVersion(Build.VERSION.RELEASE);
        setPlatform("android");
        loadTranOsVersion();
        // Converted from pixels to dp once; because putInt drops zero, a height of 0 is never
        // sent.
        statusBarHeight = AndroidUtils.pxToDp(BaseApp.getInstance(),AndroidUtils.getStatusBarHeight(VshowApplication.getInstance()));
    }

    /**
     * Reads the "channel" value stored in the installed APK file and caches it; an empty result is
     * replaced with "google", which is cached as well, so the file is read only on the first call
     * per instance.
     */
    private String getCurrentApkChannel() {
        if (TextUtils.isEmpty(currentChannel)) {
            final String sourceDir = BaseApp.getInstance().getPackageCodePath();
            final File file = new File(sourceDir);
            currentChannel = ChannelReader.readChannelValue(file, "channel");
        }
        if (TextUtils.isEmpty(currentChannel)) {
            currentChannel = SP_GOOGLE;
        }
        return currentChannel;
    }

    /**
     * Null or empty input is ignored and the previous value stays; setChannel, setModelNumber,
     * setOsVersion and setgaid follow the same rule.
     */
    public void setBrand(final String brand) {
        if (TextUtils.isEmpty(brand)) {
            return;
        }
        this.brand = brand;
    }

    public void setChannel(final String channel) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        this.channel = channel;
    }

    @Deprecated
    public void setImsi(final String imsi) {
    }

    public void setModelNumber(final String modelNumber) {
        if (TextUtils.isEmpty(modelNumber)) {
            return;
        }
        this.modelNumber = modelNumber;
    }

    public void setOsVersion(final String osVersion) {
        if (TextUtils.isEmpty(osVersion)) {
            return;
        }
        this.osVersion = osVersion;
    }

    public void setgaid(String gaid) {
        if (TextUtils.isEmpty(gaid)) {
            return;
        }
        this.gaid = gaid;
    }

    public void setGoogleID(String googleID) {
        this.googleID = googleID;
    }

    /**
     * Stores the config in the imsi field, sent under the "imsi" key, and drops the cached JSON,
     * so updateJsonText stays a no-op until the next getJsonText rebuilds it.
     */
    public void setPauseStartConfig(String config) {
        this.imsi = config;
        jsonString = null;
    }

    public void setPopularHideAB(String popularAB) {
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Builds a fresh object on every call from the fields and live state; most string keys are
     * added only when non-empty. It has side effects: getDeviceid may trigger device info
     * initialization, networkType is overwritten, and the session ID is copied into KvStoreHolder.
     */
    private JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // Goes through getDeviceid rather than the field, so a missing ID triggers initialization
        // first.
        String deviceId = getDeviceid();
        if (!TextUtils.isEmpty(deviceId)) {
            putString(json, "deviceid", deviceId);
        }
        if (!TextUtils.isEmpty(this.gaid)) {
            putString(json, "gaid", this.gaid);
        }
        if (!TextUtils.isEmpty(this.imei)) {
            putString(json, "imei", this.imei);
        }
        if (!TextUtils.isEmpty(this.imsi)) {
            putString(json, "imsi", this.imsi);
        }
        if (!TextUtils.isEmpty(this.brand)) {
            putString(json, "brand", this.brand);
        }
        if (!TextUtils.isEmpty(this.curClientVersionCode)) {
            putString(json, "client_version_code", this.curClientVersionCode);
        }
        if (!TextUtils.isEmpty(this.getModelNumber())) {
            putString(json, "model", this.getModelNumber());
        }
        if (!TextUtils.isEmpty(this.getOsVersion())) {
            putString(json, "os_version", this.getOsVersion());
        }
        // channel and current_channel are always present because both fall back to "google";
        // first_installation_time is always present too.
        putString(json, "channel", this.channel);
        putString(json, "current_channel", getCurrentApkChannel());
        putString(json, "first_installation_time", String.valueOf(AppVersionHelper.firstInstallTime));
        // The initial -1 keeps version_code out until a positive code is set.
        if (this.versioncode > 0) {
            putString(json, "version_code", String.valueOf(this.versioncode));
        }
        String userId = AccountManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            putString(json, "user_id", userId);
        }

        //获取当前网络类型
        this.networkType = NetworkTypeUtils.getNetworkType(VshowApplication.getInstance());
        // Added whenever the utility returns non-null, even an empty string, because putString
        // only skips null.
        putString(json, "net_type", this.networkType);

        String scene = AccountManager.getInstance().getPopularSceneStr();
        if (!TextUtils.isEmpty(scene)) {
            putString(json, "scene", scene);
        }
        if (!TextUtils.isEmpty(alg)) {
            putString(json, "alg", alg);
        }
        if (!TextUtils.isEmpty(rec_id)) {
            putString(json, "rec_id", rec_id);
        }
        if (!TextUtils.isEmpty(sp_code)) {
            putString(json, "sp_code", sp_code);
        }
        if (!TextUtils.isEmpty(platform)) {
            putString(json, "platform", platform);
        }
        if (!TextUtils.isEmpty(language)) {
            putString(json, "system_language", language);
        }
        if (!TextUtils.isEmpty(locale)) {
            putString(json, "locale", locale);
        }
        if (!TextUtils.isEmpty(androidId)) {
            putString(json, "android_id", androidId);
        }
        if (model_grade != 0) {
            putInt(json, "model_grade", model_grade);
        }
        if (!TextUtils.isEmpty(mTranosVersion)) {
            putString(json, "tranos_version", mTranosVersion);
        }
        try {
            // Put directly instead of through the helpers, so no null or zero filtering applies to
            // the speed estimate.
            json.put("net_speed", StatisticsManager.getInstance().getSpeedEstimate(5));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KvStoreHolder.INSTANCE.setSessionId(StatisticsManager.getInstance().getSessionId());
        putString(json, "session_id", StatisticsManager.getInstance().getSessionId());
        putString(json, "event_id", StatisticsManager.getInstance().getEventId());

        // Dropped when the height is 0, because putInt skips zero.
        putInt(json, "statusBarHeight", statusBarHeight);

        String userType = AccountManager.getInstance().getUserType();
        // Only null is filtered here, so an empty user type is still sent.
        if (userType != null) {
            putString(json, "account_type", userType);
        }
        return json;
    }


    /**
     * Always rebuilds and re-serializes, caching the result. On a serialization exception the
     * previous string is kept; with useOld set and no previous string, "" is stored and returned
     * instead of null.
     */
    private String toJson(boolean useOld) {
        JSONObject json = toJSONObject();
        try {
            jsonString = json.toString();
        } catch (Exception e) {
            if (useOld && jsonString == null) {
                jsonString = "";
            }
        }
        return jsonString;
    }

    /**
     * Silently skips a null object, a null key or a zero value, so 0 can never be written through
     * this helper; JSON errors are printed and swallowed.
     */
    public static void putInt(JSONObject json, String key, int value) {
        if (json == null) {
            return;
        }
        if (key == null || value == 0) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips a null object, key or value but keeps empty strings; JSON errors are printed and
     * swallowed.
     */
    public static void putString(JSONObject json, String key, String value) {
        if (json == null) {
            return;
        }
        if (key == null || value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCurrentChannel() {
        if (TextUtils.isEmpty(currentChannel)) {
            return getCurrentApkChannel();
        }
        return currentChannel;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getBrand() {
        return brand == null ? "unkonw" : brand;
    }

    public String getChannel() {
        return channel;
    }

    public String getImsi() {
        return imsi;
    }

    public String getImei() {
        return imei;
    }

    /**
     * When the ID is empty, the startup task is given this instance under LOCK so it can fill the
     * field; the field is read after that call returns and the lock is released.
     */
    public String getDeviceid() {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(deviceid)) {
                // 启动任务加载
                StartupTasks.Companion.initDeviceInfo(VshowApplication.getInstance(), this);
            }
        }
        return deviceid;
    }

    public String getClientVersionCode() {
        return curClientVersionCode;
    }

    public String getgaid() {
        return gaid;
    }

    public String getGoogleID() {
        return googleID;
    }

    /**
     * Not a stored flag: each call re-reads AccountManager.isActive and overwrites isFirstUse.
     */
    public boolean getIsFirstUse() {
        isFirstUse = AccountManager.getInstance().isActive();
        return isFirstUse;
    }

    public int getSimCount() {
        return simCount;
    }

    /**
     * Always rebuilds the JSON; toJson(true) returns "" rather than null when the very first
     * serialization fails.
     */
    public String getJsonText() {
        return toJson(true);
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLanguage() {
        return language;
    }

    public String getAndroidId() {
        return androidId;
    }

    public int getModel_grade() {
        return model_grade;
    }

    public void setModel_grade(int model_grade) {
        this.model_grade = model_grade;
    }

    /**
     * Rejects null and one-character IDs, so "x" is ignored; an accepted ID is also passed to
     * ProcessSourceManager.
     */
    public void setDeviceid(String deviceid) {
        if (deviceid == null || deviceid.length() <= 1) {
            return;
        }
        this.deviceid = deviceid;
        ProcessSourceManager.INSTANCE.setDeviceId(deviceid);
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setClientVersionCode(String currentClientVersionCode) {
        this.curClientVersionCode = currentClientVersionCode;
    }

    public void setSimCount(int simCount) {
        this.simCount = simCount;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * Calls android.os.SystemProperties.get(key, "") by reflection; a reflection failure is logged
     * and, like an unset property, yields "", so the result is never null.
     */
    public String getProperties(String key) {
        String value = "";
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getMethod("get", String.class, String.class);
            String tmpValue = (String) getMethod.invoke(null, key, "");
            if (!TextUtils.isEmpty(tmpValue)) {
                value = tmpValue;
            }
        } catch (Exception e) {
            Log.e("OSInfo", "getProperties:", e);
        }
        return value;
    }

    public String getSpCode() { return sp_code; }

    public void setSpCode(final String spCode) {
        sp_code = spCode;
    }

    /**
     * Needs a video with both a non-empty algorithm and a non-empty recommendation ID. An
     * unchanged pair returns early so the JSON is not rebuilt, and a new pair refreshes the cached
     * JSON only if it already exists.
     */
    public void setRecommendInfo(AfVideoInfo video) {
        if (video == null) {
            return;
        }
        if (TextUtils.isEmpty(video.getRecommendAlgorithm())
                || TextUtils.isEmpty(video.getRecommendId())) {
            return;
        }
        if (TextUtils.equals(this.alg, video.getRecommendAlgorithm()) && TextUtils.equals(this.rec_id, video.getRecommendId())) {
            return;
        }
        StringBuilder log = new StringBuilder("recommend");
        log.append(" alg=").append(video.getRecommendAlgorithm())
                .append(", rec_id=").append(video.getRecommendId())
                .append(", vid=").append(video.vid)
                .append(", title=").append(video.tips);
        this.alg = video.getRecommendAlgorithm();
        this.rec_id = video.getRecommendId();
        updateJsonText();
    }

    @SuppressLint("CheckResult")
    public void clearRecommendInfo() {
        // Returns early when there is nothing to clear, avoiding a background rebuild.
        if (alg == null && rec_id == null) {
            return;
        }
        alg = null;
        rec_id = null;
        // Builds the JSON on the IO scheduler and stores it on the main thread, but only if no
        // recommendation info was set in the meantime; otherwise the result is dropped. The
        // subscription is not kept, so it cannot be cancelled.
        Observable.fromCallable(this::toJSONObject).map(JSONObject::toString).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(str -> {
                    if (alg == null && rec_id == null) {
                        jsonString = str;
                    }
                });
    }

    /**
     * Before the first getJsonText there is no cached string, so this does nothing; useOld false
     * means a failed serialization keeps the old string.
     */
    public void updateJsonText() {
        if (jsonString == null) {
            return;
        }
        toJson(false);
    }

    public String getAlg() {
        return alg;
    }

    public String getRecId() {
        return rec_id;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getTranOSType(){
        return getProperties("ro.tranos.type");
    }

    //取ro.os_version_name 属性值，以v开头时去掉开头的v
    public String getTranOSVersion_name() {
        String str = getProperties("ro.os_version_name");
        if (TextUtils.isEmpty(str)){
            return "";
        }
        else if (str.toLowerCase().startsWith("v")){
            return str.substring(1);
        }
        return str;
    }

    /**
     * Tries ro.tranos.version, then ro.os_product.version, then the type and version name
     * concatenated (empty only when both are empty), then the prefix table in getHiOSVersion110.
     * The result can be null, in which case the next call searches again.
     */
    public String loadTranOsVersion() {
        if (!TextUtils.isEmpty(mTranosVersion)) {
            return mTranosVersion;
        }
        mTranosVersion = getProperties("ro.tranos.version");
        if (TextUtils.isEmpty(mTranosVersion)) {
            mTranosVersion = getProperties("ro.os_product.version");
        }
        if (TextUtils.isEmpty(mTranosVersion)) {
            mTranosVersion = getTranOSType() + getTranOSVersion_name();
        }
        if (TextUtils.isEmpty(mTranosVersion)) {
            mTranosVersion = getHiOSVersion110();
        }
        return mTranosVersion;
    }


    @Override
    public String toString() {
        // Lists only the identifying fields, not IDs, account data or recommendation info.
        return "OSInfo{" +
                "channel=" + channel +
                ", brand=" + brand +
                ", modelNumber=" + modelNumber +
                ", osVersion=" + osVersion +
                ", mSystemVersion=" + mTranosVersion +
                ", versionCode=" + versioncode +
                ", versionName=" + curClientVersionCode + '}';
    }
    /**
     * Set once in the constructor, in dp.
     */
    private final int statusBarHeight;//状态栏高度(dp)
}
