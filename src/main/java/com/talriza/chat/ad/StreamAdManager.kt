/*
 * Loads feed ads and decides where they appear in a list. fetchAd loads one ad through the
 * provider that AdManager returns for adStreamType, stores it as the cached ad and records it in
 * loadedAds. checkShowStreamAd later hands that cached ad out for a list position, and refetches
 * when the cache is empty or stale. For EXPLORE_COVER, shown ads are kept in showingAds, and the
 * oldest is evicted to expiredAdLiveData once the limit is passed. Exposure is tracked per ad id
 * and position, clicks are routed to deep links, and load results are reported through
 * reportAdEvent; clearCache and reset bring the state back to its start.
 */
package com.talriza.chat.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.AdManager
import com.tn.libad.config.room.AdConfigData
import com.tn.libad.impl.pdb.room.PdbAdInfo
import com.tn.module.video.ad.IStreamAd
import com.talriza.chat.camera.router.bean.RecorderRouterInfo
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.discover.common.bean.AfCataGroyInfo
import com.talriza.chat.message.DeepLinkParser
import com.talriza.chat.room.ad.AdConfigHelper
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import ad.model.AdDataInfo
import ad.model.FeedItem
import app.base.page.PageViewConfig
import executor.AppExecutors
import logging.Logger2
import testing.MonkeyDetector
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 双栏广告管理
 * 负责信息流广告的加载、插入位置判断、曝光记录及上报
 * */

class StreamAdManager : IStreamAd() {
    /**
     * Guards fetchAd so that only one load runs at a time; compareAndSet raises it when a load
     * starts, and both onError and onAdLoaded clear it.
     */
    private val fetching = AtomicBoolean(false)
    /**
     * Selects the AdManager provider and config, the reported page and the style codes; only
     * EXPLORE_COVER and TRENDING_COVER get specific handling, and any other value falls to the
     * defaults.
     */
    var adStreamType:String = "EXPLORE_COVER"
        get(){
            return field
        }

    /**
     * Receives the config id of each newly loaded ad; other classes read it through
     * getAdIdLiveData.
     */
    private val adIdLiveData = MutableLiveData<String>()

    /**
     * Written only by handleAdDataInfo.
     */
    val adDataLiveData = MutableLiveData<AdDataInfo>()
    /**
     * Receives each ad that removeOverflowAd evicts from showingAds during checkShowStreamAd.
     */
    val expiredAdLiveData = MutableLiveData<AdDataInfo>()
    /**
     * Ads handed out for EXPLORE_COVER, oldest first; clearCache releases the provider of every
     * entry.
     */
    private val showingAds = CopyOnWriteArrayList<AdDataInfo>()
    /**
     * Queue of category items that have video_info, filled by updatePendingInfos and drained from
     * the front by pollPendingInfo.
     */
    private val pendingInfos = ArrayList<AfCataGroyInfo>()
    /**
     * One entry per successful load, pairing the raw AdInfo2 with the cached AdDataInfo; entries
     * are looked up and removed by ad id.
     */
    private val loadedAds = ArrayList<LoadAdData>()
    /**
     * Keys are "adId,position" strings, so the same ad at two positions is tracked separately.
     */
    private val exposureMap = LinkedHashMap<String, Boolean>()

    override fun getAdItem(
        context: Context,
        position: Int,
        count: Int
    ): FeedItem? {
        return null
    }

    /**
     * Returns false only when a "lannetro:" link with type=appIndexVideo was opened here. Returns
     * true whenever the caller should open the link another way, including null activity, empty
     * link or another type.
     */
    private fun handleDeepLink(activity: Activity?, deepLink: String?, info: AfCataGroyInfo?): Boolean {
        if (!TextUtils.isEmpty(deepLink) && activity != null && deepLink!!.startsWith("lannetro:")) {
            val uri = Uri.parse(deepLink) ?: return true
            val type = uri.getQueryParameter("type")
            if ("appIndexVideo" != type) {
                return true
            }
            val userId = uri.getQueryParameter("userid")
            // With a known vid, the card's own video is opened directly with an empty id list;
            // otherwise the target is rebuilt from the link's query parameters.
            if (info?.video_info != null && info.video_info.vid != null) {
                val ids = ArrayList<String>()
                NewPlayVideoListActivity.start(
                    activity,
                    info.video_info,
                    ids,
                    "catagroy_video_source",
                    "Hot"
                )
            } else {
                val deepLinkParser = DeepLinkParser(uri)
                // videoId is read first, and "source" is the fallback when it is missing or empty;
                // a link with source=v1 and no videoId passes v1 as resourecebvideoid.
                var videoId = uri.getQueryParameter("videoId")
                if (TextUtils.isEmpty(videoId)) {
                    videoId = uri.getQueryParameter("source")
                }
                val intent = Intent(activity, NewPlayVideoListActivity::class.java)
                intent.putExtra("resourecebvideoid", videoId)
                intent.putExtra(
                    "source_for_videos",
                    "catagroy_video_ad_doubule_ad_source"
                )
                intent.putExtra("catagroy_type_for_videos", "Hot")
                // Extras parsed from the link are merged after the fixed extras, so a bundle key
                // with the same name replaces the fixed value.
                val bundle = deepLinkParser.extrasBundle
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                activity.startActivity(intent)
            }
            return false
        }
        return true
    }

