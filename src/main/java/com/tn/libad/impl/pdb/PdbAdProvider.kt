/*
 * Loads native ads for one configured ad position and reports the outcome to an AdListener2. Feed
 * positions (four position types) go straight to the network and are wrapped as a video-list item.
 * Other positions first reuse a stored ad whose images are already on disk, and otherwise request
 * a new ad and download its images. Work runs in a coroutine launched on AdManager.scope: the
 * database query, the network call and the downloads run on the IO dispatcher, while listener
 * callbacks run on Main. Every path ends in notifyLoaded or notifyError, and release cancels the
 * running job and drops the listeners.
 */
package com.tn.libad.impl.pdb

import ad.database.AdDatabaseHolder
import adconfig.AdConfigHolder
import android.content.Context
import android.text.TextUtils
import app.hosts.HostUrls
import app.storage.WebpFileCache
import com.talriza.chat.base.net.NetworkTypeUtils
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.tn.lib.net.bean.BaseDto
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.AdManager
import com.tn.libad.AdProvider
import com.tn.libad.ViewListener2
import com.tn.libad.config.room.AdConfigData
import com.tn.libad.impl.pdb.bean.AdmBean
import com.tn.libad.impl.pdb.bean.req.ReqData
import com.tn.libad.impl.pdb.room.PdbAdInfo
import com.talriza.chat.ad.room.AdStreamInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import de.greenrobot.event.EventBus
import java.io.File
import java.util.Locale

/**
 * reqData is shared across calls, and loadStreamAd writes the unit id and position type into it
 * before each feed request.
 */
