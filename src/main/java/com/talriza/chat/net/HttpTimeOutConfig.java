/*
 * Process-wide singleton that wraps Firebase Remote Config to supply per-network HTTP timeouts and
 * a video host, and that decides and persists several A/B variants through AccountManager. fetch()
 * creates and configures the config client once. Its completion listener records whether
 * activation succeeded and then derives the preset-video variant from that flag. The home-feed
 * variant is cached in mLocalType, and the save methods also store it under one key.
 * getLocalPopularType rebuilds it once per process from bits of VshowApplication.initFlags, while
 * fetchHomeRandomAb and the save methods overwrite it. Stored values outlive the process, so the
 * first decided preset-video variant stays in place across restarts.
 */
package com.talriza.chat.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.main.tab.ab.HomeAbViewModel;
import com.talriza.chat.utils.AccountManager;

import app.util2.NetworkUtils2;

public class HttpTimeOutConfig {
    private static final String TAG = "HttpTimeOutConfig";
    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked check also sees a
     * fully built instance.
     */
    private static volatile HttpTimeOutConfig mInstance;
    private static final Object LOCK = new Object();
    /**
     * These prefixes are joined with the upper-cased network type to form the remote timeout keys.
     */
    private static final String CONNECT_TIMEOUT = "connectTimeout_";
    private static final String READ_WRITE_TIMEOUT = "readWriteTimeout_";
    private static final String AB_TEST_CONFIG_KEY = "key_ab_test_config";
    private static final String POPULAR_TYPE_DOUBLE = "popularTypeDouble";
    private static final String PUBLISH_TYPE = "publishType";
    public static final String NEW_USER_DISPATCH_AB_CONFIG = "newUserDispatchAbConfig";
    public static final String NEW_USER_DISPATCH_COUNTER = "newUserDispatchCnt";
    public static final String NEW_USER_DISPATCH_SERVERMISS_COUNTER = "newUserDispatchMissCnt";
    public static final String NEW_USER_DISPATCH_LABEL = "newUserDispatchlabel";
    public static final String NEW_USER_DISPATCH_OFFLINE_LABEL = "newUserOfflinelabel";
    public static final String TREND_MODE_AB_CONFIG = "trendModeAbConfig";
    private static final String USE_PRESET_VIDEO_TYPE = "usepresetvideoType";
    private static final String VIDEO_HOST = "videoHost";
    /**
     * Counters are increased only while they are at or below this value, so they stop at 4: 3
     * becomes 4, and then 4 fails the check.
     */
    public static final int NEW_USER_DISPATCH_COUNTER_MAX = 3;
    private FirebaseRemoteConfig mRemoteConfig;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Cached home-feed variant, one of the LOCAL_POPULAR_TYPE_* codes. The save methods mirror it
     * under POPULAR_TYPE_DOUBLE, and getLocalPopularType reads that key back whenever this holds
     * -1.
     */
    private int mLocalType = -1;
    private int mLocalPublishType = -1;
    private int mLocalUsePresetVideoType = -1; // 服务下发值
    public static final int LOCAL_POPULAR_TYPE_FAILED = -1;
    public static final int LOCAL_POPULAR_TYPE_SINGLE = 1;
    public static final int LOCAL_POPULAR_TYPE_DOUBLE = 2;
    private static final int LOCAL_POPULAR_TYPE_SINGLE_RANDOM = 3;
    private static final int LOCAL_POPULAR_TYPE_DOUBLE_RANDOM = 4;
    public static final int LOCAL_POPULAR_TYPE_C = 5;
    public static final int LOCAL_POPULAR_TYPE_D = 6;
    private static final int LOCAL_PUBLISH_TYPE_A = 1;
    private static final int LOCAL_PUBLISH_TYPE_B = 2;
    private static final int LOCAL_PUBLISH_TYPE_A_R = 3;
    private static final int LOCAL_PUBLISH_TYPE_B_R = 4;
    private static final int LOCAL_USE_PRESET_VIDEO_A = 1;//下发 A 预设进后台
    private static final int LOCAL_USE_PRESET_VIDEO_B = 2;//下发 B 不预设进后台
    private static final int LOCAL_USE_PRESET_VIDEO_DEFAULT_A = 3;//没有AB测试，未取到cenfig，默认为A
    private HomeAbViewModel.Callback2 listener;