    /**
     * Gives the fallback style code: EXPLORE_COVER gives "2", TRENDING_COVER gives "3", and
     * anything else gives an empty string.
     */
    private fun mapStreamTypeToCode(adStreamType: String): String {
        return when (adStreamType) {
            "EXPLORE_COVER" -> "2"
            "TRENDING_COVER" -> "3"
            else -> ""
        }
    }


    /**
     * Derives the style code that reportAdEvent puts in extra_2 for a loaded ad. A null adInfo or
     * the PDB source falls back to mapStreamTypeToCode, and an unknown source gives an empty
     * string.
     */
    private fun getAdStyleCode(adStreamType: String, adInfo: AdInfo2?): String {
        if (adInfo == null) {
            return mapStreamTypeToCode(adStreamType)
        }
        when (adInfo.adSourceType) {
            ACL_AD_SOURCE -> {
                val content = adInfo.content
                if (content.isNotEmpty()) {
                    val data = content[0]
                    if (data is AfVideoInfo) {
                        val adStreamInfo = data.adStreamInfo
                        if (adStreamInfo != null) {
                            // The richest combination is checked first. For EXPLORE_COVER, name,
                            // avatar and a button other than "0" give 4, name and avatar give 5,
                            // avatar and button give 6, and avatar alone gives 7. Every other
                            // stream type gets the same grade plus 4, so avatar alone on
                            // TRENDING_COVER gives "11".
                            if (!TextUtils.isEmpty(adStreamInfo.name)
                                && !TextUtils.isEmpty(adStreamInfo.avatar_url)
                                && !TextUtils.isEmpty(adStreamInfo.adActivityButton)
                                && !TextUtils.equals(adStreamInfo.adActivityButton, "0")
                            ) {
                                return if (TextUtils.equals(adStreamType, "EXPLORE_COVER")) {
                                    "4"
                                } else "8"
                            } else if (!TextUtils.isEmpty(adStreamInfo.name) && !TextUtils.isEmpty(
                                    adStreamInfo.avatar_url
                                )
                            ) {
                                return if (TextUtils.equals(adStreamType, "EXPLORE_COVER")) {
                                    "5"
                                } else "9"

                            } else if (!TextUtils.isEmpty(adStreamInfo.avatar_url) && !TextUtils.isEmpty(
                                    adStreamInfo.adActivityButton
                                ) &&
                                        !TextUtils.equals(adStreamInfo.adActivityButton, "0")
                            ) {
                                return if (TextUtils.equals(adStreamType, "EXPLORE_COVER")) {
                                    "6"
                                } else "10"

                            } else if (!TextUtils.isEmpty(adStreamInfo.avatar_url)) {
                                return if (TextUtils.equals(adStreamType, "EXPLORE_COVER")) {
                                    "7"
                                } else "11"
                            }
                        }

                    }
                }
                // Reached when the content is empty, the first item is not an AfVideoInfo, it has
                // no adStreamInfo, or it lacks avatar_url, which every graded case needs.
                return ""
            }

            PDB_AD_SOURCE -> {
                return mapStreamTypeToCode(adStreamType)
            }

            else -> {
                return ""
            }
        }
    }

    /**
     * Writes the same "adId,position" key that isAdExposed reads; marking the same pair twice just
     * overwrites the entry.
     */
    fun markAdExposed(adId: String, position: Int) {
        val adExposure = "$adId,$position"
        exposureMap[adExposure] = true
        Logger2.info("reportAD", "adExposurePut key:$adExposure,value:true")
    }

