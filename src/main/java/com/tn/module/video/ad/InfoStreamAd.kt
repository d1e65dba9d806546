/*
 * Fills the "INFO_STREAM" slot as a singleton. fetchAd starts at most one load at a time, guarded
 * by the loading flag, and InfoLoadCallback stores the result in cachedAd, reports it and posts
 * its id to adIdLiveData. getAdItem is called per feed position and turns the cached ad into a
 * feed item once the start position, or the interval since the last insertion, is reached. It then
 * clears the cache and asks for the next ad. Expiry is checked both in getCachedAdId and in
 * getAdItem.
 */
package com.tn.module.video.ad

import ad.model.AdDataInfo
import ad.model.FeedItem
import logging.Logger
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.AdManager
import com.tn.libad.AdProvider
import com.tn.libad.config.room.AdConfigData
import com.tn.libad.impl.pdb.PdbAdProvider
import com.tn.libad.impl.pdb.room.PdbAdInfo
import java.util.concurrent.atomic.AtomicBoolean

object InfoStreamAd : IStreamAd() {

    private val loading = AtomicBoolean(false)
    private val adIdLiveData = MutableLiveData<String>()

    override fun getAdItem(context: Context, position: Int, count: Int): FeedItem? {
        val provider = AdManager.getProvider("INFO_STREAM")
        // Converts to a 1-based position capped at the list size: position 2 with count 10 gives
        // 3, and position 9 with count 5 gives 5.
        val in_position: Int = (position + 1).coerceAtMost(count)
        provider?.let { p ->
            val adConfig = p.adConfig

            if (getCachedAd() == null) { // 检查是否有广告
                Logger.d(
                    "StreamAdManager",
                    "检查插入广告结果，没有缓存广告. position:${in_position}  count$count"
                )
                fetchAd()
                return null
            }
            val ad = getCachedAd()

            // Priority-2 ads older than an hour are dropped whatever their provider type, unlike
            // getCachedAdId, which spares PDB providers.
            if (ad != null && ad.provider.adConfig.advertPriority == 2
                && System.currentTimeMillis() - ad.createdAt > getCacheTimeoutMs()
            ) {
                Logger.d(
                    "StreamAdManager",
                    "检查插入广告结果，有广告.但是过期了 position:${in_position}  count$count"
                )
                setCachedAd(null)
                fetchAd()
                return null
            }

            var item: FeedItem? = null
            if (getLastInsertPosition() < 0) { // 初次展示
                if (in_position >= adConfig.infoStreamAdvertStartPosition) {
                    item = buildAdItem(getCachedAd())
                } else {
                    Logger.d(
                        "StreamAdManager",
                        "检查插入广告结果，有广告，但没有到最开始显示位置. position:${in_position}  count$count   开始位置为:${adConfig.infoStreamAdvertStartPosition}"
                    )
                }
            } else {
                // The gap must strictly exceed the interval: with the last insertion at 3 and an
                // interval of 5, the first position that gets an ad is 9.
                if (in_position - getLastInsertPosition() > adConfig.infoStreamAdvertInterval) { // 广告间隔
                    item = buildAdItem(getCachedAd())
                } else {
                    Logger.d(
                        "StreamAdManager",
                        "检查插入广告结果，有广告，但没有到间隔数量. position:${in_position}  count$count   上次位置为:${getLastInsertPosition()}  间隔为：${adConfig.infoStreamAdvertInterval}"
                    )
                }
            }
            // If buildAdItem returned null, the cached ad and the last position stay as they were
            // and null is returned.
            item?.let { feedItem ->
                setLastInsertPosition(in_position)
                setCachedAd(null)
                Logger.d(
                    "StreamAdManager",
                    "检查插入广告结果，插入广告 position:${in_position}"
                )
                // Only TornetraItems go into the release queue; video items are not tracked there.
                if (feedItem is FeedItem.TornetraItem) {
                    getCacheQueue().add(feedItem)
                }
                appProvider?.refresh()
                // Runs after setCachedAd(null); otherwise fetchAd would see a pending ad id and
                // return without loading.
                fetchAd()
            }
            return item
        }
        Logger.d(
            "StreamAdManager",
            "检查插入广告结果，没有缓存广告，配置为空. position:${in_position}  count$count"
        )
        return null
    }

