/*
 * Runs ad configuration and splash ("START") ads as one shared object. Config comes from the
 * server, or from the saved JSON when the check interval has not passed and the SDK is still
 * uninitialized. It then either initializes AdManager or replaces its configs, and a change of
 * START advert id clears cached ads and reloads. Loaded START ads wait in cachedAds, keyed by
 * session id, until a screen takes their provider, while foreground and background changes trigger
 * refetching and warm-start display. The object also opens ad links, fires tracker URLs, counts
 * daily shows and reports load results.
 */
package com.talriza.chat.room.ad;

import logging.Logger2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aliyun.quview.R;
import com.androidnetworking.common.Priority;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tn.incentives.tornetra.IncentivesTornetraVideoAdActivity;
import com.tn.libad.AdInfo2;
import com.tn.libad.AdListener2;
import com.tn.libad.AdManager;
import com.tn.libad.AdProvider;
import com.tn.libad.config.room.AdConfigData;
import com.tn.libad.impl.pdb.bean.PdbEventTrackers;
import com.tn.libad.impl.pdb.bean.PdbLink;
import com.tn.libad.impl.pdb.bean.req.AppBean;
import com.tn.libad.impl.pdb.bean.req.DeviceBean;
import com.tn.libad.impl.pdb.bean.req.ReqData;
import com.tn.libad.impl.pdb.bean.req.UserBean;
import com.tn.libad.impl.pdb.room.PdbAdInfo;
import com.talriza.chat.LaunchSharePreferenceUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.ad.activity.AdActivity;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.rx.RxBaseResponse;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.activity.home.bean.AdIntervalConfig;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import app.events.EventCache;
import app.hosts.HostUrls;
import app.rx.RxSchedulers;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.PermissionCompat;
import executor.AppExecutors;
import json.JsonUtils;
import testing.MonkeyDetector;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdConfigHelper {
    private static final String TAG = "AdConfigHelper";
    private static volatile AdConfigHelper instance;
    private static final Object LOCK = new Object();
    /**
     * Keyed by the session id that onAdLoaded receives. getStartAdId and checkStartAdWarmStart
     * only ever look at the first entry the HashMap iterator returns.
     */
    private final HashMap<String, CachedAd> cachedAds = new HashMap<>();
    private SharedPreferences prefs;

    /**
     * Set by fetchConfigIfIdle and checkCachedAdConfig so only one of those loads runs at a time.
     * It is cleared in the fetch callbacks, but stays set while a retry is pending.
     */
    private final AtomicBoolean configFetching = new AtomicBoolean(false);

    /**
     * True from the START load call until its onAdLoaded or onError callback. While set,
     * fetchStartAd returns without starting a second load and without notifying the listener.
     */
    private final AtomicBoolean startAdLoading = new AtomicBoolean(false);
    /**
     * Held weakly so a registered screen can still be collected. notifyAdReady silently does
     * nothing once the referent is gone.
     */
    private WeakReference<AdReadyListener> readyListener;
    private String extraData = "";
    /**
     * Set only by updateAdConfig and cleared by both fetchAdConfig callbacks. It blocks repeated
     * updateAdConfig calls while one request is in flight.
     */
    private volatile boolean configRequesting = false;
    /**
     * Start time of the last updateAdConfig request, used for its 1500 ms debounce. Zero means
     * none has been made yet.
     */
    private volatile long lastRequestTime = 0;

    /**
     * Chooses between the foreground and background intervals in getAdInterval, and picks the
     * reason codes passed to fetchStartAd.
     */
    private volatile boolean inForeground = false;

    /**
     * Counts scheduled config retries and is capped at 3 by onError and scheduleRetry. It is reset
     * to 0 only after a response with code 0.
     */
    private int retryCount = 0;

    /**
     * Stays 2 until the second foreground transition and is 4 afterwards. checkStartAdWarmStart
     * treats 2 as cold start, 4 as warm start, and refuses any other value.
     */
    private int launchType = 2;
    /**
     * Only tested for null to tell the first foreground transition from later ones. It is assigned
     * once and not cleared anywhere in this class.
     */
    private String sessionId;
    private AdIntervalConfig intervalConfig;


    /**
     * The provider that loaded a START ad, kept so a screen can later take it through
     * takeAdProvider. Whether the ad has expired is decided by provider.isReady() in getStartAdId,
     * not by loadTime.
     */
    public static class CachedAd {
        private com.tn.libad.AdProvider provider;
        private String positionType;
        private String adId;
        private long loadTime;

        public CachedAd(AdProvider provider, String positionType, String adId) {
            this.provider = provider;
            this.positionType = positionType;
            this.adId = adId;
            this.loadTime = System.currentTimeMillis();
        }
    }

    /**
     * Receives the loaded or already cached ad id, or null when fetchStartAd ends without an ad
     * (monkey run, no START provider, skipped reason 6, or load error).
     */
    public interface AdReadyListener {
        void onAdReady(String adId);
    }

    /**
     * Restores the saved intervals so getAdInterval has values before the server sends any.
     */
    private AdConfigHelper() {
        initIntervalConfig();
    }

    /**
     * Double-checked locking. The volatile field ensures a thread that skips the lock still sees a
     * fully constructed instance.
     */
    public static AdConfigHelper getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AdConfigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null unregisters the listener. Only one listener is held, so each call replaces the
     * previous one.
     */
    public void setReadyListener(AdReadyListener listener) {
        if (listener == null) readyListener = null;
        else readyListener = new WeakReference<>(listener);
    }


    private void notifyAdReady(String adId) {
        // Copied into a local so a concurrent setReadyListener(null) cannot null the field between
        // the check and get().
        WeakReference<AdReadyListener> wr = readyListener;
        if (wr == null) return;
        AdReadyListener listener = wr.get();
        if (listener != null) {
            listener.onAdReady(adId);
        }
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Must be called once at startup. It records the current foreground state, starts a config
     * check if in the foreground, and then registers for every later foreground/background change.
     */
    public void onAppLaunched(Context context) {
        inForeground = AndroidUtils.isAppInForeground(context);
        if (inForeground) {
            Logger2.Companion.log(TAG, "应用启动--前台");
            AdConfigHelper.getInstance().checkAdConfig();
        } else {
            Logger2.Companion.log(TAG, "应用启动--后台");
        }
        // 监听应用前后台变化
        VshowApplication.getInstance().getActivityLifecycle().addListener(this::onAppForegroundChanged);
    }


    /**
     * Going to the background preloads a START ad with reason 9. The first return to the
     * foreground creates sessionId and keeps launchType 2. Each later return sets launchType 4 and
     * fetches with reason 3 before checking whether to show a splash ad. Exceptions are printed
     * and swallowed, so the lifecycle callback never throws.
     */
    private void onAppForegroundChanged(boolean isBackground) {
        try {
            if (isBackground) {
                inForeground = false;
                Logger2.Companion.log(TAG, "后台");
                fetchStartAd(9);
            } else {
                inForeground = true;
                Logger2.Companion.log(TAG, "前台");
                AdConfigHelper.getInstance().checkAdConfig();
                if (sessionId == null) {
                    launchType = 2;
                    sessionId = UUID.randomUUID().toString();
                } else {
                    launchType = 4;
                    fetchStartAd(3);
                }
                Activity topActivity = VshowApplication.getInstance().getActivityLifecycle().getTopActivity();
                //判断当前的Activity是否是launch
                if (isLauncherRoot(topActivity)) {
                    AdConfigHelper.getInstance().checkStartAdWarmStart(topActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once AdManager is initialized. buildLoadParams runs on the io scheduler because
     * it reads resources, network state and the cached user. AdManager.init then runs on the main
     * thread. A failure reaches the empty onError and leaves the SDK uninitialized, so a later
     * checkAdConfig can try the cached config again.
     */
    public void initAdSdk(Context context, List<AdConfigData> adConfigDataList) {
        if (AdManager.INSTANCE.isInitialized()) return;
        Logger2.Companion.log(TAG, "initAdSdk  adConfigDataList:" + adConfigDataList);
        initTrackerAsync();
        Single.just(adConfigDataList)
                .map(list -> {
                    com.tn.libad.AdConfig adConfig = buildLoadParams(context, list);
                    return adConfig;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<com.tn.libad.AdConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(com.tn.libad.AdConfig adConfig) {
                        AdManager.INSTANCE.init(context.getApplicationContext(), adConfig);
                        //初始化ad-sdk之后，立即开始拉取start广告
                        AdConfigHelper.getInstance().fetchStartAd(inForeground ? 7 : 6);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    /**
     * Wraps the config list together with the app, device and user data built by buildReqData. It
     * throws whatever buildReqData throws, which then reaches the Single's onError.
     */
    private static com.tn.libad.AdConfig buildLoadParams(Context context, List<AdConfigData> list) throws Throwable {
        com.tn.libad.AdConfig adConfig = new com.tn.libad.AdConfig();
        adConfig.setAdConfigList(list);
        adConfig.setDebug(HostUrls.Companion.isRelease());
        adConfig.setTestDevice(false);
        ReqData reqData = buildReqData(context.getApplicationContext());
        adConfig.setReqData(reqData);
        return adConfig;
    }

    /**
     * Looks up by position type. loadAdById passes names such as "INDEX_FLOAT" here.
     */
    public AdConfigData getAdConfig(String positionType) {
        return AdManager.INSTANCE.findConfig(positionType);
    }


    /**
     * The checks run in order. An uninitialized SDK returns without notifying. A monkey run
     * notifies null, and a load already in progress returns. A ready cached ad notifies its id. A
     * missing START provider notifies null, and reason 6 notifies null. Only after all of these
     * does a load start. The reason travels as a string into the report's extra field.
     */
    public void fetchStartAd(int reason) {
        AdManager instance = AdManager.INSTANCE;
        if (!instance.isInitialized()) {
            Logger2.Companion.log(TAG, "start fetchStartAd  waiting config");
            return;
        }

        if(MonkeyDetector.isUserMonkey()){
            Logger2.Companion.log(TAG, "start fetchStartAd  err .isUserAMonkey");
            notifyAdReady(null);
            return;
        }


        if (startAdLoading.get()) {
            Logger2.Companion.log(TAG, "start fetchStartAd  ing...");
            return;
        }
        String adId = getStartAdId();
        if (!TextUtils.isEmpty(adId)) {
            Logger2.Companion.log(TAG, "start fetchStartAd  still has ad...  no need to fetch");
            notifyAdReady(adId);
            return;
        }
        Logger2.Companion.log(TAG, "start fetchStartAd  requestStatus:" + reason);
        AdProvider provider = instance.getProvider("START");
        if (provider != null) {
            if (6 == reason) {
                Logger2.Companion.log(TAG, "冷启时不请求");
                notifyAdReady(null);
                return;
            }
            startAdLoading.set(true);
            AdConfigData config = provider.getAdConfig();
            AdListener2 listener2 = new com.tn.libad.AdListener2() {
                @Override
                public void onAdLoaded(AdInfo2 info) {
                    String ad_id = info.getSessionId();
                    cachedAds.put(ad_id, new CachedAd(provider, "START", ad_id));
                    Logger2.Companion.log(TAG, "fetchStartAd  onLoad id:" + ad_id);
                    startAdLoading.set(false);
                    // Reports type 0 (event 100338) with priority minus one as item_type, so
                    // priority 1 is reported as "0". Error code 0 means success, and the session
                    // id goes in activity_id.
                    reportAdEvent(config.getAdvertPriority() - 1, config.getAdvertId(), 0, 0, 0,
                            info.getSessionId(), reason + "");
                    notifyAdReady(ad_id);
                }

                @Override
                public void onError(int i, String s) {
                    startAdLoading.set(false);
                    if (1 == i) {
                        i = 9035;
                    } else if (-2 == i) {
                        i = 9000;
                    } else if (-100 == i) {
                        i = 9009;
                    } else if (-101 == i) {
                        i = 9003;
                    } else if (i == -1 || -102 == i) {
                        i = 9031;
                    }
                    Logger2.Companion.log(TAG, "fetchStartAd  onErr  code：" + i + "  msg:" + s);
                    reportAdEvent(config.getAdvertPriority() - 1, config.getAdvertId(), 0, i, 0,
                            null, reason + "");
                    notifyAdReady(null);
                }

                @Override
                public void onStart() {

                }
            };
            // A priority-1 START config loads through preloadAd, and every other priority uses
            // loadAd. Both report back through the same listener.
            if (provider.getAdConfig().getAdvertPriority() == 1) {
                provider.preloadAd(listener2);
            } else {
                provider.loadAd(listener2);
            }

        } else {
            Logger2.Companion.log(TAG, "fetchStartAd  onErr iAdProvider is null");
            notifyAdReady(null);
        }

    }


    /**
     * The daily cap applies only to configs whose enable flag is 1. A negative showFrequency means
     * no cap; for example, frequency 3 with 3 shows counted today fails. A disabled config skips
     * the cap and still loads. Cap reached, missing config and missing provider all report
     * onError(1, "").
     */
    private void loadAd(Context context, AdConfigData data, com.tn.libad.AdListener2 adListener) {
        if (data != null && data.getEnableFlag() == 1) {
            int frequency = data.getShowFrequency();
            final int count = getShowCount(context, data);
            if (frequency >= 0 && count >= frequency) {
                //超过上限
                adListener.onError(1, "");
                return;
            }
            String source = data.getAdvertId();
        }
        if (data == null) {
            //没有配置
            adListener.onError(1, "");
            return;
        }
        AdProvider provider = AdManager.INSTANCE.getProvider(data.getPositionType());
        if (provider != null) {
            provider.loadAd(adListener);
        } else {
            //无法获得广告
            adListener.onError(1, "");
        }
    }


    /**
     * Converts to the application context so the SharedPreferences opened in getShowCount are not
     * tied to a screen.
     */
    private void loadAdById(Context context, String adUnitId, com.tn.libad.AdListener2 adListener) {
        Context applicationContext = context.getApplicationContext();
        AdConfigData data = getAdConfig(adUnitId);
        loadAd(applicationContext, data, adListener);
    }


    /**
     * Uses the same key that fetchAdConfig stamps through SyncManager after a successful response.
     * With a 5 minute interval and a stamp 2 minutes old, no request is made. In that case the
     * saved JSON is still used to initialize the SDK if it is not yet initialized. The network
     * check comes after that fallback, so the cached path also works offline.
     */
    public void checkAdConfig() {
        if (MonkeyDetector.isUserMonkey()) return;

        long interval = AdConfigHelper.getInstance().getAdInterval(); // 获取前台，后台广告请求间隔
        final boolean res = isIntervalElapsed("ad_config_check_sp_key",
                interval);
        if (!res) {
            Logger2.Companion.log(TAG, "checkAdConfig  没有到间隔时间 " + interval);
            if (!AdManager.INSTANCE.isInitialized()) {
                checkCachedAdConfig();
            }
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            return;
        }
        fetchConfigIfIdle();
    }


    /**
     * compareAndSet makes the check and the claim one atomic step, so two concurrent callers
     * cannot both start a request.
     */
    public void fetchConfigIfIdle() {
        if (configFetching.compareAndSet(false, true)) {
            fetchAdConfig();
        }
    }


    private void fetchAdConfig() {
        Logger2.Companion.log(TAG, "fetch ad  fetch config");
        String path = HostUrls.Companion.getBaseUrl() + "lannetro/advert/config?";
        HttpUtils.getInstance().get(path, new HttpUtils.HttpCallback(true) {
            @Override
            public void onError(int errorCode, String msg) {
                // Retries only retryable codes, while fewer than 3 retries have happened and the
                // network is up. On that path configFetching stays true until a later attempt
                // finishes. Otherwise the flag is released and the stored sync time for the check
                // key is reset.
                configRequesting = false;
                Logger2.Companion.log(TAG, "fetch ad  config onError :" + msg);
                if(CommonUtils.isRetryableError(errorCode) && retryCount < 3 && AndroidUtils.isNetworkAvailable()){
                    scheduleRetry();
                    return;
                }
                configFetching.compareAndSet(true, false);
                SyncManager.getInstance().resetSyncTime("ad_config_check_sp_key");
            }

            @Override
            public void onSuccess(String data) {
                // Released before parsing, so a response with a non-zero code leaves nothing
                // blocked and is otherwise ignored. A null parse result is sent to onError with
                // -99.
                configFetching.compareAndSet(true, false);
                configRequesting = false;
                RxBaseResponse<List<AdConfigData>> response = JsonUtils.fromJson(data,
                        new TypeToken<RxBaseResponse<List<AdConfigData>>>() {
                        }.getType());
                if (response != null && response.getCode() == 0) {
                    retryCount = 0;
                    SyncManager.getInstance().markSyncTime("ad_config_check_sp_key");
                    List<AdConfigData> adConfigDataList = response.getData();
                    //本地缓存config
                    LaunchSharePreferenceUtils.INSTANCE.setAdConfig(data);
                    if (adConfigDataList == null) {
                        // An empty list still goes through applyConfigs or initAdSdk, so a server
                        // that returns no configs clears existing ones.
                        adConfigDataList = Collections.emptyList();
                    }
                    AdManager adManager = AdManager.INSTANCE;
                    if (adManager.isInitialized()) {
                        // Read before applyConfigs replaces it. If the old and new START advert
                        // ids differ, including when either is missing (for example "a1" before
                        // and none after), cached ads from the old provider are dropped. Without
                        // clearing them, fetchStartAd would return early with the stale id instead
                        // of loading with reason 8.
                        AdConfigData startOld = adManager.findConfig("START");
                        AdConfigData startNew = null;
                        for (AdConfigData config : adConfigDataList) {
                            if (TextUtils.equals("START", config.getPositionType())) {
                                startNew = config;
                                break;
                            }
                        }
                        AdManager.INSTANCE.applyConfigs(adConfigDataList);
                        boolean needReload = !TextUtils.equals(startOld == null ? null : startOld.getAdvertId(), startNew == null ? null : startNew.getAdvertId());
                        if (needReload) {
                            cachedAds.clear();
                            fetchStartAd(8);
                        }
                    } else {
                        AdConfigHelper.getInstance().initAdSdk(VshowApplication.getInstance(),
                                adConfigDataList);
                    }
                } else {
                    if (response == null) onError(-99, "");
                }
            }
        }, Priority.MEDIUM, false, false, null, false);
    }


    /**
     * Falls back to the saved server response. A null string returns without claiming
     * configFetching. Parsing runs on io and initialization on main, and the flag is released on
     * both success and error.
     */
    private void checkCachedAdConfig() {
        String config = LaunchSharePreferenceUtils.INSTANCE.getAdConfig();
        if (config == null) {
            Logger2.Companion.log(TAG, "checkAdConfig  缓存的配置数据为空 ");
            return;
        }
        if (configFetching.compareAndSet(false, true)) {
            Logger2.Companion.log(TAG, "checkAdConfig  缓存的配置:" + config);
            Observable.just(config)
                    .map(s -> parseConfigList(s))
                    .compose(RxSchedulers.INSTANCE.ioToMain())
                    .subscribe(new Observer<List<AdConfigData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<AdConfigData> adConfigDataList) {
                            if (!AdManager.INSTANCE.isInitialized()) {
                                initAdSdk(VshowApplication.getInstance(), adConfigDataList);
                            }
                            configFetching.set(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            configFetching.set(false);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    /**
     * A null response or a non-zero code gives an empty list rather than null, so initAdSdk still
     * initializes the SDK with no configs.
     */
    private List<AdConfigData> parseConfigList(String json) throws Throwable {
        RxBaseResponse<List<AdConfigData>> response = JsonUtils.fromJson(json,
                new TypeToken<RxBaseResponse<List<AdConfigData>>>() {
                }.getType());
        List<AdConfigData> list =
                response != null && response.getCode() == 0 ? response.getData() : null;
        if (list == null) list = Collections.emptyList();
        return list;
    }


    /**
     * The delay grows with the attempt number: 5 s, 10 s and 15 s for retries 1 to 3.
     * Observable.timer emits on RxJava's computation scheduler by default, so fetchAdConfig is
     * called from that thread.
     */
    private void scheduleRetry() {
        if (retryCount >= 3) {
            return;
        }
        retryCount++;
        if(retryCount <= 0) retryCount = 1;
        Observable.timer(retryCount * 5000L, TimeUnit.MILLISECONDS)
                .take(1)
                .map(delay -> retryFetch(delay))
                .subscribe();
    }

    /**
     * Runs inside the timer's map. A synchronous exception from fetchAdConfig schedules the next
     * retry instead of reaching the stream, and the delay value is passed through unchanged.
     */
    private Long retryFetch(Long num) throws Throwable {
        try {
            fetchAdConfig();
        } catch (Exception e) {
            scheduleRetry();
        }
        return num;
    }

    /**
     * Bypasses the check interval and configFetching. It is skipped while its own request is in
     * flight or within 1500 ms of its previous start; for example, calls at 0 and 1000 ms send one
     * request, and a call at 1600 ms may send another.
     */
    public void updateAdConfig() {
        if (configRequesting) {
            Logger2.Companion.log("reportAD", "updateAdConfig return");
            return;
        }
        if (lastRequestTime != 0 && (System.currentTimeMillis() - lastRequestTime < 1500)) {
            Logger2.Companion.log("reportAD", "updateAdConfig time return");
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        Logger2.Companion.log("reportAD", "updateAdConfig requestHttpData");
        configRequesting = true;
        fetchAdConfig();
    }

    private static void initTracker() {
        EventCache.getInstance().syncEventIds();
    }

    /**
     * Runs the event-id sync on the shared executor so callers on the main thread do not wait for
     * it.
     */
    public void initTrackerAsync() {
        AppExecutors.getInstance().getExecutor().submit(AdConfigHelper::initTracker);
    }

    public void onAdDismissed(PdbAdInfo info) {
    }

    /**
     * Reports event 100103 with the mapped position code and bid id, marks the ad as shown, and
     * fires impression trackers. It then increments today's count under a key built from
     * info.getAdUnitId(), while getShowCount reads keys built from AdConfigData.getAdvertId().
     */
    public void onAdShown(Context activity, PdbAdInfo info, String positionType) {
        if (info == null) return;
        String pos = mapPositionCode(positionType);
        String rid = info.getBidId();
        StatisticsManager.getInstance().reportActivityEvent(100103, null, pos, null, rid);
        info.setShowState(1);
        trackImpression(info);
        recordShowCount(activity, info.getAdUnitId());
    }

    /**
     * The fragment path has no Router, so openAdLink falls back to the hosting activity's router
     * or a new one.
     */
    public void showAdInFragment(Fragment ctx, PdbAdInfo info, String positionId) {
        if (ctx == null) return;
        openAdWithoutRouter(ctx.getActivity(), ctx.getContext(), info, positionId);
    }

    /**
     * Passes the application context, which is why openAdLink adds FLAG_ACTIVITY_NEW_TASK to its
     * intents.
     */
    public void showAd(Activity activity, PdbAdInfo info, Router router, String positionId) {
        if (activity == null) return;
        openAd(activity, activity.getApplicationContext(), info, router, positionId);
    }

    private void openAdWithoutRouter(Activity act, Context appCtx, PdbAdInfo info, String positionId) {
        openAd(act, appCtx, info, null, positionId);
    }

    /**
     * Known position types become "1" to "6", and null becomes "-1". Any other value is returned
     * unchanged; for example, "EXIT_POPUP" gives "4".
     */
    private String mapPositionCode(String positionType) {
        if (positionType == null) return "-1";
        switch (positionType) {
            case "START":
                return "1";
            case "INDEX_FLOAT":
                return "2";
            case "START_POPUP":
                return "3";
            case "EXIT_POPUP":
                return "4";
            case "TASK_CENTER":
                return "5";
            case "INFO_STREAM":
                return "6";
            default:
                return positionType;
        }
    }

    /**
     * The click event 100111 is reported whenever info is non-null, even without a link. Click
     * trackers fire only if openAdLink actually opened something.
     */
    private void openAd(Activity act, Context appCtx, PdbAdInfo info, Router router, String positionId) {
        String url = null;
        if (info != null) {
            String pos = mapPositionCode(positionId);
            String rid = info.getBidId();
            StatisticsManager.getInstance().reportActivityEvent(100111, null, pos, null, rid);
        }
        if (info != null && info.getLink() != null) {
            url = info.getLink().getUrl();
        }
        if (openAdLink(act, appCtx, url, router)) {
            trackClick(info);
        }
    }


    /**
     * Fire-and-forget GET with no callback, used for tracker URLs. Results and failures are not
     * observed.
     */
    public void requestUrl(String url) {
        HttpUtils.getInstance().get(url, null, Priority.MEDIUM, false,
                false, null, false);
    }

    /**
     * Impression trackers are the plain imptrackers list plus any event trackers whose event is 1.
     */
    private void trackImpression(PdbAdInfo data) {
        if (data == null) return;
        ArrayList<String> trackUrl = collectUrls(data.getEventtrackers(), data.getImptrackers(), 1);
        trackUrls(trackUrl);
    }

    /**
     * Click trackers come from the link's clicktrackers plus any event trackers whose event is 5.
     * A missing link contributes only event trackers.
     */
    private void trackClick(PdbAdInfo data) {
        if (data == null) return;

        PdbLink pdbLink = data.getLink();
        ArrayList<String> trackUrl = collectUrls(data.getEventtrackers(), pdbLink == null ? null : pdbLink.getClicktrackers(), 5);
        trackUrls(trackUrl);
    }

    private void trackUrls(List<String> data) {
        if (data == null || data.isEmpty()) return;
        for (String str : data) {
            requestUrl(str);
        }
    }


    /**
     * Copies the plain URL list first, so the caller's list is never modified. It then appends
     * matching event-tracker URLs, skipping null entries and empty URLs. For example, imptrackers
     * [u1] with event trackers {1,u2} and {5,u3} and event 1 gives [u1, u2]. Duplicates are kept,
     * so a URL in both lists is requested twice.
     */
    private ArrayList<String> collectUrls(List<PdbEventTrackers> eventtrackers, List<String> eventTrackerUrl, int event) {
        ArrayList<String> trackUrl = new ArrayList<>();
        if (eventTrackerUrl != null && !eventTrackerUrl.isEmpty()) {
            trackUrl = new ArrayList<>(eventTrackerUrl);
        }
        if (eventtrackers != null && !eventtrackers.isEmpty()) {
            for (PdbEventTrackers eventTracker : eventtrackers) {
                if (eventTracker != null && !TextUtils.isEmpty(eventTracker.getUrl())
                        && eventTracker.getEvent() == event) {
                    trackUrl.add(eventTracker.getUrl());
                }
            }
        }
        return trackUrl;
    }

    public boolean openLinkInActivity(Activity activity, String link) {
        if (activity == null) return false;
        return openLink(activity, activity.getApplicationContext(), link);
    }

    public boolean openLinkInFragment(Fragment fragment, String link) {
        if (fragment == null) return false;
        return openLink(fragment.getActivity(), fragment.getContext(), link);
    }


    /**
     * Opens without a Router and without firing any click trackers.
     */
    private boolean openLink(Activity activity, Context context, String link) {
        return openAdLink(activity, context, link, null);
    }


    /**
     * Links are tried in this order: internal links, then "http" prefixes (this also matches
     * https) in the web view, then "lannetro:" deep links, then any app handling ACTION_VIEW.
     * NEW_TASK is added because the context may be the application context.
     */
    public boolean openAdLink(Activity activity, Context context, String link, Router router) {
        // A null context or a null or empty link opens nothing and returns false, so openAd fires
        // no click trackers.
        if (context == null || link == null || link.length() == 0) return false;
        if (CommonUtils.openInternalLink(context, link)) return true;
        if (link.startsWith("http")) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("bannerhtmlurl", link);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } else if (link.startsWith("lannetro:")) {
            Uri uri = Uri.parse(link);
            final com.talriza.chat.message.DeepLinkHandler handler;
            // The deep-link handler gets a FragmentActivity when either argument is one,
            // preferring the activity. Otherwise it gets a plain context.
            if (activity instanceof FragmentActivity) {
                handler = new com.talriza.chat.message.DeepLinkHandler((FragmentActivity) activity);
            } else if (context instanceof FragmentActivity) {
                handler = new com.talriza.chat.message.DeepLinkHandler((FragmentActivity) context);
            } else {
                handler = new com.talriza.chat.message.DeepLinkHandler(context);
            }
            Router newRouter = router;
            // The main tab screen's own router takes priority over the one passed in. An "ad"
            // router is created only when neither is available.
            if (activity instanceof MainTabActivity) {
                newRouter = ((MainTabActivity) activity).getRouter();
            } else if (context instanceof MainTabActivity) {
                newRouter = ((MainTabActivity) context).getRouter();
            }
            if (newRouter == null) newRouter = new Router("ad");
            handler.handleUri(uri, 0, newRouter);
            handler.releaseLater();
            return true;
        } else {
            // startActivity throws when no installed app handles the URI. That case is caught, and
            // the method falls through to return false.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * User fields are filled only for logged-in users with cached info. The birth year is parsed
     * from "yyyy-MM-dd", so "1995-03-14" gives 1995. Strings of four characters or fewer, and
     * unparsable ones, leave the year unset without failing.
     */
    private static UserBean buildUserBean() {
        UserBean userBean = new UserBean();
        //仅登陆后打这些参数给广告
        if (AppPreferences.getInstance().isLoggedIn()) {
            AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
            if (userInfo != null) {
                userBean.setGender(userInfo.sex);
                //yyyy-MM-dd
                String birthday = userInfo.getBirthday();
                if (birthday != null && birthday.length() > 4) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date birthDate = format.parse(birthday);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(birthDate);
                        userBean.setYob(calendar.get(Calendar.YEAR));

                    } catch (Exception e) {
                    }
                }
            }
        }
        return userBean;
    }


    /**
     * Builds the app, device and user request data sent with ad requests. Network names map to
     * connection types: Wifi 2, mobile 3, 2G 4, 3G 5, 4G 6, and anything else 0. The first
     * configured locale's language is also stored in VshowApplication.cachedValue.
     */
    public static ReqData buildReqData(Context context) {
        ReqData reqData = new ReqData();

        AppBean appBean = new AppBean();
        Resources res = context.getResources();
        appBean.setName(res.getString(R.string.app_name));
        appBean.setKeywords("social,video,africa");
        appBean.setBundle("com.talriza.chat");
        appBean.setVer("5.5.4");

        DeviceBean deviceBean = new DeviceBean();
        int connectionType = 0;
        String networkType = NetworkTypeUtils.getNetworkType(VshowApplication.getInstance());
        if (TextUtils.equals(networkType, "Wifi")) {
            connectionType = 2;
        } else if (TextUtils.equals(networkType, "2G")) {
            connectionType = 4;
        } else if (TextUtils.equals(networkType, "3G")) {
            connectionType = 5;
        } else if (TextUtils.equals(networkType, "4G")) {
            connectionType = 6;
        } else if (TextUtils.equals(networkType, "mobile")) {
            connectionType = 3;
        }
        String lang = res.getConfiguration().getLocales().get(0).getLanguage();
        VshowApplication.cachedValue = lang;
        deviceBean.setLanguage(lang);
        deviceBean.setConnectiontype(connectionType);
        deviceBean.setDevicetype(4);
        deviceBean.setMake(Build.MANUFACTURER);
        deviceBean.setModel(Build.MODEL);
        deviceBean.setOs("android");
        deviceBean.setOsv(Build.VERSION.RELEASE);

        UserBean userBean = buildUserBean();
        reqData.setApp(appBean);
        reqData.setUser(userBean);
        reqData.setDevice(deviceBean);
        return reqData;
    }


    /**
     * prefs is opened lazily from the first context passed and reused afterwards. The key joins
     * the advert id, four-digit year, 1-based month and day with no separators. For advert "a7" on
     * the 5th of March, that is "a7", then the year, then "35". A new day gives a new key, so
     * counts restart at 0.
     */
    private int getShowCount(Context context, AdConfigData data) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("ad_config_sp",
                    Context.MODE_PRIVATE);
        }
        String key = "" + Calendar.getInstance().get(Calendar.YEAR) +
                (Calendar.getInstance().get(Calendar.MONTH) + 1)
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String sp_key = data.getAdvertId() + key;
        int count = prefs.getInt(sp_key, 0);
        return count;
    }

    /**
     * Uses the same date suffix as getShowCount. It reads the count, adds one and writes it back
     * with apply(), so the write is asynchronous.
     */
    private void recordShowCount(Context context, String adUnitId) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("ad_config_sp",
                    Context.MODE_PRIVATE);
        }
        String key = "" + Calendar.getInstance().get(Calendar.YEAR) +
                (Calendar.getInstance().get(Calendar.MONTH) + 1)
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String sp_key = adUnitId + key;
        int count = prefs.getInt(sp_key, 0);
        prefs.edit().putInt(sp_key, count + 1).apply();
    }


    /**
     * Type 0 creates event 100338, and any other type creates event 100319. Priority goes to
     * item_type, type to video_id, the error code to extra_1 and the error count to extra_2. A
     * null advert id, activity id or extra leaves those fields at the event's defaults.
     */
    public void reportAdEvent(int advertPriority, String advert_id, int type, int errorCode,
                              int errCnt, String activityId, String la_1) {
        Event1Min event;
        if (type == 0) {
            event = StatisticsManager.getInstance().createEventForType(100338);
        } else {
            event = StatisticsManager.getInstance().createEventForType(100319);
        }
        Logger2.Companion.log(TAG, "reportAD  status:" + type
                + "   result:" + errorCode + "   extra:" + la_1);

        event.item_type = advertPriority + "";
        if (advert_id != null) event.item_id = advert_id;

        event.video_id = type + "";
        //错误码
        event.extra_1 = errorCode + "";
        event.extra_2 = errCnt + "";
        if (activityId != null) {
            event.activity_id = activityId;
        }
        if (la_1 != null) {
            event.extra = la_1;
        }
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }


    /**
     * The in-memory config keeps the raw server values. The stored copy is raised to at least 5
     * minutes, so a background value of 60000 ms is saved as 300000. getAdInterval applies the
     * same floor, so both give 5 minutes.
     */
    public void updateIntervalConfig(JsonElement adIntervalConfig) {
        if (adIntervalConfig != null) {
            AdIntervalConfig config = JsonUtils.fromJsonElement(adIntervalConfig, AdIntervalConfig.class);
            if (config != null) {
                intervalConfig = config;
                saveIntervalConfig(config);
            }
        }
    }

    /**
     * Missing stored values default to 0, which getAdInterval raises to 5 minutes.
     */
    private void initIntervalConfig() {
        if (intervalConfig != null) return;
        intervalConfig = new AdIntervalConfig(
                AppPreferences.getInstance().getLong("key_ad_foreground_interval", 0),
                AppPreferences.getInstance().getLong("key_ad_background_interval", 0));
    }

    private void saveIntervalConfig(AdIntervalConfig config) {
        if (config != null) {
            AppPreferences.getInstance().putLong("key_ad_background_interval",
                    config.getAdBackgroundInterval() == null
                            || config.getAdBackgroundInterval() <= 5 * 60 * 1000 ? 5 * 60 * 1000 : config.getAdBackgroundInterval());
            AppPreferences.getInstance().putLong("key_ad_foreground_interval",
                    config.getAdForegroundInterval() == null
                            || config.getAdForegroundInterval() <= 5 * 60 * 1000 ? 5 * 60 * 1000 : config.getAdForegroundInterval());
        }
    }

    /**
     * Picks the foreground or background value from inForeground, with a floor of 300000 ms.
     * 600000 stays as it is, while 120000 or a null value becomes 300000.
     */
    public long getAdInterval() {
        Long interval = null;
        if (intervalConfig != null) {
            if (inForeground) {
                interval = intervalConfig.getAdForegroundInterval();
            } else {
                interval = intervalConfig.getAdBackgroundInterval();
            }
        }
        if (interval == null || interval < 5 * 60 * 1000) {
            interval = 5 * 60 * 1000L;
        }
        return interval;
    }

    public void loadIndexFloatAd(Context context, com.tn.libad.AdListener2 adListener) {
        loadAdById(context.getApplicationContext(), "INDEX_FLOAT", adListener);
    }

    public void loadExitPopupAd(Context context, com.tn.libad.AdListener2 adListener) {
        loadAdById(context.getApplicationContext(), "EXIT_POPUP", adListener);
    }

    /**
     * A missing, null or non-numeric "wait_for_start_interval" throws inside the try. That
     * exception is swallowed, leaving the stored value unchanged.
     */
    public void parseWaitInterval(JsonObject json) {
        try {
            int interval = json.getAsJsonObject().get("wait_for_start_interval").getAsInt();
            LaunchSharePreferenceUtils.INSTANCE.setAndroidWaitForStartInterval(interval);
        } catch (Exception e) {
        }
    }

    public void loadStartPopupAd(Context context, com.tn.libad.AdListener2 adListener) {
        loadAdById(context.getApplicationContext(), "START_POPUP", adListener);
    }


    /**
     * Removes the entry, so each cached ad's provider can be taken only once. An unknown id
     * returns null.
     */
    public AdProvider takeAdProvider(String adId) {
        AdConfigHelper.CachedAd cachedAd = cachedAds.get(adId);
        cachedAds.remove(adId);
        return cachedAd == null ? null : cachedAd.provider;
    }

    /**
     * Only the first entry from the HashMap iterator is checked. If its provider is no longer
     * ready, that entry is removed and null is returned for this call, even when other entries
     * remain. An entry with a null value keeps its key and that id is returned.
     */
    public String getStartAdId() {
        if (cachedAds.isEmpty()) return null;
        String adId = null;
        Iterator<Map.Entry<String, CachedAd>> it = cachedAds.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<String, AdConfigHelper.CachedAd> id = it.next();
            AdConfigHelper.CachedAd ad = id.getValue();
            adId = id.getKey();
            if (ad != null && !ad.provider.isReady()) {
                it.remove();
                Logger2.Companion.log(TAG, "hasStartAd out of cache time. adId:" + adId);
                adId = null;
            }
        }
        return adId;
    }

    /**
     * Returns false when a ready ad is cached, or when the SDK is initialized with no START
     * provider. It also returns false when a START config exists and today's AdShareData count has
     * reached its showFrequency; for example, frequency 2 with 2 shows. In every other case it
     * returns true, including while the SDK is still uninitialized.
     */
    public boolean shouldWaitForStartAd() {
        if (!TextUtils.isEmpty(getStartAdId())) {
            Logger2.Companion.log(TAG, "needToWaitAdWhenColdStart 有广告，不用等 ");
            return false;
        } else {
            AdManager adManager = AdManager.INSTANCE;
            if (adManager.isInitialized() && adManager.getProvider("START") == null) {
                Logger2.Companion.log(TAG, "needToWaitAdWhenColdStart 配置都没有不用等");
                return false;
            } else {
                AdConfigData data = adManager.findConfig("START");
                if (data != null
                        && (data == null ? 0 : data.getShowFrequency()) <= AdShareData.INSTANCE.getShowCount()) {
                    Logger2.Companion.log(TAG, "needToWaitAdWhenColdStart 次数或者时间限制不用显示");
                    return false;
                }
                return true;
            }
        }
    }


    /**
     * The START ad is shown only when all checks pass. Privacy must be agreed and launchType must
     * be 2 or 4. The incentive video screen must not be on top, and a ready ad must be cached. A
     * warm start must not be a return from a permission request and must come at least 60 s after
     * the last show. Today's count must be below showFrequency. With no cached ad it fetches
     * instead (cold start uses 1 in the foreground and 2 in the background, warm start uses 3) and
     * returns false.
     */
    public boolean checkStartAdWarmStart(Activity activity) {
        int agreePrivacy = LaunchSharePreferenceUtils.INSTANCE.getAgreePrivacy();
        if (agreePrivacy <= 0) {
            Logger2.Companion.log(TAG, "没有同意协议");
            return false;
        }

        int reason = 0;
        boolean isColdStart = 2 == launchType;
        if (isColdStart) {
            reason = 1;
        }
        boolean isWarmStart = 4 == launchType;
        if (isWarmStart) {
            reason = 3;
        }
        if (!isColdStart && !isWarmStart) {
            Logger2.Companion.log(TAG, "checkStartAdWhenWarnStart  launchType " + VshowApplication.getInstance().uid + " not 2");
            return false;
        }
        Activity topActivity = VshowApplication.getInstance().activityLifecycle.getTopActivity();
        if(topActivity instanceof IncentivesTornetraVideoAdActivity){
            Logger2.Companion.log(TAG, "checkStartAd  showing tornetra video ");
            return false;
        }

        final String adId = getStartAdId();
        if (TextUtils.isEmpty(adId)) {
            Logger2.Companion.log(TAG, "checkStartAd  empty ");
            if (isColdStart) reason = inForeground ? 1 : 2;
            fetchStartAd(reason);
            return false;
        }
        if (isWarmStart) {
            if (PermissionCompat.hook.isRequestingPermissions()) {
                Logger2.Companion.log(TAG, "从权限等三方APP回来，不显示广告");
                return false;
            }
            long lastShowTime = AdShareData.INSTANCE.getLastStartTime();
            long now = System.currentTimeMillis();
            long diff = now - lastShowTime;
            long limit = 60 * 1000;
            if (limit > diff) {
                Logger2.Companion.log(TAG, "checkStartAd isWarmStart lastShowTime: " + diff
                        + "ms ago, limit:" + limit);
                return false;
            }

        }

        //检查开屏广告次数限制
        AdConfigData oConfig = AdManager.INSTANCE.findConfig("START");
        // A missing START config gives frequency 0, which is never greater than the count, so no
        // splash ad is shown without a config.
        int showFrequency = oConfig == null ? 0 : oConfig.getShowFrequency();
        AdShareData adShareData = AdShareData.INSTANCE;
        int todayShowCount = adShareData.getShowCount();
        if (showFrequency <= todayShowCount) {
            Logger2.Companion.log(TAG, "checkStartAd  showFrequency: " + showFrequency
                    + "  todayShowCount:" + todayShowCount);
            return false;
        }
        // Takes the same first key that getStartAdId just reported as ready, because the map is
        // not changed in between.
        Iterator<String> it = cachedAds.keySet().iterator();
        if (it.hasNext()) {
            String adId2 = it.next();
            activity.overridePendingTransition(0, 0);
            AdActivity.startAd(activity, adId2);
            Logger2.Companion.log(TAG, "checkStartAd show startAd adId:" + adId2);
            // Records the show time used by the 60 s warm-start gap, raises today's count, and
            // starts a config refresh that ignores the check interval.
            adShareData.setLastStartTime(System.currentTimeMillis());
            adShareData.saveShowCount(todayShowCount + 1);
            fetchConfigIfIdle();
            return true;
        }
        return false;
    }


    /**
     * 判断是否需要继续执行逻辑
     *
     * @param timeKey sp 存储的key
     * @param time    间隔时间 单位是  毫秒   小于等于 0 时直接通过
     * @return 是否 需要继续执行   true 继续执行   false 不继续执行
     */
    public synchronized boolean isIntervalElapsed(String timeKey, long time) {
        // Example: with a stored time T and an interval of 300000, now = T + 299999 returns false
        // and now = T + 300000 returns true. The method is synchronized because callers may run on
        // different threads.
        if (time <= 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long cacheTime = AppPreferences.getInstance().getLong(timeKey, 0);
        if (cacheTime == 0) { // 如果 cacheTime 为 0，说明是第一次执行，返回 true
            return true;
        }
        boolean res = false;
        // 如果当前时间大于等于缓存时间加上时间间隔，说明已经过了了间隔时间，可以继续执行
        if (currentTime >= cacheTime + time) {
            res = true;
        }
        return res;
    }


    /**
     * A null activity returns false. A LaunchActivity that is its task's root returns false, as
     * does one whose intent is not MAIN with category LAUNCHER. A non-root LaunchActivity with
     * that intent returns true, and so does every other activity type.
     */
    private boolean isLauncherRoot(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity instanceof LaunchActivity) {
            if (activity.isTaskRoot()) {
                return false;
            }
            Intent intent = activity.getIntent();
            boolean isValid = intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(intent.getAction());
            if (!isValid) {
                return false;
            }
        }
        return true;
    }

}