    /**
     * Decides whether the cached ad goes at this list position and returns it, or null when
     * nothing should be inserted.
     */
    fun checkShowStreamAd(
        context: Context,
        position: Int,
        count: Int
    ): AdDataInfo? {
        Logger2.debug(TAG, "checkShowStreamAd")
        val provider = AdManager.getProvider(adStreamType)

        // Adds one and caps the result at count: position 4 with count 10 gives 5, and position 12
        // with count 10 gives 10. This local shadows the parameter for the rest of the method.
        val position = Math.min(position + 1, count)

        var showAd: AdDataInfo? = null

        if (provider == null) {
            Logger2.debug(
                TAG,
                "\u68c0\u67e5\u63d2\u5165\u5e7f\u544a\u7ed3\u679c\uff0c\u6ca1\u6709\u7f13\u5b58\u5e7f\u544a\uff0c\u914d\u7f6e\u4e3a\u7a7a. position:$position  count$count"
            )
            return null;
        }

        val adConfig = provider.adConfig

        // With no cached ad, a fetch is started and null is returned, so an ad can only appear on
        // a later call after onAdLoaded has stored one.
        val currentAd = this.cachedAd
        if (currentAd == null) {
            Logger2.debug(
                TAG,
                "\u68c0\u67e5\u63d2\u5165\u5e7f\u544a\u7ed3\u679c\uff0c\u6ca1\u6709\u7f13\u5b58\u5e7f\u544a. position:$position  count$count"
            )
            // 没有缓存广告，开始拉取广告
            fetchAd()
            return null
        } else {
            val cachePosi = currentAd!!.provider.adConfig.advertPriority
            // Only priority 2 caches expire. Once one is older than getCacheTimeoutMs, it is
            // dropped and refetched, and this call shows nothing.
            if (cachePosi == 2) {
                val createdAt = currentAd.createdAt
                if (System.currentTimeMillis() - createdAt > getCacheTimeoutMs()) {
                    Logger2.debug(
                        TAG,
                        "\u68c0\u67e5\u63d2\u5165\u5e7f\u544a\u7ed3\u679c\uff0c\u6709\u5e7f\u544a.\u4f46\u662f\u8fc7\u671f\u4e86 position:$position  count$count"
                    )
                    this.cachedAd = null
                    fetchAd()
                    return null
                }
            }
        }

        // A negative last insert position means no ad has been placed since the reset, so the
        // first ad waits for infoStreamAdvertStartPosition. With a start of 3, slots 1 and 2
        // return null and slot 3 returns the ad; after that, this method returns the cached ad on
        // every call.
        if (getLastInsertPosition() < 0) {
            if (position >= adConfig.infoStreamAdvertStartPosition) {
                showAd = this.cachedAd
            } else {
                Logger2.debug(
                    TAG,
                    "\u68c0\u67e5\u63d2\u5165\u5e7f\u544a\u7ed3\u679c\uff0c\u6709\u5e7f\u544a\uff0c\u4f46\u6ca1\u6709\u5230\u6700\u5f00\u59cb\u663e\u793a\u4f4d\u7f6e. position:$position  count$count   \u5f00\u59cb\u4f4d\u7f6e\u4e3a:${adConfig.infoStreamAdvertStartPosition}"
                )
            }
        } else {
            showAd = this.cachedAd
        }

        if (showAd != null) {
            // The cached ad is not cleared here, so later calls can return the same AdDataInfo
            // again.
            setLastInsertPosition(position)
            Logger2.debug(
                TAG,
                "\u68c0\u67e5\u63d2\u5165\u5e7f\u544a\u7ed3\u679c\uff0c\u63d2\u5165\u5e7f\u544a position:$position"
            )
            // Only EXPLORE_COVER tracks shown ads. Setting expiredAdLiveData.value requires the
            // main thread, so for this type the method must be called there.
            if (adStreamType == "EXPLORE_COVER") {
                showingAds.add(showAd)
                val item = removeOverflowAd()
                if (item != null) {
                    expiredAdLiveData.value = item
                }
            }

        }
        return showAd
    }