    override fun fetchAd() {
        if (testing.MonkeyDetector.isUserMonkey()) {
            Logger.d("StreamAdManager", "fetchStreamAd  err . isUserAMonkey")
            return
        }
        // getCachedAdId also drops a timed-out ad, so an expired cache does not block a new load.
        if (!getCachedAdId().isNullOrEmpty()) {
            Logger.d("StreamAdManager", "有未显示的广告。。")
            return
        }

        val provider = AdManager.getProvider("INFO_STREAM")
        if (provider == null) {
            Logger.d("StreamAdManager", "广告配置为空，")
            return
        }
        // Only the caller that flips the flag from false to true starts a load; the flag is
        // cleared only in onError or onAdLoaded.
        if (loading.compareAndSet(false, true)) {
            Logger.d("StreamAdManager", "开始预加载广告，")

            val adConfig = provider.adConfig
            provider.run {
                if (adConfig.advertPriority == 1) {
                    preloadAd(InfoLoadCallback(adConfig, provider))
                } else {
                    loadAd(InfoLoadCallback(adConfig, provider))
                }
            }
        } else {
            Logger.d("StreamAdManager", "正在获取中。。")
        }
    }

    class InfoLoadCallback(private val adConfig: AdConfigData, private val provider: AdProvider) :
        AdListener2 {
        override fun onStart() {

        }

        override fun onError(errorCode: Int, errorMessage: String) {
            Logger.d("StreamAdManager", "fetchStartAd  onErr msg:${errorMessage}")
            loading.set(false)
            // Listed SDK codes are translated for reporting, e.g. -1 and -102 both become 9031,
            // and any other code passes through unchanged.
            val code = when {
                1 == errorCode -> 9035
                -2 == errorCode -> 9000
                -100 == errorCode -> 9009
                -101 == errorCode -> 9003
                -1 == errorCode || -102 == errorCode -> 9031
                else -> errorCode
            }
            // Item type is priority minus one, so priority 1 reports 0 and priority 2 reports 1;
            // video id 0 selects event 100338.
            reportAd(adConfig.advertPriority - 1, adConfig.advertId, 0, code)
        }

        override fun onAdLoaded(adInfo: AdInfo2) {
            val adId = adInfo.config.id
            // The ad is stored before loading is cleared and before the id is posted, so an
            // observer reacting to the id finds it through getCachedAdId.
            setCachedAd(AdDataInfo(provider, "INFO_STREAM", adId))
            Logger.d("StreamAdManager", "fetchStreamAd  onLoad id:${adId}")
            loading.set(false)
            val bidId = if (adInfo.content.firstOrNull() is PdbAdInfo) {
                (adInfo.content.firstOrNull() as PdbAdInfo).bidId
            } else ""
            reportAd(adConfig.advertPriority - 1, adConfig.advertId, 0, 0, bidId ?: "")
            adIdLiveData.value = adId
        }

    }


    fun getCachedAdId(): String? {
        // Reading the id has a side effect: an expired ad is cleared here first, so the caller
        // gets null instead of its id.
        getCachedAd()?.let { cached ->
            // 非PDB广告缓存超过一小时没有消耗视为超时
            if (cached.provider !is PdbAdProvider && System.currentTimeMillis() - cached.createdAt > getCacheTimeoutMs()) {
                Logger.d(
                    "StreamAdManager",
                    "有缓存广告，但是超时失效. adId:${cached.adId}"
                )
                setCachedAd(null)
            }
        }
        return getCachedAd()?.adId
    }


    /**
     * Clears the insertion queue and position, but cachedAd and the loading flag are kept, so an
     * ad that is already loaded survives a reset.
     */
    override fun reset() {
        clearCache()
        setLastInsertPosition(-1)
    }

    override fun getAdIdLiveData(): LiveData<String> {
        return adIdLiveData
    }
}
