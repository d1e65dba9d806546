/*
 * Runs one ad load for a code seat and reports the outcome to an AdListener2. A caller sets the
 * config, game info and bidding mode first. prepareRequest then picks the trigger and placement
 * ids, and setPlacementId hands loadAd to Preconditions.d. loadAd checks the returned seat config
 * and its show limit, then starts the timeout timer and, on one branch, calls loadOfflineAd. Every
 * result comes back through the shared callback object. It updates the loading, loaded, timedOut
 * and shown flags and forwards to the listener, but drops load results once timedOut is set.
 * Subclasses supply the current ad, the cache check and the request type, and hook in through the
 * protected on* methods.
 */
package app.ads2;

import android.text.TextUtils;

import com.cloud.hisavana.sdk.api.adx.TBannerView;
import com.cloud.hisavana.sdk.api.config.AdManager;
import com.cloud.hisavana.sdk.b.c_2;
import com.cloud.hisavana.sdk.b.d_2;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.Constants;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.data.bean.response.ConfigCodeSeatDTO;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.cloud.sdk.commonutil.util.DeviceUtil;
import com.cloud.sdk.commonutil.util.Preconditions;
import com.cloud.sdk.commonutil.util.RunTimer;

import callback.BaseRecordFragment;

import app.util2.NetworkUtils2;

import listener.AdListener2;

import request.AdRequest;

import log.AdLog;

import app.video.res.AppContextHolder;

import res.TaskManager;

import convert.NativeInfoConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses must implement isCacheValid, getCurrentAd, getRequestType and onAdsLoaded. The
 * remaining on* methods are empty hooks that the callback calls at fixed points.
 */
public abstract class BaseAdLoader {
    /**
     * 代码位
     */
    protected String codeSeatId;
    /**
     * 代码位配置
     */
    protected ConfigCodeSeatDTO codeSeatConfig;
    /**
     * AD join mode
     */
    protected boolean bidding;
    /**
     * 广告回调
     */
    private AdListener2 listener;
    /**
     * 广告配置
     */
    protected AdRequest adConfig;
    /**
     * 广告数量
     */
    protected int adCount = 1;
    /**
     * 超时时间
     */
    private int timeoutMillis = 60_000;
    /**
     * 计时器
     */
    private final RunTimer timer = new RunTimer();
    /**
     * 是否超时
     */
    protected boolean timedOut = false;
    /**
     * 是否正在加载
     */
    protected boolean loading = false;
    /**
     * 广告是否已加载
     */
    protected boolean loaded = false;
    /**
     * 是否正在展示
     */
    protected boolean shown = false;
    /**
     * AD销毁
     */
    protected boolean destroyed = false;
    /**
     * 待展示广告数量，用于多个广告同时展示
     */
    private final AtomicInteger pendingShowCount = new AtomicInteger(1);
    /**
     * trigger id
     */
    protected String triggerId;

    /**
     * ad placement id
     */
    protected String placementId;

    /**
     * 游戏ID
     */
    protected String gameName;
    /**
     * 游戏场景
     */
    protected String gameScene;
    /**
     * 扩展字段
     */
    protected Map<String, Object> extInfo;
    /**
     * ad 加载来源
     */
    private int sourceType;
    /*
     * ad加载是否忽略缓存
     */
    private boolean ignoreCache;

    /**
     * Passed to AthenaTracker.n each time loadAd gets its seat callback; the constructor always
     * overwrites the default of 1.
     */
    protected int adFormat = 1;
    /**
     * Read only on the loadAd branch where sourceType becomes 1: when true, that branch fails with
     * NETWORK_ERROR instead of starting the timer.
     */
    protected boolean networkFailed;
    /*
     * 是否加载本地广告
     */
    private boolean retryPending = false;
    /*
     * 上一次加载异常信息 主要用来用来埋点
     */
    private String lastError;

    public BaseAdLoader(int adFormat, String codeSeatId) {
        this.adFormat = adFormat;
        this.codeSeatId = codeSeatId;
    }