    /**
     * Evicts at most one ad per call, the oldest, once showingAds grows past getMaxCacheSize. Its
     * provider is released, it is marked exposed and its loadedAds entry is dropped; the method
     * returns null while the list is within the limit.
     */
    fun removeOverflowAd(): AdDataInfo? {
        if (showingAds.size > getMaxCacheSize()) {
            val item = showingAds.removeAt(0)
            item.provider.release()
            item.exposed = true
            Logger2.debug(TAG, "checkToDelete first item")
            removeLoadedAd(item.adId)
            return item
        }
        return null
    }

    /**
     * When several entries share the id, only the last one found is removed; an id with no match
     * leaves the list unchanged.
     */
    fun removeLoadedAd(adId: String) {
        var target: LoadAdData? = null
        loadedAds.forEach { data ->
            if (TextUtils.equals(adId, data.adConfigDataInfo?.adId)) {
                target = data
            }
        }
        if (target != null) {
            loadedAds.remove(target)
        }
    }

    /**
     * Returns the last entry whose ad id matches, or null when none matches or the list is empty.
     */
    fun findLoadedAd(adId: String): LoadAdData? {
        if (loadedAds.isEmpty()) {
            return null
        }
        var target: LoadAdData? = null
        loadedAds.forEach { data ->
            if (TextUtils.equals(adId, data.adConfigDataInfo?.adId)) {
                target = data
            }
        }
        return target
    }

    /**
     * Hands out items in the order updatePendingInfos stored them, and returns null once the queue
     * is empty.
     */
    fun pollPendingInfo(): AfCataGroyInfo? {
        return if (pendingInfos.isEmpty()) {
            null
        } else {
            pendingInfos.removeAt(0)
        }
    }

    fun handleAdDataInfo(adDataInfo: AdDataInfo) {
        Logger2.debug(TAG, "handlerAdDataInfo")
        adDataLiveData.value = adDataInfo
    }

    /**
     * Returns the stored flag for the pair, or false when the pair was never marked; markAdExposed
     * is the only writer, and clearCache empties the map.
     */
    fun isAdExposed(adId: String, position: Int): Boolean {
        val adExposure = "$adId,$position"
        return if (exposureMap.containsKey(adExposure)) {
            val booleanValue = exposureMap[adExposure]!!
            Logger2.info("reportAD", "isAdExposure key:$adExposure,value:$booleanValue")
            booleanValue
        } else {
            Logger2.debug("reportAD", "isAdExposure key:$adExposure,value:false")
            false
        }
    }

    /**
     * Builds one statistics event and sends it on the dot executor, so the caller does not wait
     * for the send. Status 0 selects one event id and any other status selects the other; the
     * numeric arguments are stored as strings.
     */
    fun reportAdEvent(
        source: Int, adId: String?, status: Int, result: Int,
        activityId: String = "", adInfo: AdInfo2? = null, extra: String = ""
    ) {
        Logger2.debug(
            "reportAD",
            "source:$source,adId:$adId,status:$status,result:$result,activityId:${activityId}adInfo:$adInfo,extra:$extra"
        )
        val eventId = if (status == 0) {
            100338
        } else {
            100319
        }

        val event = StatisticsManager.getInstance().createEventForType(
            eventId,
            createPageInfo(adStreamType)
        )

        event.item_type = source.toString()
        event.item_id = adId ?: ""
        event.video_id = status.toString()
        event.extra_1 = result.toString()
        // extra_2 stays unset when extra is "fail". An empty extra is replaced by the computed
        // style code, which is non-empty only for status 0, and any other extra is copied as is.
        if (!TextUtils.equals(extra, "fail")) {
            event.extra_2 = if (TextUtils.isEmpty(extra)) getAdStyleByStatus(adStreamType,status, adInfo) else extra
        }
        event.activity_id = activityId
        AppExecutors.getInstance().dotExecutor.execute {
            saveEvent(event)
        }
    }

