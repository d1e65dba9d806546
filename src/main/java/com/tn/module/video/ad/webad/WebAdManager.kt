/*
 * Preloads zipped H5 ad bundles linked from feed items, unpacks each into a cache folder keyed by
 * its URL, and reports the result as a page event. The flow runs from collectWebAds to preloadAds,
 * which queues a download; onDone then calls unzipAndCache, which calls checkToDeleteOldAd to keep
 * the folder near 10MB by deleting the oldest entries. downloadTasks, keyed by URL, holds each
 * task from the moment it is queued until it fails or its unzip ends, so the same URL is not
 * downloaded twice at once. refreshAds cancels all tasks and starts over. The object also keeps
 * one AdWebView that is reused across screens.
 */
package com.tn.module.video.ad.webad

import ad.model.FeedItem
import logging.Logger2
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import com.talriza.chat.utils.VideoFileUtils
import app.webres.ZipExtractor
import app.util.hash.CacheKeyGenerator
import cache.DirectorySize
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.liulishuo.okdownload.DownloadTask
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.ad.StreamAdMmkv
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.home.bean.NativeWebAd
import java.io.File
import androidx.collection.ArrayMap

object WebAdManager {

    private const val TAG = "WebAdManager"

    /**
     * Keyed by ad link URL; while an entry is present, preloadAds skips that URL.
     */
    private val downloadTasks = ArrayMap<String, DownloadTask>()

    /**
     * Only VideoItem and ImageListItem entries that carry a nativeWebAd are preloaded; other item
     * types are ignored.
     */
    fun collectWebAds(multiItemList: List<FeedItem>) {
        val webInfoList = mutableListOf<AfVideoInfo>()
        multiItemList.forEach {
            if (it is FeedItem.VideoItem && it.videoItem.nativeWebAd != null) {
                webInfoList.add(it.videoItem)
            }
            if (it is FeedItem.ImageListItem && it.videoItem.nativeWebAd != null) {
                webInfoList.add(it.videoItem)
            }
        }
        preloadAds(webInfoList)
    }

    private val appProvider by lazy {
        ARouter
            .getInstance()
            .navigation(IAppProvider::class.java)
    }

    /**
     * Resolves to <app cacheDir>/web/popular_ad.
     */
    private val CACHE_FILE_NAME by lazy {
        val dir = Utils.getApp().cacheDir
        dir.absolutePath + File.separator + "web" + File.separator + "popular_ad"
    }

    /**
     * Creates the folder again if it has been removed, so callers can always write into it.
     */
    fun getCacheDirectory() : File {
        val cacheFile = File(CACHE_FILE_NAME)
        if (!cacheFile.exists()) {
            cacheFile.mkdirs()
        }
        return cacheFile
    }

    private var cachedWebView: AdWebView? = null

    /**
     * The single instance is created with the first caller's context and is detached from its
     * current parent, so the caller can add it to a new container.
     */
    fun getWebView(context: Context): AdWebView {
        if (cachedWebView == null) {
            cachedWebView = AdWebView(context).apply {
                setBackgroundColor(Color.TRANSPARENT)
            }
        }

        (cachedWebView?.parent as? ViewGroup)?.removeView(cachedWebView)

        return cachedWebView!!
    }

    /**
     * Combines the new folder's size with the running total stored in StreamAdMmkv and saves the
     * new total. When the sum is over 10485760 bytes (10MB), it deletes entries, oldest first,
     * until the sum fits. It is synchronized because download callbacks may end on different
     * threads.
     */
    @Synchronized
    private fun checkToDeleteOldAd(currentFile: File) {
        // 获取当前文件的大小
        val currentFileSize = DirectorySize.computeSize(currentFile)

        val currentCacheSize = StreamAdMmkv.getWebAdSize()
        var totalCacheSize = currentFileSize + currentCacheSize
        Logger2.trace(
            TAG,
            "for currentFileSize:${currentFileSize}  " +
                    "currentCacheSize:${currentCacheSize}  " +
                    "totalCacheSize:${totalCacheSize}  " +
                    "MAX_SIZE:10485760"
        )

        // 缓存上限 10MB
        if (totalCacheSize > 10485760L) {
            // 获取缓存目录中的所有文件，按照最后修改时间排序（从旧到新)
            val files = getCacheDirectory().listFiles()?.toMutableList()
            // The comparator returns -1 when f2 is newer, e.g. f1 at 100 and f2 at 200 gives diff
            // 100 and f1 first, so the oldest files come first.
            files?.sortWith { f1, f2 ->
                val diff = f2.lastModified() - f1.lastModified()
                if (diff > 0) -1 else if (diff == 0L) 0 else 1
            }

            // 删除最老的文件，直到缓存大小不超过最大值
            for (file in files ?: mutableListOf()) {
                // The bundle just unpacked is never deleted, even if the total stays above the
                // limit.
                if (file == currentFile) {
                    Logger2.log(TAG, "当前文件不能删除")
                    continue
                }
                val fileSize = DirectorySize.computeSize(file)
                Logger2.log(TAG, "删除老文件 file:${file.name}  fileSize:${fileSize}")
                VideoFileUtils.deleteFileOrDir(file)
                totalCacheSize -= fileSize
                if (totalCacheSize <= 10485760L) {
                    break
                }
            }
        }
        Logger2.log(TAG, "checkToDeleteOldAd end-- totalCacheSize:${totalCacheSize}")
        StreamAdMmkv.setWebAdSize(totalCacheSize)
    }