class PdbAdProvider(
    private val context: Context,
    override val adConfig: AdConfigData,
    private val reqData: ReqData
) : AdProvider {

    private val tag = "PdbAdProvider"
    /**
     * loadListener serves loadAd and preloadListener serves preloadAd; release clears both.
     */
    private var loadListener: AdListener2? = null
    private var preloadListener: AdListener2? = null
    private var adCallback: ViewListener2? = null
    /**
     * Only the most recent launch is kept here; starting another load replaces the reference
     * without cancelling the earlier job, so release cancels only the latest one.
     */
    private var loadJob: Job? = null
    /**
     * Set by notifyLoaded just before the listener is told.
     */
    override var adInfo: AdInfo2? = null


    override fun loadAd(listener: AdListener2) {
        this.loadListener = listener
        // An enableFlag of 0 turns the position off; the caller gets -100 and nothing is launched.
        if (adConfig.enableFlag == 0) {
            notifyError(-100, "close showing ad.", loadListener)
            return
        }
        val adUnitId = adConfig.advertId
        if (adUnitId.isNullOrEmpty()) {
            notifyError(-101, "advertId can not be null.", loadListener)
            return
        }

        // These four position types are served as feed items through loadStreamAd, bypassing the
        // stored-ad cache.
        if (TextUtils.equals(adConfig.positionType, "INFO_STREAM") ||
            TextUtils.equals(adConfig.positionType, "EXPLORE_COVER") ||
            TextUtils.equals(adConfig.positionType, "TRENDING_COVER") ||
            TextUtils.equals(adConfig.positionType, "INFO_STREAM_DETAIL")
        ) {
            Logger2.log("DoubuleListAdManager", "loadStreamAd..")
            loadStreamAd(listener)
            return
        }
        // The flow body is moved to IO by flowOn, so the blocking image download never runs on
        // Main; collection and callbacks stay on Main.
        loadJob = AdManager.scope.launch(Dispatchers.Main) {
            try {
                flow {
                    // Stored ads with showState 0 are the candidates for reuse.
                    emit(queryAdInfos(adUnitId, 0))
                }.map { cachedAds ->
                    // prefer an ad whose images are already on disk, otherwise fetch a new one
                    cachedAds.firstOrNull { checkCacheFinish(it).cacheFinish == true }
                        ?: requestAdData(reqData).data?.nativeX?.let { cacheAdImages(it) }
                }.flowOn(Dispatchers.IO)
                    .catch { notifyError(-1, it.message ?: "unknown err", loadListener) }
                    .collect { ad ->
                        if (ad?.cacheFinish == true) {
                            // The ad reaches the listener only when every image is on disk; a
                            // missing native object (null) or a failed download both end as "no
                            // ad".
                            notifyLoaded(AdInfo2(adConfig, 1, listOf(ad)), loadListener)
                        } else {
                            notifyError(-1, "no ad", loadListener)
                        }
                    }
            } catch (e: Exception) {
                // The catch operator only sees failures upstream of it; this try also covers
                // exceptions thrown during collection, such as from the listener itself.
                notifyError(-1, e.message ?: "unknown err", loadListener)
            }
        }
    }

    override fun preloadAd(listener: AdListener2) {
        preloadListener = listener
        // Only the preload path checks connectivity, and it does so before the enable flag, so
        // with no network even a disabled position reports -2.
        if (NetworkTypeUtils.getNetworkType(context) == "none") {
            notifyError(-2, "network err.", preloadListener)
            return
        }

        if (adConfig.enableFlag == 0) {
            // The position config is posted even when the position is disabled.
            EventBus.getDefault().post(AdConfigHolder(adConfig))
            notifyError(-100, "close showing ad.", preloadListener)
            return
        }

        val adUnitId = adConfig.advertId
        if (adUnitId.isNullOrEmpty()) {
            notifyError(-101, "advertId can not be null.", preloadListener)
            return
        }
        if (TextUtils.equals(adConfig.positionType, "INFO_STREAM") ||
            TextUtils.equals(adConfig.positionType, "EXPLORE_COVER") ||
            TextUtils.equals(adConfig.positionType, "TRENDING_COVER") ||
            TextUtils.equals(adConfig.positionType, "INFO_STREAM_DETAIL")
        ) {
            loadStreamAd(listener)
            return
        }
        // Unlike loadAd, this path has no try around the collection, so only upstream errors
        // become callbacks.
        loadCommonAd(adUnitId)
    }

    private fun loadCommonAd(adUnitId: String) {
        loadJob = AdManager.scope.launch(Dispatchers.Main) {
            flow {
                emit(queryAdInfos(adUnitId, 0))
            }.map { cachedAds ->
                // prefer an ad whose images are already on disk, otherwise fetch a new one
                cachedAds.firstOrNull { checkCacheFinish(it).cacheFinish == true }
                    ?: requestAdData(reqData).data?.nativeX?.let { cacheAdImages(it) }
            }.flowOn(Dispatchers.IO)
                .catch { notifyError(-1, it.message ?: "unknown err", preloadListener) }
                .collect { ad ->
                    if (ad?.cacheFinish == true) {
                        // A filled position tells the pages that show it (the home tab's float ad and start popup).
                        EventBus.getDefault().post(AdConfigHolder(adConfig))
                        notifyLoaded(AdInfo2(adConfig, 1, listOf(ad)), preloadListener)
                    } else {
                        notifyError(-1, "no ad", preloadListener)
                    }
                }
        }
    }

    private fun loadStreamAd(listener: AdListener2) {
        loadJob = AdManager.scope.launch(Dispatchers.Main) {
            // Writing these into the shared request makes the body carry this provider's unit and
            // position.
            reqData.adUnitId = adConfig.advertId
            reqData.position_type = adConfig.positionType
            // retry(1) re-runs the request and the mapping once on any exception before catch
            // reports the error.
            flow {
                // The response is wrapped with code "0"; a null data field still yields a feed
                // item that holds only bidId and unitId.
                emit(requestAdData(reqData))
            }.map { resp ->
                // turn the bid into a feed item for the video list
                wrapVideoInfo(AfVideoInfo().also { it.adStreamInfo = buildStreamInfo(resp.data, AdStreamInfo()) })
            }.flowOn(Dispatchers.IO)
                .retry(1)
                .catch { notifyError(-1, it.message ?: "unknown err", listener) }
                .collect { dto ->
                    // the lists take the ad's video item itself
                    notifyLoaded(AdInfo2(adConfig, 1, listOfNotNull(dto.data)), listener)
                }
        }
    }

    /**
     * Only a PdbAdInfo at the head of the content list is written back; the insert runs on IO
     * without waiting.
     */
    override fun updateAdInfo(adInfo: AdInfo2) {
        if (adInfo.content.isNotEmpty()) {
            adInfo.content.first()?.let {
                if (it is PdbAdInfo) {
                    AdManager.scope.launch(Dispatchers.IO) {
                        // store the changed state of the shown ad
                        AdDatabaseHolder.getDatabase()?.getAdDao()?.insertAdsArray(arrayOf(adInfo.content.first() as PdbAdInfo))
                    }
                }
            }
        }
    }

    override fun release() {
        if (loadJob?.isActive == true) { //协程未完成前，去取消协程
            loadJob?.cancel()
        }
        adCallback = null
        loadListener = null
        preloadListener = null
    }

    /**
     * 检查图片是否缓存完成
     */
    private fun checkCacheFinish(adInfo: PdbAdInfo): PdbAdInfo {
        // Mutates the ad in place and returns the same object; null or empty assets count as fully
        // cached.
        val assets = adInfo.assets
        if (assets?.isEmpty() != false) {
            adInfo.cacheFinish = true
            return adInfo
        }
        // Assets without an image or an image URL are skipped; the first image whose local path is
        // empty or unreadable marks the ad unfinished.
        for (asset in assets) {
            val img = asset.img ?: continue
            if (img.url == null) continue
            if (img.localFile.isNullOrEmpty()
                || !File(img.localFile!!).canRead()
            ) {
                adInfo.cacheFinish = false
                return adInfo
            }
        }
        adInfo.cacheFinish = true
        return adInfo
    }

    //缓存图片
    private fun cacheAdImages(adInfo: PdbAdInfo): PdbAdInfo {
        // Same result rules as checkCacheFinish, but missing images are downloaded instead of only
        // checked.
        val assets = adInfo.assets
        if (assets?.isEmpty() != false) {
            adInfo.cacheFinish = true
            return adInfo
        }

        for (asset in assets) {
            val img = asset.img ?: continue
            val path = img.url ?: continue
            // With retryCount starting at 1, the loop body runs a single time per asset.
            var retryCount = 1
            var localFilePath: String? = null
            while (retryCount > 0 && localFilePath == null) {
                retryCount--
                if (img.localFile.isNullOrEmpty()) {
                    localFilePath = downloadImage(adInfo.adUnitId, path)
                } else {
                    if (File(img.localFile!!).canRead()) {
                        localFilePath = img.localFile
                    } else {
                        // A stale path is dropped before downloading so that the ad does not keep
                        // pointing at an unreadable file.
                        img.localFile = null
                        localFilePath = downloadImage(adInfo.adUnitId, path)
                    }
                }
            }
            // The first asset that fails stops the loop, leaving later assets with their old
            // localFile values.
            img.localFile = localFilePath
            if (localFilePath == null) {
                adInfo.cacheFinish = false
                return adInfo
            }
        }
        adInfo.cacheFinish = true
        return adInfo
    }

    /**
     * A missing database or DAO gives an empty list, which leads the caller to a network request.
     */
    private suspend fun queryAdInfos(adUnitId: String, showState: Int): List<PdbAdInfo> {
        return AdDatabaseHolder.getDatabase()
            ?.getAdDao()
            ?.queryAds(adUnitId, showState) ?: ArrayList()
    }

    private suspend fun fetchVideoInfo(vid: String): BaseDto<AfVideoInfo> {
        return PdbNet.adApi.getStreamAdInfo(vid)
    }

    /**
     * Gives the feed path the same BaseDto shape as a server reply, with code "0".
     */
    private fun wrapVideoInfo(videoInfo: AfVideoInfo): BaseDto<AfVideoInfo> {
        val dto = BaseDto<AfVideoInfo>()
        dto.code = "0"
        dto.data = videoInfo
        return dto
    }

    private suspend fun requestAdData(reqData: ReqData): BaseDto<AdmBean> {
        val contentType = "application/json".toMediaTypeOrNull()
        val reqBody = GsonUtils.toJson(reqData).toRequestBody(contentType)
        var adHost = HostUrls.getMsgHost()
        if (adHost.startsWith("http:")) {                  //pdb广告https
            adHost = adHost.replace("http:", "https:")
        }
        return PdbNet.adApi.getCampaign(reqBody, adHost)
    }

    private fun downloadImage(adUnitId: String?, path: String): String? {
        val cacheHandler = WebpFileCache

        // A readable, non-empty file already at the cache location for this URL is returned
        // without any download.
        val localF = cacheHandler.getFileForUrl(context, path)
        if (localF.exists() && localF.canRead() && localF.length() > 0) {
            return localF.absolutePath
        }

        val future = Glide.with(context)
            .asFile()
            .load(path)
            .submit()
        try {
            // future.get() blocks until Glide finishes, which is why callers run on the IO
            // dispatcher.
            val downloadedFile = future.get()
            if (TextUtils.equals(localF.absolutePath, downloadedFile.absolutePath)) {
                return localF.absolutePath
            }
            // When Glide's file lives elsewhere it is copied over the cache file with overwrite
            // enabled; a failed copy falls through to null.
            if (cacheHandler.copyFile(downloadedFile, localF, true)) {
                return localF.absolutePath
            }
        } catch (e: Exception) {
            Logger2.log(
                tag,
                "cls:${PdbAdProvider::class.java.simpleName}, threadId:${Thread.currentThread().id}, method:onResourceReady," +
                        "unit id is $adUnitId, image is $path, Exception ${e.message}"
            )
        } finally {
            // Clearing the request in finally releases Glide's hold on the download whether it
            // succeeded or threw.
            Glide.with(context).clear(future)
        }
        return null
    }

    private fun notifyError(errorCode: Int, errorMessage: String?, listener: AdListener2?) {
        Logger2.log(
            tag, "onErr config${adConfig} errorCode:${errorCode}" +
                    "  errorMessage:${errorMessage}"
        )
        // Generic -1 failures are reported as -2 "Network err" when the device has no network;
        // other codes pass through unchanged, with a null message sent as "".
        if (errorCode == -1) {
            if (NetworkTypeUtils.getNetworkType(context) == "none") {
                listener?.onError(-2, "Network err")
                return
            }
        }
        listener?.onError(errorCode, errorMessage ?: "")
    }

    private fun notifyLoaded(adInfo: AdInfo2, listener: AdListener2?) {
        // Stored before the callback so the listener can read adInfo from the provider.
        this.adInfo = adInfo
        listener?.onAdLoaded(adInfo)
    }

    // fills the feed item with the native ad's assets
    private fun buildStreamInfo(admBean: AdmBean?, streamInfo: AdStreamInfo): AdStreamInfo {
        // bidId and unitId are set even when the reply has no native object, in which case nothing
        // else is filled.
        streamInfo.bidId = admBean?.bidId
        streamInfo.unitId = adConfig.advertId
        val nativeAd = admBean?.nativeX ?: return streamInfo
        // Each field takes the first asset whose image or data type matches the listed code; type
        // 16 images give both avatar_url and the size below.
        streamInfo.adIcon = nativeAd.assets?.firstOrNull { it.img?.type == 1 }?.img?.url
        streamInfo.avatar_url = nativeAd.assets?.firstOrNull { it.img != null && it.img?.type == 16 }?.img?.url
        streamInfo.adActivityButton = nativeAd.assets?.firstOrNull { it.data?.type == 12 }?.data?.value
        streamInfo.name = nativeAd.assets?.firstOrNull { it.data?.type == 13 }?.data?.value
        streamInfo.title = nativeAd.assets?.firstOrNull { it.data?.type == 14 }?.data?.value
        streamInfo.adTag = nativeAd.assets?.firstOrNull { it.data?.type == 10 }?.data?.value
        val width = nativeAd.assets?.firstOrNull { it.img != null && it.img?.type == 16 }?.img?.w ?: 0
        val height = nativeAd.assets?.firstOrNull { it.img != null && it.img?.type == 16 }?.img?.h ?: 0
        // A type 17 data asset, when present, overrides the button text taken from type 12.
        streamInfo.adActivityButton = nativeAd.assets?.firstOrNull { it.data != null && it.data?.type == 17 }?.data?.value
            ?: streamInfo.adActivityButton
        // the image size travels in the play tracker list
        if (width > 0 && height > 0) {
            // Both dimensions must be positive; a 720×1280 image yields the list ["720", "1280"].
            streamInfo.validPlayTrackers = ArrayList()
            streamInfo.validPlayTrackers?.add(width.toString())
            streamInfo.validPlayTrackers?.add(height.toString())
        }
        streamInfo.validPlaySeconds = 5
        streamInfo.isHideAvatarFollowTag = true
        streamInfo.adFloorPage = nativeAd.link?.url
        if (!streamInfo.adIcon.isNullOrEmpty()
            && !streamInfo.name.isNullOrEmpty()
            && !streamInfo.title.isNullOrEmpty()
            && !streamInfo.adActivityButton.isNullOrEmpty()
            && !streamInfo.adFloorPage.isNullOrEmpty()
        ) {
            // The info page is enabled only when icon, name, title, button text and landing URL
            // are all non-empty and the tag is "ad" in any case, e.g. "AD".
            if (streamInfo.adTag?.lowercase(Locale.ROOT) == "ad") {
                streamInfo.isShowAdInfoPage = true
            }
        }
        return streamInfo
    }
}
