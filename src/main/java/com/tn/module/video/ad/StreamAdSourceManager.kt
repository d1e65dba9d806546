/*
 * Loads and hands out a single ad for the "INFO_STREAM_DETAIL" slot, keeping its own cachedAd and
 * loading flag apart from InfoStreamAd. fetchAd starts one load at a time, and SourceLoadCallback
 * stores the result, reports it and posts its id to adIdLiveData. consumeCachedAd then hands the
 * ad over once. Because fetchAd returns while an unexpired ad is cached, a new load is only
 * possible after consumeCachedAd or after the ad times out.
 */
package com.tn.module.video.ad

import ad.model.AdDataInfo
import logging.Logger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.AdManager
import com.tn.libad.AdProvider
import com.tn.libad.config.room.AdConfigData
import com.tn.libad.impl.pdb.PdbAdProvider
import com.tn.libad.impl.pdb.room.PdbAdInfo
import com.tn.module.main.api.IAppProvider
import com.talriza.chat.data.count.Event1Min
import testing.MonkeyDetector
import java.util.concurrent.atomic.AtomicBoolean

internal object StreamAdSourceManager {

    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    private var cachedAd: AdDataInfo? = null
    private val CACHE_TIMEOUT_MS = 60 * 60 * 1000 // 1 hour
    private val loading = AtomicBoolean(false)
    /**
     * Public and mutable, so code outside this object can also post values; getAdIdLiveData
     * returns the same instance typed as LiveData.
     */
    val adIdLiveData = MutableLiveData<String>()

    // =========================================================================
    // 核心业务：预加载逻辑
    // =========================================================================
    fun fetchAd() {
        if (MonkeyDetector.isUserMonkey()) {
            Logger.d("StreamAdManager", "fetchStreamAd  err . isUserAMonkey")
            return
        }
        if (!getCachedAdId().isNullOrEmpty()) {
            Logger.d("StreamAdManager", "有未显示的广告。。")
            return
        }

        val provider = AdManager.getProvider("INFO_STREAM_DETAIL")
        if (provider == null) {
            Logger.d("StreamAdManager", "广告配置为空，")
            return
        }
        // compareAndSet lets only one caller start a load; onError and onAdLoaded are the only
        // places that reset the flag.
        if (loading.compareAndSet(false, true)) {
            Logger.d("StreamAdManager", "开始预加载广告，")
            val adConfig = provider.adConfig
            provider.run {
                if (adConfig.advertPriority == 1) {
                    preloadAd(SourceLoadCallback(adConfig, provider))
                } else {
                    loadAd(SourceLoadCallback(adConfig, provider))
                }
            }
        } else {
            Logger.d("StreamAdManager", "正在获取中。。")
        }
    }

    class SourceLoadCallback(private val adConfig: AdConfigData, private val provider: AdProvider) :
        AdListener2 {
        override fun onStart() {

        }

        override fun onError(errorCode: Int, errorMessage: String) {
            Logger.d("StreamAdManager", "fetchStartAd  onErr msg:${errorMessage}")
            loading.set(false)
            // Same translation as in InfoStreamAd: listed SDK codes map to report codes, e.g. -101
            // becomes 9003, and others pass through.
            val code = when {
                1 == errorCode -> 9035
                -2 == errorCode -> 9000
                -100 == errorCode -> 9009
                -101 == errorCode -> 9003
                -1 == errorCode || -102 == errorCode -> 9031
                else -> errorCode
            }
            reportAd(adConfig.advertPriority - 1, adConfig.advertId, 0, code)
        }

        override fun onAdLoaded(adInfo: AdInfo2) {
            val adId = adInfo.config.id
            // Stored before loading is cleared and before the id is posted, so observers of
            // adIdLiveData can consume it at once.
            cachedAd = AdDataInfo(provider, "INFO_STREAM_DETAIL", adId)
            Logger.d("StreamAdManager", "fetchStreamAd  onLoad id:${adId}")
            loading.set(false)
            val bidId = if (adInfo.content.firstOrNull() is PdbAdInfo) {
                (adInfo.content.firstOrNull() as PdbAdInfo).bidId
            } else ""
            reportAd(adConfig.advertPriority - 1, adConfig.advertId, 0, 0, bidId ?: "")
            adIdLiveData.value = adId
        }

    }

    // =========================================================================
    // 核心业务：消费逻辑
    // =========================================================================
    fun getCachedAdId(): String? {
        // A PDB ad is never expired here and stays until consumed. Clearing an expired ad happens
        // as a side effect of reading the id.
        cachedAd?.let { cached ->
            // 非PDB广告缓存超过一小时没有消耗视为超时
            if (cached.provider !is PdbAdProvider && System.currentTimeMillis() - cached.createdAt > CACHE_TIMEOUT_MS) {
                Logger.d(
                    "StreamAdManager",
                    "有缓存广告，但是超时失效. adId:${cached.adId}"
                )
                cachedAd = null
            }
        }
        return cachedAd?.adId
    }

    fun consumeCachedAd(): AdDataInfo? {
        // Goes through getCachedAdId so an expired ad is discarded rather than returned; a second
        // call returns null until the next load.
        return if (!getCachedAdId().isNullOrEmpty()) {
            val ad = cachedAd
            cachedAd = null
            ad

        } else {
            null
        }
    }

    fun getAdIdLiveData(): LiveData<String> {
        return adIdLiveData
    }

    fun reportAd(
        itemType: Int,
        itemId: String?,
        videoId: Int,
        extra1: Int,
        activityId: String = ""
    ) {
        // Unlike IStreamAd.reportAd, the second argument is always 10 and extra_2 is always "15".
        // A videoId of 0 selects event 100338, otherwise 100319, and a null provider or event
        // skips the report.
        val event: Event1Min = appProvider?.getPageEvent(
            if (videoId == 0) 100338 else 100319,
            10
        ) ?: return

        event.item_type = itemType.toString()
        event.item_id = itemId ?: ""
        event.video_id = videoId.toString()
        event.extra_1 = extra1.toString()
        event.extra_2 = "15"
        event.activity_id = activityId

        appProvider?.reportEvent(event, true)
    }
}