    /**
     * The folder name is the generated key; the download is saved beside it as key + ".zip" and
     * unpacked into this folder.
     */
    fun getCacheFileFor(url: String): File {
        return File(getCacheDirectory(),CacheKeyGenerator.generateKey(url))
    }

    /**
     * 预下载网页广告资源包
     */
    fun preloadAds(afVideoInfos: List<AfVideoInfo>) {
        for (videoInfo in afVideoInfos) {
            val nativeAd = videoInfo.nativeWebAd ?: continue
            val url = nativeAd.link
            if (url == null) {
                Logger2.log(TAG, "url 为空:$url")
                continue
            }

            val cacheFile = getCacheFileFor(url)
            nativeAd.type

            val parsedUri: Uri = try {
                Uri.parse(url)
            } catch (e: Exception) {
                return
            }
            var adId: String? = null
            try {
                adId = parsedUri.getQueryParameter("adId")
            } catch (e: Exception) {
            }

            var unitId: String? = null
            try {
                unitId = parsedUri.getQueryParameter("unitId")
            } catch (e: Exception) {
            }

            var adTypeOld: String? = null
            try {
                adTypeOld = parsedUri.getQueryParameter("extra_2")
            } catch (e: Exception) {
            }

            // The ids are copied onto the ad before the in-flight and cached checks, so reports
            // for every path carry them.
            nativeAd.adId = adId
            nativeAd.unitId = unitId
            nativeAd.adType = adTypeOld

            val goingTask = downloadTasks[url]
            if (goingTask != null) {
                Logger2.log(TAG, "正在下载中:$url")
                continue
            }

            if (cacheFile.exists()) {
                Logger2.log(TAG, "文件已经缓存:$url")
                // An event type of -1 reports a bundle that was already cached.
                reportAdEvent(0, 0,  -1, nativeAd)
                continue
            }

            val task = DownloadTask
                .Builder(url, getCacheDirectory())
                .setFilename(CacheKeyGenerator.generateKey(url) + ".zip")
                .build()

            // Registered before enqueue, so a second preload of the same URL during the download
            // is skipped.
            downloadTasks[url] = task
            Logger2.log(TAG, "开始下载:$url")
            val callback = object : DownloadCallback {
                override fun onProgress(fileSize: Long, progress: Long, networkSpeed: Long) {
                    Logger2.log(TAG, "onProgress progress:$progress")
                }
                override fun onDone(file: File?) {
                    Logger2.log(TAG, "文件下载成功")
                    if (file != null && file.absolutePath != null) {
                        unzipAndCache(cacheFile, file.absolutePath, file, url, nativeAd)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String?) {
                    Logger2.log(TAG, "文件下载失败 errorCode:$errorCode  errorMsg:$errorMsg")
                    // Removing the task on failure lets a later preload try the URL again.
                    downloadTasks.remove(url)

                    reportAdEvent(0, 0,  errorCode, nativeAd)
                }

            }
            task.enqueue(object : AbsDownloadListener(callback) {})
        }
    }

    /**
     * 解压下载的压缩包并上报结果，返回并移除对应的下载任务
     */
    private fun unzipAndCache(
        saveFile: File,
        zipPath: String,
        outFile: File,
        url: String,
        nativeWebAd: NativeWebAd,
    ): DownloadTask? {
        try {
            val cacheFilePath = saveFile.absolutePath
            ZipExtractor.unzip(zipPath, cacheFilePath)

            val localPath = "$cacheFilePath/dist/h5ad/index.html"
            val checkFile = File(localPath)
            if (checkFile.exists()) {
                checkFile.delete()
            }

            reportAdEvent(  0, 0,  0, nativeWebAd)

            // The cache is trimmed only after a successful unpack, so failed bundles are never
            // added to the stored total.
            checkToDeleteOldAd(saveFile)
        } catch (e: Exception) {
            VideoFileUtils.deleteFileOrDir(saveFile)

            reportAdEvent(  0, 0,  10000, nativeWebAd)
        } finally {
            outFile.delete()
        }
        return downloadTasks.remove(url)
    }

    /**
     * The event id depends on videoId, but every call here passes 0. extra_1 carries the outcome:
     * -1, 0, 10000, or the download error code.
     */
    private fun reportAdEvent(
        itemType: Int, videoId: Int, eventType: Int,
        nativeWebAd: NativeWebAd
    ) {
        appProvider
            ?.getPageEvent(
                if (videoId == 0) 100338 else 100319,
                1)
            ?.apply {
                this.item_type = itemType.toString()
                this.item_id = nativeWebAd.unitId ?: ""
                this.video_id = videoId.toString()
                this.extra_1 = eventType.toString()
                this.extra_2 = nativeWebAd.adType
                this.activity_id = nativeWebAd.adId
            }
            ?.let{ appProvider?.reportEvent(it, true)}
    }

    /**
     * The tasks are cleared before collecting again; otherwise the in-flight check would skip
     * every URL that was just cancelled.
     */
    fun refreshAds(multiItemList: List<FeedItem>) {
        downloadTasks.forEach {
            it.value?.cancel()
        }
        downloadTasks.clear()

        collectWebAds(multiItemList)

        cachedWebView?.reset()
    }
}