    /**
     * Only ad items open a link: an AfCataGroyInfo with adSourceType 1, or a RecorderRouterInfo
     * with adType 1. Other objects are ignored.
     */
    fun onAdClick(activity: Activity, data: Any) {
        when (data) {
            is AfCataGroyInfo -> {
                if (data.adSourceType == 1) {
                    val deepLink = data.video_info.adStreamInfo.adFloorPage
                    // handleDeepLink returns true when it did not open the link itself, and the
                    // link then opens through AdConfigHelper; the extra data is set just before
                    // that call and cleared right after it.
                    if (handleDeepLink(activity, deepLink, data)) {
                        AdConfigHelper.getInstance()
                            .setExtraData("catagroy_video_source")
                        AdConfigHelper.getInstance().openLinkInActivity(activity, deepLink)
                        AdConfigHelper.getInstance().setExtraData("")
                    }

                }
            }

            is RecorderRouterInfo -> {
                if (data.adType == 1) {
                    val deepLink = data.videoInfo.adStreamInfo.adFloorPage
                    // Trending items skip handleDeepLink and always open through AdConfigHelper,
                    // tagged with their own extra data.
                    AdConfigHelper.getInstance().setExtraData("trending_video_ad_doubule_ad_source")
                    AdConfigHelper.getInstance().openLinkInActivity(activity, deepLink)
                    AdConfigHelper.getInstance().setExtraData("")
                }
            }
        }

    }

    /**
     * Returns an empty string for any nonzero status, so only status 0 events carry a computed
     * style code.
     */
    private fun getAdStyleByStatus(adStreamType: String, status: Int, adInfo: AdInfo2?):String{
        if (status != 0) return ""
        return getAdStyleCode(adStreamType, adInfo)
    }

    private fun createPageInfo(adType: String): PageViewConfig {
        return AdPageInfo(adType)
    }

    private fun saveEvent(event: Event1Min) {
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }

    /**
     * Replaces the whole queue and drops items with null video_info, so pollPendingInfo never
     * returns an item without it.
     */
    fun updatePendingInfos(list: List<AfCataGroyInfo>) {
        pendingInfos.clear()
        list.forEach { data ->
            if (data.video_info != null) {
                pendingInfos.add(data)
            }
        }
    }

    /**
     * Exceptions from updateAdConfig are caught, and only their message is logged, when there is
     * one.
     */
    fun refreshAdCache() {
        try {
            AdConfigHelper.getInstance().updateAdConfig()
        } catch (ex: Exception) {
            ex.message?.let {
                Logger2.info(TAG, it)
            }
        }
    }

    fun getAdConfig(): AdConfigData? {
        return AdManager.findConfig(adStreamType)
    }

    /**
     * Fetched categories replace the pending queue through updatePendingInfos; only the success
     * callback is handled here.
     */
    fun loadCategoryAds(category_id: String, page: Int) {
        DoubleListApi.loadCategories(category_id, page, object : DoubleListApi.OnCategoriesLoadedListener {
            override fun onSuccess(list: List<AfCataGroyInfo>) {
                updatePendingInfos(list)
            }
        })
    }

    override fun getAdIdLiveData(): LiveData<String> {
        return adIdLiveData
    }

