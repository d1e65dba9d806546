/*
 * Holds the state and helpers shared by stream-ad slots, while subclasses implement fetchAd,
 * getAdItem, reset and the ad-id LiveData. A subclass loads an ad into cachedAd and turns it into
 * a feed item with buildAdItem when a list position qualifies. It then records that position and
 * queues TornetraItems so that evictOldest and clearCache can release their providers. Every
 * report goes through reportAd, which builds an event from appProvider and drops it silently when
 * no provider or event is available.
 */
package com.tn.module.video.ad

import ad.model.AdDataInfo
import ad.model.FeedItem
import logging.Logger
import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.main.api.IAppProvider
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shared state for one stream-ad slot: one loaded ad waiting to be shown (cachedAd), a queue of
 * inserted TornetraItems whose providers must be released, and the position of the last insertion
 * (-1 means nothing inserted yet).
 */
abstract class IStreamAd {
    private val TAG = "IStreamAd"
    @JvmField
    protected var cachedAd: AdDataInfo? = null

    // 缓存与时间控制
    private val CACHE_TIMEOUT_MS = 60 * 60 * 1000   // 1 hour
    private val MAX_CACHE_SIZE = 10

    /**
     * Copy-on-write list, so the forEach in clearCache iterates a snapshot and is not disturbed by
     * concurrent adds or removes.
     */
    private val mCacheQueue = CopyOnWriteArrayList<FeedItem.TornetraItem>()

    protected val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    private var lastInsertPosition = -1
    private var pendingCount = -1
    private var reportType = 1

    // 构建 FeedItem 的公共逻辑，子类可以override此方法
    protected open fun buildAdItem(adDataInfo: AdDataInfo?): FeedItem? {
        if (adDataInfo == null) return null
        // Priority 1 yields a VideoItem only when the first content entry is an AfVideoInfo, with
        // videoFrom forced to "0". An empty list or another type gives null. Every other priority
        // wraps the whole AdDataInfo in a TornetraItem.
        return when (adDataInfo.provider.adConfig.advertPriority) {
            1 -> {
                val adInfoList = adDataInfo.provider.adInfo?.content
                if (adInfoList?.isNotEmpty() == true && adInfoList[0] is AfVideoInfo) {
                    (adInfoList[0] as AfVideoInfo).videoFrom = "0"
                    FeedItem.VideoItem(adInfoList[0] as AfVideoInfo)
                } else null
            }
            else -> FeedItem.TornetraItem(adDataInfo)
        }
    }

    // 删除旧数据的逻辑
    open fun evictOldest(): FeedItem.TornetraItem? {
        // Removes at most one item per call, and only once the queue exceeds 10: with 11 items the
        // head goes and 10 remain, and with 10 nothing happens. The removed item's provider is
        // released before it is returned.
        if (mCacheQueue.size > MAX_CACHE_SIZE) {
            val removedItem = mCacheQueue.removeAt(0)
            removedItem.adDataInfo.provider.release()
            Logger.d(TAG, "checkToDelete first item")
            return removedItem
        }
        return null
    }

    /**
     * Releases every queued provider, empties the queue and resets the insert position to -1, so
     * the next insertion counts as the first. cachedAd is left untouched.
     */
    open fun clearCache() {
        mCacheQueue.forEach {
            it.adDataInfo.provider.release()
        }
        mCacheQueue.clear()
        lastInsertPosition = -1
    }

    open fun reportAd(
        itemType: Int, itemId: String?, videoId: Int, extra1: Int,
        activityId: String = ""
    ) {
        // A videoId of 0 selects event 100338 and any other value selects 100319, with reportType
        // as the second argument. When appProvider or the event is null, nothing is reported.
        val event: Event1Min = appProvider?.getPageEvent(
            if (videoId == 0) 100338 else 100319, reportType
        ) ?: return
        event.item_type = itemType.toString()
        event.item_id = itemId ?: ""
        event.video_id = videoId.toString()
        event.extra_1 = extra1.toString()
        event.extra_2 = if (this is InfoStreamAd) "1" else "15"
        event.activity_id = activityId
        appProvider?.reportEvent(event, true)
    }

    // 上报广告信息，并通知给外部处理逻辑
    open fun reportAdInfo(videoInfo: AfVideoInfo) {
        // Uses item type 0 and video id 2, so event 100319 is chosen, with the unit id as item id
        // and the bid id as activity id. The video info is then handed to appProvider.
        reportAd(0, videoInfo.adStreamInfo?.unitId, 2, 0, videoInfo.adStreamInfo?.bidId ?: "")
        appProvider?.updateVideoInfo(videoInfo)
    }

    open fun showAdPage(activity: Activity, adPage: String) {
        appProvider?.openWebPage(activity, adPage)
    }

    fun getLastInsertPosition(): Int {
        return lastInsertPosition
    }

    protected fun getCacheTimeoutMs(): Int {
        return CACHE_TIMEOUT_MS
    }

    protected fun getMaxCacheSize(): Int {
        return MAX_CACHE_SIZE
    }

    protected fun getCacheQueue(): CopyOnWriteArrayList<FeedItem.TornetraItem> {
        return mCacheQueue
    }

    fun getCachedAd(): AdDataInfo? {
        return cachedAd
    }

    fun getPendingCount(): Int {
        return pendingCount
    }

    // 重置广告状态
    abstract fun reset()

    open fun reportVideoClick(videoInfo: AfVideoInfo) {
        appProvider?.addVideoInfo(videoInfo)
    }

    open fun notifyPlayState(isMuted: Boolean) {
        appProvider?.setMuted(isMuted)
    }

    fun setCachedAd(adDataInfo: AdDataInfo?) {
        this.cachedAd = adDataInfo
    }

    fun setLastInsertPosition(lastInsertPosition: Int) {
        this.lastInsertPosition = lastInsertPosition
    }

    fun setReportType(reportType: Int) {
        this.reportType = reportType
    }

    fun setPendingCount(count: Int) {
        // Negative counts are clamped to 0, so the initial -1 is only seen before the first call.
        this.pendingCount = if (count < 0) 0 else count
    }

    // 请求预加载广告
    abstract fun fetchAd()

    // 获取广告id的LiveData
    abstract fun getAdIdLiveData(): LiveData<String>

    // 获取要插入的广告条目
    abstract fun getAdItem(context: Context, position: Int, count: Int): FeedItem?
}
