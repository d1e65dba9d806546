/*
 * Starts downloads for ExoDataSource and looks up content lengths. startDownload stores the
 * reader's lock for each URL and passes the params to ExoDownloadManager. stopTask notifies that
 * lock to wake a waiting reader, then cancels the URL's HTTP call if the task is a PLAYING one.
 * getContentLength sends a GET through the shared OkHttp client and reads the Content-Length
 * header.
 */
package com.snail.sdk.exo.videocache.upstream

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.snail.sdk.exo.videocache.download.DownloadParams
import com.snail.sdk.exo.videocache.download.ExoDownloadManager
import com.snail.sdk.exo.videocache.download.LoadType
import com.snail.sdk.exo.videocache.okhttp.OKHttpClientManager
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

object ExoResourceLoader {
    private val TAG = "ExoResourceLoader"
    /**
     * One lock per URL. A later startDownload for the same URL replaces the stored lock.
     */
    private val downloadLocks: ConcurrentMap<String, Any> = ConcurrentHashMap()
    private val httpClient: OkHttpClient by lazy { OKHttpClientManager.instance.client }

    private fun notifyCacheAvailable(lock: Any) {
        try {
            Logger2.info(TAG, "notifyNewCacheDataAvailable--->")
            synchronized(lock) {
                (lock as java.lang.Object).notifyAll()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取视频文件的大小
     * @param url 视频地址
     * @return 返回视频文件的大小。 响应头缺少 Content-Length 时，返回0
     */
    fun getContentLength(url: String): Long {
        // This is a full GET, not a HEAD. `use` closes the response without reading the body. If
        // the header is not a number, toLong throws to the caller.
        return FirebasePerfOkHttpClient.execute(
            httpClient.newCall(
                Request.Builder()
                    .url(url)
                    .build()
            )
        )
            .use {
            it.header("Content-Length", "0")?.toLong() ?: 0
        }
    }

    /**
     * Synchronized, so two starts are never handed to ExoDownloadManager at the same time.
     */
    @Synchronized
    fun startDownload(params: DownloadParams) {
        if (params.url == null) {
            Logger2.info(TAG, "start download but url is null")
            return
        }
        params.apply {
            params.url?.let { downloadLocks.put(it, lock) }
            try {
                ExoDownloadManager.download(params)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun stopTask(url: String) {
        val task = ExoDownloadManager.tasks[url]
        Logger2.info(TAG, "stop task:$url")
        // The notify happens before any cancel and for every task type, so a reader blocked on
        // this URL wakes and reads the file again.
        downloadLocks[url]?.let { lock -> notifyCacheAvailable(lock) }
        if (task != null && task.loadType == LoadType.PLAYING) {
            // Only a call that has already started is cancelled. Clearing it afterwards means a
            // second stopTask does nothing more.
            if (task.call?.isExecuted() == true) {
                Logger2.info(TAG, "stop task url=${task.url}")
                task.call?.cancel()
                task.call = null
            }
        }
    }
}