    /**
     * Clears the flags of one attempt but leaves loading and destroyed alone. It runs before each
     * timer start in loadAd and again in destroy.
     */
    private void resetState() {
        timedOut = false;
        loaded = false;
        shown = false;
        retryPending = false;
    }

    /**
     * Setting retryPending to true makes the next onAdsFailed report its error instead of calling
     * this method again. This allows at most one fallback per attempt until resetState clears the
     * flag.
     */
    private void loadOfflineAd() {
        retryPending = true;
        lastError = "";
        com.cloud.sdk.commonutil.util.g_2.b(AppContextHolder.getContext().getString(TaskManager.ssp_log_msg10),
                com.cloud.sdk.commonutil.util.g_2.c);
        com.cloud.hisavana.sdk.b.g_2.b().f(codeSeatId, false, new com.cloud.hisavana.sdk.b.g_2.a_2() {
            @Override
            public void a(AdsDTO adsDTO, String statusStr) {
                AdLog.getLogger().d("ssp", AdManager.c() ?
                    ("当前离线广告 == " + GsonUtil.d(adsDTO) + "，数据库中离线广告状态str == " + statusStr) : "");
                // The single result is wrapped so it goes through the same callback.onAdsLoaded
                // path as a list. A null ad takes the error branch instead.
                List<AdsDTO> adList = new ArrayList<>();
                adList.add(adsDTO);
                if (adsDTO != null && !adList.isEmpty()) {
                    // Copies the loader's current game fields onto the ad's impression request
                    // bean before the ad is handed on.
                    AdxImpBean adxImpBean = adsDTO.getImpBeanRequest();
                    if (adxImpBean != null) {
                        adxImpBean.gameName = gameName;
                        adxImpBean.gameScene = gameScene;
                        adxImpBean.extInfo = extInfo;
                    }

                    if (callback != null) {
                        callback.onAdsLoaded(adList);
                    }
                } else {
                    // Kept so that callback.onLoadError can pass the status string to
                    // AthenaTracker.e.
                    lastError = statusStr;
                    if (callback != null) {
                        callback.onLoadError(TaErrorCode.AD_NO_CACHED);
                    }
                }
            }
        });
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    protected abstract boolean isCacheValid();

    /**
     * The listener is dropped, so callbacks that arrive later still update flags but notify
     * nobody. The loading flag is not cleared here.
     */
    public void destroy() {
        destroyed = true;
        stopTimer();
        resetState();
        listener = null;
        com.cloud.sdk.commonutil.util.g_2.c();
    }

    /**
     * 获取当前广告
     *
     * @return AdsDTO
     */
    protected abstract AdsDTO getCurrentAd();

    /**
     * 获取请求类型
     *
     * @return 请求类型
     */
    public abstract int getRequestType();

    public AdRequest getAdConfig() {
        return adConfig;
    }

    protected void onClick() {
        // sub class override
    }

    protected void onClose() {
        // sub class override
    }

    /**
     * Setting timedOut makes the callback drop any later load result. In bidding mode the listener
     * gets onBidLoadError with LOAD_AD_TIMEOUT_ERROR; otherwise it gets onTimeOut.
     */
    protected void onTimeout() {
        timedOut = true;
        if (listener != null) {
            AdLog.getLogger().d("ssp", "onTimeOut");
            if (bidding) {
                listener.onBidLoadError(TaErrorCode.LOAD_AD_TIMEOUT_ERROR);
            } else {
                listener.onTimeOut();
            }
        }
    }

    public BaseRecordFragment getCallback() {
        return callback;
    }

    /**
     * Shared sink for every result path: loadAd errors, loadOfflineAd results, the timer, and
     * whatever holds the object returned by getCallback.
     */
    protected final BaseRecordFragment callback = new BaseRecordFragment() {
        @Override
        public void onAdsLoaded(List<AdsDTO> adList) {
            if (adList != null && !adList.isEmpty()) {
                // Each ad gets its source code and the loader's current trigger id before the
                // subclass sees the list.
                for (AdsDTO adsDTO : adList) {
                    applyAdSource(adsDTO);
                    //设置trigger id
                    if (adsDTO != null) {
                        adsDTO.setTriggerId(triggerId);
                    }
                }
                // Only the first ad's impression bean records whether the timeout had fired, as 1
                // for fired and 0 otherwise.
                AdsDTO adsDTO = adList.get(0);
                if (adsDTO != null) {
                    AdxImpBean adxImpBean = adsDTO.getImpBeanRequest();
                    if (adxImpBean != null) {
                        adxImpBean.isTimeOut = timedOut ? 1 : 0;
                    }
                }

                // On a timed-out or empty result, loading is cleared and nothing is forwarded.
                // Otherwise loading stays set for a later callback, such as onAdLoaded or
                // onLoadError, to clear.
                if (!timedOut) {
                    BaseAdLoader.this.onAdsLoaded(adList);
                } else {
                    AdLog.getLogger().d("ssp", "Request time out");
                    loading = false;
                }
            } else {
                AdLog.getLogger().d("ssp", "adList is empty");
                loading = false;
            }
        }

        @Override
        public void onNativeAdLoaded(List<TaNativeInfo> tadNativeInfos) {
            // Loading is cleared before the timeout check, so even a late, discarded result frees
            // the loader for the next prepareRequest.
            loading = false;
            if (timedOut) {
                AdLog.getLogger().d("ssp", "Request time out");
                return;
            }
            stopTimer();
            onNativeAdsLoaded(tadNativeInfos);
            loaded = true;
            if (listener != null) {
                if (tadNativeInfos != null) {
                    AdsDTO adsDTO = getCurrentAd();
                    AthenaTracker.d(adsDTO, triggerId, sourceType);

                    AdLog.getLogger().d("ssp", "onAdLoaded TadNativeInfos size is:=" + tadNativeInfos.size());
                    List<TaNativeInfo> infoList = NativeInfoConverter.convert(tadNativeInfos);

                    // The listener gets the converted list only when the converter returns
                    // non-null and the input list is non-empty. A null input skips tracking as
                    // well.
                    if (infoList != null && tadNativeInfos.size() > 0) {
                        listener.onNativeAdLoaded(infoList);
                    }
                }
            }
            c_2.c().e(3);
        }

        @Override
        public void onAdLoaded() {
            loading = false;
            if (timedOut) {
                AdLog.getLogger().d("ssp", "Request time out");
                return;
            }
            stopTimer();
            loaded = true;
            onLoadSuccess();

            AdsDTO adsDTO = getCurrentAd();
            AthenaTracker.d(adsDTO, triggerId, sourceType);
            if (listener != null) {
                AdLog.getLogger().d("ssp", "onAdLoaded");
                listener.onAdLoaded();
            }

            c_2.c().e(3);
        }

        // Each show counts pendingShowCount down, and shown turns true once the count reaches
        // zero. With a count of 3, the listener hears the first three shows and none after. With
        // the default of 1, only the first show is forwarded. The count drops even when no
        // listener is set.
        @Override
        public void onAdShow() {
            onShow();
            pendingShowCount.decrementAndGet();
            if (listener != null) {
                if (!shown) {
                    shown = pendingShowCount.get() <= 0;
                    com.cloud.sdk.commonutil.util.c_2.Log().d("ssp", "onAdShow");
                    listener.onAdShow();
                }
            }
        }
        @Override
        public void onAdClicked() {
            onClick();
            if (listener != null) {
                AdLog.getLogger().d("ssp", "onAdClicked");
                listener.onAdClicked();
            }
        }

        // Order is the subclass hook, then close tracking for the current ad, then the listener;
        // the banner and native close variants below repeat it.
        @Override
        public void onAdClosed() {
            onClose();
            AthenaTracker.p(getCurrentAd());
            if (listener != null) {
                AdLog.getLogger().d("ssp", "onAdClosed");
                listener.onAdClosed();
            }
        }

        @Override
        public void onTimeOut() {
            BaseAdLoader.this.onTimeout();
        }

        // A timed-out error is dropped after clearing loading. Otherwise the subclass hook runs,
        // then failure tracking with lastError, then the listener, which gets onBidLoadError in
        // bidding mode.
        @Override
        public void onLoadError(TaErrorCode taErrorCode) {
            loading = false;
            if (timedOut) {
                AdLog.getLogger().d("ssp", "Request time out");
                return;
            }
            stopTimer();
            BaseAdLoader.this.onLoadError(taErrorCode);
            //加载失败打点
            AthenaTracker.e(null, triggerId, sourceType, lastError);
            if (listener != null) {
                AdLog.getLogger().d("ssp", "adErrorCode: =" + taErrorCode.getErrorCode() + "  adError：=" + taErrorCode.getErrorMessage());
                if (bidding) {
                    listener.onBidLoadError(taErrorCode);
                } else {
                    listener.onLoadError(taErrorCode);
                }
            }

        }

        // The first failure in an attempt falls back to loadOfflineAd. Because that method sets
        // retryPending, a second failure is passed to onLoadError with rc.
        @Override
        public void onAdsFailed(List<AdsDTO> adList, TaErrorCode rc, AdxImpBean adxImpBean) {
            if (adxImpBean != null) {
                adxImpBean.isTimeOut = timedOut ? 1 : 0;
            }
            super.onAdsFailed(adList, rc, adxImpBean);
            if (retryPending) {
                onLoadError(rc);
            } else {
                loadOfflineAd();
            }
        }

        @Override
        public void onBannerAdClosed(TBannerView tBannerView) {
            onClose();
            AthenaTracker.p(getCurrentAd());
            if (listener != null) {
                AdLog.getLogger().d("ssp", "onAdClosed");
                listener.onBannerAdClosed(tBannerView);
            }
        }

        @Override
        public void onNativeAdClosed(TaNativeInfo taNativeInfo) {
            onClose();
            AthenaTracker.p(getCurrentAd());
            if (listener != null) {
                AdLog.getLogger().d("ssp", "onAdClosed");
                listener.onNativeAdClosed(taNativeInfo);
            }
        }
    };

    /**
     * Handed to the timer in startTimer. When isTimeOut runs, it clears loading and reaches
     * onTimeout through the callback.
     */
    private final RunTimer.a_2 timeoutListener = new RunTimer.a_2() {
        @Override
        public void isTimeOut() {
            loading = false;
            if (callback != null) {
                callback.onTimeOut();
            }
        }
    };

    /**
     * Source code: 3 whenever sourceType is 1, whatever the ad says; otherwise 2 for an ad whose
     * isOfflineAd is true; otherwise 1. For example, with sourceType 0 and an offline ad, the code
     * is 2.
     */
    private void applyAdSource(AdsDTO adsDTO) {
        if (adsDTO == null) {
            return;
        }
        int source = 1;
        if (sourceType == 1) {
            source = 3;
        } else if (adsDTO.isOfflineAd()) {
            source = 2;
        }
        adsDTO.setSource(source);
    }

    /**
     * Does nothing while a load is running. A trigger id is kept only when the config's own id
     * starts with "hisa-". setAdConfig has already stored it with the prefix removed, so
     * "hisa-abc" keeps "abc", while "abc" or a null config gets a fresh id. The placement id
     * follows the same rule.
     */
    public void prepareRequest() {
        if (loading) {
            return;
        }
        if (adConfig == null || adConfig.getTriggerId() == null || !adConfig.getTriggerId().startsWith("hisa-")) {
            triggerId = NetworkUtils2.createTriggerId();
        }
        if (adConfig == null || adConfig.getPlacementId() == null || !adConfig.getPlacementId().startsWith("hisa-")) {
            placementId = DeviceUtil.m();
        }
        setPlacementId(placementId);
    }


    /**
     * Only the flag is set here. Every later step runs in the callback given to d_2.a().g with
     * this code seat.
     */
    public void loadAd() {
        loading = true;
        //获取codeSeat
        d_2.a().g(codeSeatId, false, new d_2.b_2() {
            @Override
            public void a(boolean localConfig, ConfigCodeSeatDTO configCodeSeat) {
                AdLog.getLogger().d("ssp", "loadAdInternal ");
                // sourceType becomes 1 when com.transsion.core.utils.d_2.a() is false or
                // ignoreCache is set; this same test picks the branch further down.
                if (!com.transsion.core.utils.d_2.a() || ignoreCache) {
                    sourceType = 1;
                } else {
                    sourceType = 0;
                }
                codeSeatConfig = configCodeSeat;
                //加载广告打点
                AthenaTracker.n(getRequestType(),
                    triggerId, codeSeatId, adFormat, sourceType, gameName, gameScene, extInfo);
                //判断当前广告位是否存在 是否需要离线广告
                if (!localConfig) {
                    // A false localConfig fails with this error even when a seat object was
                    // returned.
                    AdLog.getLogger().d("ssp", "There is no local config cache");
                    if (callback != null) {
                        callback.onLoadError(TaErrorCode.CONFIG_CACHE_IS_NOT_EXIT_ERROR);
                    }
                } else if (null == configCodeSeat) {
                    AdLog.getLogger().d("ssp", "当前代码位不存在 ----->" + codeSeatId);
                    if (callback != null) {
                        callback.onLoadError(TaErrorCode.CONFIG_IS_NOT_EXIT_ERROR);
                    }
                } else {
                    if (AdManager.c()) {
                        com.cloud.sdk.commonutil.util.g_2.b(String.format(AppContextHolder.getContext().getString(TaskManager.ssp_log_msg1),
                            configCodeSeat.isOfflineAdEnable(),
                            configCodeSeat.getAdShowCountLimit(),
                            configCodeSeat.getCurrentShowTimes(),
                            configCodeSeat.getCarouselTime(),
                            configCodeSeat.getCarouselCount()), com.cloud.sdk.commonutil.util.g_2.b);
                        com.cloud.hisavana.sdk.b.g_2.b().h(codeSeatId);
                    }

                    // A negative limit means no cap. For example, a limit of 5 with 5 shows
                    // already made fails, and a limit of 0 fails on the first load.
                    if (configCodeSeat.getAdShowCountLimit() > -1L
                        && configCodeSeat.getCurrentShowTimes() >= configCodeSeat.getAdShowCountLimit()) {
                        AdLog.getLogger().d("ssp", "当前代码位展示次数达到上限 ----- 已展示次数=" +
                            configCodeSeat.getCurrentShowTimes() + "  展示上限=" + configCodeSeat.getAdShowCountLimit()
                        );
                        if (callback != null) {
                            callback.onLoadError(TaErrorCode.CONFIG_SHOW_COUNT_LIMIT_ERROR);
                        }
                    } else {
                        if (!com.transsion.core.utils.d_2.a() || ignoreCache) {
                            if (networkFailed) {
                                if (callback != null) {
                                    callback.onLoadError(TaErrorCode.NETWORK_ERROR);
                                }
                            } else {
                                // resetState runs before startTimer so that flags left by the
                                // previous attempt cannot drop this attempt's results.
                                resetState();
                                startTimer();
                                loadOfflineAd();
                            }
                            return;
                        }
                        // On the remaining branch, the timer starts only when the subclass reports
                        // a valid cache. Both returns leave loading set for the callback paths to
                        // clear.
                        if (isCacheValid()) {
                            resetState();
                            startTimer();
                        }
                        return;
                    }
                }
                // Reached only after one of the three error branches above.
                loading = false;
            }
        });
    }

    /**
     * timedOut is cleared before the timer is given timeoutListener and timeoutMillis, so the new
     * attempt is not treated as already timed out.
     */
    protected void startTimer() {
        timedOut = false;
        timer.b();
        timer.e(timeoutListener);
        timer.d(timeoutMillis);
        timer.c();
    }

    protected void stopTimer() {
        timer.b();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * 获取离线展示标识
     *
     * @return 1是 0否 -1没有加载到离线广告
     */
    public int getOfflineAdFlag() {
        // Returns -1 when there is no current ad or it has no impression bean. getCurrentAd is
        // called again for each check.
        if (getCurrentAd() != null && getCurrentAd().getImpBeanRequest() != null) {
            return (getCurrentAd().getImpBeanRequest().offlineAd ? 1 : 0);
        }
        return -1;
    }

    /**
     * 获取游戏id
     *
     * @return 游戏id
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * 获取游戏场景
     *
     * @return 游戏场景
     */
    public String getGameScene() {
        return gameScene;
    }

    /**
     * 获取扩展字段
     *
     * @return 扩展字段数据
     */
    public Map<String, Object> getExtInfo() {
        return extInfo;
    }

    protected void onShow() {
    }

    protected void onBidPrice(double bidPrice) {
    }

    /**
     * 设置多个广告同时展示中的变量
     *
     * @param count 广告数量
     */
    public void setPendingShowCount(int count) {
        // A count of 0 becomes 1, so a single show still sets shown. Negative counts are stored as
        // given.
        if (count == 0) {
            count = 1;
        }
        if (pendingShowCount != null) {
            pendingShowCount.set(count);
        }
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    protected abstract void onAdsLoaded(List<AdsDTO> adList);

    /**
     * A null config is ignored and any earlier one is kept. Every "hisa-" in the placement and
     * trigger ids is removed. The timeout changes only for positive values, and the ad count
     * changes for any value except -1, including 0. Call this before prepareRequest, which reads
     * adConfig.
     */
    public void setAdConfig(AdRequest adConfig) {
        if (adConfig == null) {
            return;
        }
        this.adConfig = adConfig;
        String pId = adConfig.getPlacementId();
        if (!TextUtils.isEmpty(pId)) {
            placementId = pId.replace("hisa-", "");
        }

        if (adConfig.getTimeoutMillis() > 0) {
            timeoutMillis = adConfig.getTimeoutMillis();
        }

        if (adConfig.getAdCount() != -1) {
            adCount = adConfig.getAdCount();
        }

        String triggerId = adConfig.getTriggerId();
        if (!TextUtils.isEmpty(triggerId)) {
            setTriggerId(triggerId.replace("hisa-", ""));
        }

        if (adConfig.getBidPrice() > 0f) {
            onBidPrice(adConfig.getBidPrice());
        }
    }

    public void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    protected void onLoadSuccess() {
    }

    protected void onLoadError(TaErrorCode code) {
    }

    protected void onNativeAdsLoaded(List<TaNativeInfo> tadNativeInfos) {
    }

    /**
     * Clears loading even when no bid is reported. The trigger id goes out as the bidding token,
     * and the price is always marked as USD.
     */
    protected void reportBid(AdsDTO adsDTO) {
        loading = false;
        if (null != adsDTO && listener != null) {
            BidInfo bidInfo = new BidInfo();
            bidInfo.setPrice(adsDTO.getFirstPrice());
            bidInfo.setCodeSeatId(codeSeatId);
            bidInfo.setAdCreativeId(adsDTO.getAdCreativeId());
            bidInfo.setBiddingToken(triggerId);
            bidInfo.setCurrency(Constants.CURRENCY.USD);
            listener.onBidInfo(bidInfo);
        }
    }

    /**
     * Stores the id, then hands a task that calls loadAd to Preconditions.d. This is the only path
     * from prepareRequest to loadAd.
     */
    protected void setPlacementId(String placementId) {
        this.placementId = placementId;
        Preconditions.d(new Preconditions.a_2() {
            @Override
            public void onRun() {
                loadAd();
            }
        });
    }

    /**
     * Ignored while a load is running, so the mode stays fixed for that load's callbacks.
     */
    public void setBidding(boolean bidding) {
        if (loading) return;
        this.bidding = bidding;
    }

    /**
     * 设置游戏信息
     *
     * @param gameName  游戏id
     * @param gameScene 游戏场景
     * @param extInfo   扩展字段
     */
    public void setGameInfo(String gameName, String gameScene, Map<String, Object> extInfo) {
        // Ignored while loading, so ads from the running load keep the earlier game info.
        if (loading) return;
        this.gameName = gameName;
        this.gameScene = gameScene;
        this.extInfo = extInfo;
    }
}