    private HttpTimeOutConfig() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static HttpTimeOutConfig getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new HttpTimeOutConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only the first call configures the client, with a 3600 s minimum fetch interval, a 10 s
     * fetch timeout and in-app defaults from the abconfig XML resource. Both setters are
     * asynchronous, and their tasks are not awaited.
     */
    private void initFetch() {
        if (mRemoteConfig == null) {
            mRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .setFetchTimeoutInSeconds(10)
                    .build();
            mRemoteConfig.setConfigSettingsAsync(configSettings);
            mRemoteConfig.setDefaultsAsync(R.xml.abconfig);
        }
    }

    public void fetch() {
        // Any exception during setup or listener registration is logged.
        try {
            if (mRemoteConfig == null) {
                initFetch();
            }
            // The token request only logs its result; getResult() throws when the task failed, and
            // the inner catch absorbs that.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                try {
                    Log.e(TAG, task.getResult() == null ? "null" : task.getResult());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            mRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                // Stored before the callback runs, because callbackUsePresetVideoResult reads this
                // flag back to choose between the A/B variants and the default.
                AccountManager.getInstance().putBoolean(AB_TEST_CONFIG_KEY, task.isSuccessful());
                callbackUsePresetVideoResult();
                Log.e(TAG, "cls:" + getClass().getSimpleName() + ", threadId:" + Thread.currentThread().getId() +
                        ", method:fetchAndActivate:" + task.isSuccessful() +
                        ", msg:" + (task.getException() == null ? "null" : task.getException().getLocalizedMessage()));
            });
        } catch (Exception e) {
            Log.e(TAG, "fetch failed", e);
        }
    }

    /**
     * Returns true for stored codes 1 and 3 and when nothing is stored, since -1 counts as default
     * A. Returns false for 2 and for any other value.
     */
    public boolean isUsePresetVideoType() {
        int mLocalUsePresetVideoType = getLocaluseprestVideoType();
        if (mLocalUsePresetVideoType == -1) {
            mLocalUsePresetVideoType = LOCAL_USE_PRESET_VIDEO_DEFAULT_A;
        }
        return mLocalUsePresetVideoType == LOCAL_USE_PRESET_VIDEO_A ||
                mLocalUsePresetVideoType == LOCAL_USE_PRESET_VIDEO_DEFAULT_A;
    }

    /**
     * Synchronized and guarded by the stored value, so the variant is decided at most once across
     * fetches and restarts. Example: a successful fetch with usepresetvideoType true stores 1, and
     * later fetches returning false leave it at 1.
     */
    private synchronized void callbackUsePresetVideoResult() {
        if (getLocaluseprestVideoType() != -1) { // 已强缓存，无需重重新设置
            return;
        }
        final boolean isHasAbTestConfig = AccountManager.getInstance().getBoolean(AB_TEST_CONFIG_KEY, false);
        final boolean isUsePresetVideoType = mRemoteConfig.getBoolean(USE_PRESET_VIDEO_TYPE);

        // Without a successful activation the remote boolean is ignored, and default A (3) is
        // stored.
        if (isHasAbTestConfig) {
            mLocalUsePresetVideoType = isUsePresetVideoType ? LOCAL_USE_PRESET_VIDEO_A : LOCAL_USE_PRESET_VIDEO_B;
        } else {
            mLocalUsePresetVideoType = LOCAL_USE_PRESET_VIDEO_DEFAULT_A;
        }
        saveUseprestVideoTolocal();
    }

    public void fetchImsi() {
    }

    public void fetchHomeRandomAb() {
        // Proceeds only when the cached variant is -1, double, single-random or double-random;
        // single, C and D are kept as they are.
        if (mLocalType != LOCAL_POPULAR_TYPE_FAILED &&
                mLocalType != LOCAL_POPULAR_TYPE_DOUBLE &&
                mLocalType != LOCAL_POPULAR_TYPE_SINGLE_RANDOM &&
                mLocalType != LOCAL_POPULAR_TYPE_DOUBLE_RANDOM
        ) {
            return;
        }
        int tmpType = LOCAL_POPULAR_TYPE_FAILED;
        String aType = "failed";
        try {
            String deviceid = VshowApplication.osInfo.getDeviceid();
            if (TextUtils.isEmpty(deviceid)) {
                deviceid = "deviceIdIsNull";
            }
            // The device-id hash puts each device in a stable bucket; every device with an empty
            // id shares the placeholder's bucket.
            int uid = deviceid.hashCode();
            // Negative hashes are shifted up by Integer.MAX_VALUE. Example: a hash of -5 becomes
            // 2147483642, and 2147483642 % 3 = 2, which selects C.
            if (uid < 0) {
                uid = Integer.MAX_VALUE + uid;
            }
            int modResult = uid % 3;
            //modResult：0、1、2、对应的是单列、D、C
            switch (modResult) {
                case 0:
                    tmpType = LOCAL_POPULAR_TYPE_SINGLE;
                    aType = "single";
                    break;
                case 1:
                    tmpType = LOCAL_POPULAR_TYPE_D;
                    aType = "D";
                    break;
                case 2:
                    tmpType = LOCAL_POPULAR_TYPE_C;
                    aType = "C";
                    break;
                default:
                    //do nothing
                    break;
            }
        } catch (Exception e) {
            //do nothing
        } finally {
            // Runs even after an exception, storing -1 in that case, so the guard above lets the
            // next call retry the bucketing.
            saveHomeAb(tmpType, aType);
        }

    }

    public boolean isHasPopularType() {
        return mLocalType != LOCAL_POPULAR_TYPE_FAILED;
    }

    public boolean isDoubleType() {
        return mLocalType == LOCAL_POPULAR_TYPE_DOUBLE || mLocalType == LOCAL_POPULAR_TYPE_DOUBLE_RANDOM;
    }

    public int getLocalPopularType() {
        int initFlag = VshowApplication.initFlags;
        // Bit 4 of initFlags marks that this block already ran in the process. On the first call
        // the cached variant is cleared, the bit is set, and the stored variant may be rewritten
        // before it is read back below.
        if ((initFlag & 4) != 4) {
            mLocalType = LOCAL_POPULAR_TYPE_FAILED;
            VshowApplication.initFlags |= 4;
            // With bit 8 set, the variant comes from stored server labels, and the counter
            // matching the stored config letter (C/D or A/B) is increased. An empty or unknown
            // letter changes no counter.
            if ((VshowApplication.initFlags & 8) == 8) {
                int sendCount = AccountManager.getInstance(). // 根据本地统计累加
                        getInt(NEW_USER_DISPATCH_COUNTER, 0);
                setStartDispatchNew(false);
                String abConfig = AccountManager.getInstance()//判断新用户分发策略，决定是否对counter计数
                        .getString(NEW_USER_DISPATCH_AB_CONFIG, "");
                if (!TextUtils.isEmpty(abConfig)) {
                    if (abConfig.equals("C") || abConfig.equals("D")) {
                        int sendServerMissCount = AccountManager.getInstance().
                                getInt(NEW_USER_DISPATCH_SERVERMISS_COUNTER, 0);
                        if (sendServerMissCount <= NEW_USER_DISPATCH_COUNTER_MAX) {
                            AccountManager.getInstance().
                                    putInt(NEW_USER_DISPATCH_SERVERMISS_COUNTER, ++sendServerMissCount);
                        }
                    } else if (abConfig.equals("A") || abConfig.equals("B")) {
                        if (sendCount <= NEW_USER_DISPATCH_COUNTER_MAX) {
                            AccountManager.getInstance().
                                    putInt(NEW_USER_DISPATCH_COUNTER, ++sendCount);
                        }
                    }
                }
            } else if ((VshowApplication.initFlags & 16) == 16) {
                // Bit 16 without bit 8 also takes the variant from stored labels but increases no
                // counter.
                setStartDispatchNew(false);
            } else {
                // With neither bit set, an online device gets A, while an offline one still uses
                // the offline label.
                setStartDispatchNew(true);
            }
        }
        // setStartDispatchNew writes only to storage, so this read is what loads its choice into
        // mLocalType.
        if (mLocalType == LOCAL_POPULAR_TYPE_FAILED) {
            mLocalType = AccountManager.getInstance().getInt(POPULAR_TYPE_DOUBLE, LOCAL_POPULAR_TYPE_FAILED);
        }
        return mLocalType;
    }

    /**
     * Picks a dispatch letter and a matching variant code, stores the code under
     * POPULAR_TYPE_DOUBLE and passes the letter to osInfo. B with D is the starting pair and is
     * kept for label 3.
     */
    private void setStartDispatchNew(boolean fetchConfig) {
        AccountManager.getInstance().
                getInt(NEW_USER_DISPATCH_COUNTER, 0);
        //设置分发策略
        String addconfig = "B";
        int tmpType = LOCAL_POPULAR_TYPE_D;
        boolean isNetAvalable = NetworkUtils2.isNetworkAvailableWithTimeout(VshowApplication.getInstance(), 0);//断网不等待超时
        if (isNetAvalable) {
            if (!fetchConfig) {
                int serverLabel = AccountManager.getInstance().
                        getInt(NEW_USER_DISPATCH_LABEL, 0);
                // Online labels: 2 gives C, 3 keeps B/D, and 0 (nothing stored) or any other value
                // gives A.
                switch (serverLabel) {
                    case 2:
                        addconfig = "C";
                        tmpType = LOCAL_POPULAR_TYPE_C;
                        break;
                    case 3:
                        //do nothing
                        break;
                    default:
                        addconfig = "A";
                        tmpType = LOCAL_POPULAR_TYPE_SINGLE;
                        break;
                }
            } else {
                addconfig = "A";
                tmpType = LOCAL_POPULAR_TYPE_SINGLE;
            }
        } else {
            int serverLabel = AccountManager.getInstance().
                    getInt(NEW_USER_DISPATCH_OFFLINE_LABEL, 0);
            // Offline labels map 0 to C, unlike the online branch where 0 gives A. Example: a
            // device with no stored offline label that starts offline gets C.
            switch (serverLabel) {
                case 0:
                case 2:
                    addconfig = "C";
                    tmpType = LOCAL_POPULAR_TYPE_C;
                    break;
                case 3:
                    //do nothing
                    break;
                default:
                    addconfig = "A";
                    tmpType = LOCAL_POPULAR_TYPE_SINGLE;
                    break;
            }
        }
        AccountManager.getInstance().putInt(POPULAR_TYPE_DOUBLE, tmpType);
        VshowApplication.osInfo.setPauseStartConfig(addconfig);
    }

    /**
     * Updates the cache and storage together so that later reads of either agree.
     */
    private void saveHomeAb(int tmpType, String aType) {
        mLocalType = tmpType;
        AccountManager.getInstance().putInt(POPULAR_TYPE_DOUBLE, mLocalType);
    }

    /**
     * Logged-in users get the random codes (3 or 4) and others get the fixed codes (1 or 2); isV1
     * selects double over single.
     */
    private void saveToLocal(boolean isV1, boolean isLogin) {
        if (isLogin) {
            mLocalType = isV1 ? LOCAL_POPULAR_TYPE_DOUBLE_RANDOM : LOCAL_POPULAR_TYPE_SINGLE_RANDOM;
        } else {
            mLocalType = isV1 ? LOCAL_POPULAR_TYPE_DOUBLE : LOCAL_POPULAR_TYPE_SINGLE;
        }
        AccountManager.getInstance().putInt(POPULAR_TYPE_DOUBLE, mLocalType);
    }

    /**
     * Random mode resets the variant to -1, which lets fetchHomeRandomAb re-bucket on its next
     * call. Otherwise success maps to double (2) and failure to single (1).
     */
    public void savePopularAbToLocal(boolean isSuccess, boolean isRandom) {
        if (isRandom) {
            mLocalType = LOCAL_POPULAR_TYPE_FAILED;
        } else {
            mLocalType = isSuccess ? LOCAL_POPULAR_TYPE_DOUBLE : LOCAL_POPULAR_TYPE_SINGLE;
        }
        AccountManager.getInstance().putInt(POPULAR_TYPE_DOUBLE, mLocalType);
    }


    public void saveFailedPopularAbToLocal(boolean isSuccess) {
        mLocalType = isSuccess ? LOCAL_POPULAR_TYPE_DOUBLE : LOCAL_POPULAR_TYPE_SINGLE;
        AccountManager.getInstance().putInt(POPULAR_TYPE_DOUBLE, mLocalType);
    }

    public boolean isPublishTypeA() {
        return false;
    }

    /**
     * Random codes 3/4 or fixed codes 1/2 are stored under publishType; getLocalPublishType reads
     * them back and returns -1 when nothing is stored.
     */
    private void savePublishTypeToLocal(boolean isTypeA, boolean isRandom) {
        if (isRandom) {
            mLocalPublishType = isTypeA ? LOCAL_PUBLISH_TYPE_A_R : LOCAL_PUBLISH_TYPE_B_R;
        } else {
            mLocalPublishType = isTypeA ? LOCAL_PUBLISH_TYPE_A : LOCAL_PUBLISH_TYPE_B;
        }
        AccountManager.getInstance().putInt(PUBLISH_TYPE, mLocalPublishType);
    }

    private int getLocalPublishType() {
        return AccountManager.getInstance().getInt(PUBLISH_TYPE, -1);
    }

    /**
     * -1 means no preset-video variant has been stored yet.
     */
    private int getLocaluseprestVideoType() {
        return AccountManager.getInstance().getInt(USE_PRESET_VIDEO_TYPE, -1);
    }

    private void saveUseprestVideoTolocal() {
        AccountManager.getInstance().putInt(USE_PRESET_VIDEO_TYPE, mLocalUsePresetVideoType);
    }

    /**
     * Fetches the remote config when none is held yet; false when there is still none.
     */
    private boolean ensureRemoteConfig() {
        // fetch() builds the config object synchronously but fetches values later, so this
        // guarantees an object, not fresh values. It stays null only if creating the object threw
        // inside fetch.
        if (mRemoteConfig == null) {
            fetch();
        }
        return mRemoteConfig != null;
    }

    /**
     * Returns the empty default string when there is no config object. Before activation
     * completes, Firebase answers with in-app defaults or previously activated values.
     */
    public String remoteVideoHost() {
        if (!ensureRemoteConfig()) {
            return FirebaseRemoteConfig.DEFAULT_VALUE_FOR_STRING;
        }
        return mRemoteConfig.getString(VIDEO_HOST);
    }

    /**
     * The network types "mobile" and "none" share the 3G key, so "mobile" reads
     * readWriteTimeout_3G. Values above Integer.MAX_VALUE are clamped to it, and without a config
     * object the result is 0.
     */
    public int getReadWriteTimeout() {
        if (!ensureRemoteConfig()) {
            return (int) FirebaseRemoteConfig.DEFAULT_VALUE_FOR_LONG;
        }
        String net = com.talriza.chat.base.net.NetworkTypeUtils.getNetworkType(VshowApplication.getInstance());
        if (TextUtils.equals(net, "mobile") || TextUtils.equals(net, "none")) {
            net = "3G";
        }
        long timeout = mRemoteConfig.getLong(READ_WRITE_TIMEOUT + net.toUpperCase());
        if (timeout > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return (int) timeout;
        }
    }

    /**
     * Uses the same key scheme, clamping and fallback as getReadWriteTimeout, with the
     * connectTimeout_ prefix.
     */
    public int getConnectTimeout() {
        if (!ensureRemoteConfig()) {
            return (int) FirebaseRemoteConfig.DEFAULT_VALUE_FOR_LONG;
        }
        String net = com.talriza.chat.base.net.NetworkTypeUtils.getNetworkType(VshowApplication.getInstance());
        if (TextUtils.equals(net, "mobile") || TextUtils.equals(net, "none")) {
            net = "3G";
        }
        long timeout = mRemoteConfig.getLong(CONNECT_TIMEOUT + net.toUpperCase());
        if (timeout > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return (int) timeout;
        }
    }
}