    /**
     * Starts one ad load for adStreamType. Nothing loads when MonkeyDetector flags a monkey user
     * or no provider exists, and a call made while a load is running only logs.
     */
    override fun fetchAd() {
        Logger2.debug("AD_HYL", "fetchStreamAd")
        Logger2.debug(TAG, "fetchStreamAd")
        if (MonkeyDetector.isUserMonkey()) {
            Logger2.debug(TAG, "fetchStreamAd  err . isUserAMonkey")
            return
        }
        val provider = AdManager.getProvider(adStreamType)
        if (provider == null) {
            Logger2.debug(TAG, "\u5e7f\u544a\u914d\u7f6e\u4e3a\u7a7a\uff0c")
            return
        } else {
            // compareAndSet lets a single caller start the load, and each listener outcome clears
            // the flag so that a later call can fetch again.
            if (fetching.compareAndSet(false, true)) {
                Logger2.debug(TAG, "\u5f00\u59cb\u9884\u52a0\u8f7d\u5e7f\u544a\uff0c")
                val adConfig = provider!!.adConfig
                val listener = object : AdListener2 {
                    override fun onStart() {
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        Logger2.debug(TAG, "fetchStartAd  onErr msg:$errorMessage")
                        fetching.set(false)
                        var errCode = errorCode

                        // Provider error codes are translated before the report, and codes not
                        // listed are reported unchanged; for example, -2 becomes 9000 and 5 stays
                        // 5.
                        if (1 == errCode) {
                            errCode = 9035
                        } else if (-2 == errCode) {
                            errCode = 9000
                        } else if (-100 == errCode) {
                            errCode = 9009
                        } else if (-101 == errCode) {
                            errCode = 9003
                        } else if (-1 == errCode || -102 == errCode) {
                            errCode = 9031
                        }
                        // The failure's extra depends on stream type and advertPriority, so
                        // EXPLORE_COVER with priority 2 gives "2". "fail" makes reportAdEvent
                        // leave extra_2 unset.
                        val extra = if (adStreamType == "EXPLORE_COVER") {
                            if (adConfig.advertPriority == 1) {
                                "4"
                            } else if (adConfig.advertPriority == 2) {
                                "2"
                            } else {
                                "fail"
                            }
                        } else if (adStreamType == "TRENDING_COVER") {
                            if (adConfig.advertPriority == 1) {
                                "8"
                            } else if (adConfig.advertPriority == 2) {
                                "3"
                            } else {
                                "fail"
                            }
                        } else {
                            "fail"
                        }
                        // source is advertPriority minus one, so priority 1 reports 0; status is 0
                        // and the mapped error is the result.
                        reportAdEvent(
                            adConfig.advertPriority - 1,
                            adConfig.advertId, 0, errCode,
                            extra = extra
                        )
                    }

                    override fun onAdLoaded(adInfo: AdInfo2) {
                        Logger2.debug("AD_HYL", "onLoad")
                        val id = adInfo.config.id
                        // The new AdDataInfo replaces any cached ad, and checkShowStreamAd then
                        // hands it out.
                        setCachedAd(AdDataInfo(provider, "INFO_STREAM", id))
                        Logger2.debug(TAG, "fetchStreamAd  onLoad id:$id")
                        fetching.set(false)
                        var activityId = ""
                        val contentList = adInfo.content
                        if (contentList.isNotEmpty()) {
                            val content = contentList[0]
                            // activityId is the bidId of a PdbAdInfo first item, and an empty
                            // string otherwise.
                            if (content is PdbAdInfo) {
                                activityId = content.bidId ?: ""
                            }
                        }
                        // Passing result 0 together with adInfo lets reportAdEvent compute extra_2
                        // through getAdStyleCode.
                        reportAdEvent(
                            adConfig.advertPriority - 1,
                            adConfig.advertId, 0, 0, activityId, adInfo
                        )
                        // The load is recorded and its id posted only while a cached ad is set.
                        // Setting the LiveData value requires the main thread, so this callback
                        // must arrive there.
                        if (cachedAd != null) {
                            loadedAds.add(LoadAdData(adInfo, cachedAd!!))
                            adIdLiveData.value = id
                        }
                    }
                }
                // Priority 1 uses preloadAd and every other priority uses loadAd, both with the
                // same listener.
                if (provider!!.adConfig.advertPriority == 1) {
                    provider.preloadAd(listener)
                } else {
                    provider
                        .loadAd(listener)
                }
            } else {
                Logger2.debug(TAG, "\u6b63\u5728\u83b7\u53d6\u4e2d\u3002\u3002")
            }
        }
    }

    /**
     * Clears all caches and marks that no ad has been inserted, so the next checkShowStreamAd
     * waits for the start position again.
     */
    override fun reset() {
        clearCache()
        setLastInsertPosition(-1);
    }

    /**
     * Releases the providers of shown ads before dropping them and sets the last insert position
     * back to -1; the cached ad itself is left in place here.
     */
    override fun clearCache() {
        for (data in showingAds) {
            data.provider.release()
        }
        showingAds.clear()
        setLastInsertPosition(-1)
        loadedAds.clear()
        exposureMap.clear()
    }

    companion object {
        private const val TAG = "DoubuleListAdManager"
        /**
         * Values of AdInfo2.adSourceType that getAdStyleCode tells apart.
         */
        private const val ACL_AD_SOURCE = 1
        private const val PDB_AD_SOURCE =2
    }

    /**
     * Page descriptor for the statistics event: EXPLORE_COVER maps to page 29, TRENDING_COVER to
     * 77 and any other type to 1, each with its own class name.
     */
    class AdPageInfo(private val adType: String) : PageViewConfig {
        override fun getPageId(): Int {
            return when (adType) {
                "EXPLORE_COVER" ->  29
                "TRENDING_COVER" -> 77
                else -> 1
            }

        }

        override fun getClsName(): String {
            return when (adType) {
                "EXPLORE_COVER" -> "ExplorerHotFragment"
                "TRENDING_COVER" -> "InspFragment"
                else -> "VideoListFragment"
            }

        }

        /**
         * Page views are always enabled for this descriptor.
         */
        override fun pvEnable(): Boolean {
            return true
        }

    }
}
