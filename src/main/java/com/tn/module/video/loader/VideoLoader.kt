/*
 * Prepares a FeedItem.VideoItem for playback. It picks one rendition from videoUrlList, registers
 * its source info in DownloadTaskMap and queues a partial preload. It then warms the popular cover
 * image and rewrites videoItem.url to the chosen rendition. On preload completion, work runs in
 * the loader's own single-thread coroutine scope, and the item is saved to PopularCache only when
 * videoType is 1. Other item classes are ignored.
 */
package com.tn.module.video.loader

import ad.model.FeedItem
import logging.Logger2
import android.text.TextUtils
import app.video.res.AppContextHolder
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.snail.sdk.exo.videocache.download.DownloadTaskMap
import com.snail.sdk.exo.videocache.download.SourceInfo2
import com.snail.sdk.exo.videocache.preload.PreloadCallback
import com.snail.sdk.exo.videocache.preload.PreloadManager
import com.snail.sdk.exo.videocache.preload.PreloadParams
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.cache.PopularCache
import com.talriza.chat.ui.activity.home.bean.VideoUrlList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class VideoLoader() : ItemLoader {
    private val tag = "VideoLoader"
    /**
     * Completion work runs one job at a time on this loader's own thread. The SupervisorJob keeps
     * one failed launch from cancelling the scope. LoaderFactory caches a single VideoLoader, so
     * all items share this thread.
     */
    private val dispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }
    override fun load(item: Any, videoType: Int) {
        if (item is FeedItem.VideoItem) {
            // Declared outside the let so the url rewrite below can see the chosen rendition. It
            // stays null when the list is null or empty.
            var urlItem: VideoUrlList? = null
            item.videoItem.videoUrlList?.let {
                if (it.isNotEmpty()) {
                    urlItem = selectVideoUrl(it)
                    Logger2.info(tag, "preload video resource 预加载视频信息:$urlItem")

                    val precallback = object : PreloadCallback {
                        override fun onComplete() {
                            scope.launch {
                                Logger2.info(tag, "preload success and save cache url:" + item.videoItem.url)
                                // Any other videoType still preloads but skips caching.
                                if (1 == videoType) {
                                    PopularCache.saveCacheForPre(item.videoItem, false)
                                }
                            }
                        }

                        override fun onError(errorCode: Int,) {
                            Logger2.error(tag, "preload failed errorCode=$errorCode")
                        }
                    }
                    var param: PreloadParams
                    // An empty URL, or no entry of type 5 or 4, skips the preload. The cover
                    // warming and url rewrite still run.
                    if (TextUtils.isEmpty(urlItem?.url)) {
                        Logger2.info(tag, "预加载地址为空!!!!!!")
                    } else {
                        // Sizes at or below the floor are replaced. A firstSecondSize of 40 * 1024
                        // becomes 512 * 1024, while 60 * 1024 is kept.
                        var absFirstSecondSize = urlItem?.firstSecondSize ?: 512 * 1024L
                        if (absFirstSecondSize <= 50 * 1024L) {
                            absFirstSecondSize = 512 * 1024L
                        }
                        // Same rule with a 512 KiB floor and a 1536 KiB default. 600 * 1024 is
                        // kept, while 512 * 1024 becomes 1536 * 1024.
                        var absFifteenFileSize = urlItem?.fifteenFileSize ?: 1536 * 1024L
                        if (absFifteenFileSize <= 512 * 1024L) {
                            absFifteenFileSize = 1536 * 1024L
                        }

                        Logger2.info(tag, "urlItem=$urlItem")
                        // Stored under the same URL before the preload is queued. A null fileSize
                        // is recorded as 0, and the mime type is fixed as video/mp4.
                        val sourceInfo = SourceInfo2(
                            urlItem!!.url,
                            urlItem?.fileSize
                                ?: 0,
                            "video/mp4"
                        )
                        Logger2.info(tag, "sourceInfo=$sourceInfo")
                        DownloadTaskMap.tasks[urlItem!!.url.orEmpty()] = sourceInfo
                        param = PreloadParams(
                            urlItem!!.url,
                            absFirstSecondSize,
                            absFifteenFileSize,
                            precallback, urlItem?.fileSize
                        )
                        PreloadManager.getInstance().enqueue(param)
                    }

                }
            }

            // 拉取流行封面
            preloadPopularPicture(item.videoItem.popular_picture_url)

            // The chosen rendition URL wins. Otherwise an empty url is replaced by rawlVideoUrl,
            // or by empty if that is null, and a non-empty url is kept. For example, no rendition
            // plus an empty url yields rawlVideoUrl.
            item.videoItem.url = if (!TextUtils.isEmpty(urlItem?.url)) {
                urlItem?.url ?: ""
            } else if (TextUtils.isEmpty(item.videoItem.url)) {
                item.videoItem.rawlVideoUrl ?: ""
            } else {
                item.videoItem.url
            }
        }
    }

    private fun selectVideoUrl(videoUrlList: MutableList<VideoUrlList>): VideoUrlList? {
        // Prefers the first entry of type 5, else the first of type 4. It returns null when
        // neither exists, for example for a list holding only type 3.
        var video = videoUrlList.firstOrNull { it.type == 5 }
        if (null == video) {
            video = videoUrlList.firstOrNull { it.type == 4 }
        }
        return video
    }

    /**
     * 拉取流行封面
     */
    private fun preloadPopularPicture(urlList: String?) {
        // Warming needs both PlayerConfig enabled and the application context set. A null URL is
        // passed to Glide as is.
        if (PlayerConfig.isEnabled()) {
            AppContextHolder.application?.let {
                Glide.with(it).load(urlList)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .preload(540, 960)
            }
        }
    }

}
