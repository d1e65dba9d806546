/*
 * Streams video bytes over OkHttp into the shared video cache, and keeps one task record per URL
 * so that playback downloads and preloads of the same URL exclude each other. download() checks
 * canDownload and registers a PLAYING task. It then streams from the current cache size to the end
 * on a five-thread coroutine pool, waking threads that wait on the params lock after each chunk.
 * preload() runs on the caller's thread, writes a bounded range and reports failures by throwing
 * DownloadException. A playback request cancels a running preload of the same URL and closes that
 * preload's sink, held in preloadStreams; a preload is refused while a PLAYING task exists.
 */
package com.snail.sdk.exo.videocache.download

import app.video2.StreamSource
import app.video2.VideoCacheManager
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.snail.sdk.exo.videocache.file.CacheFileSink
import com.snail.sdk.exo.videocache.okhttp.OKHttpClientManager
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import logging.Logger2
import okhttp3.Call
import okhttp3.Request

object ExoDownloadManager {

    private const val TAG = "ExoDownloadManager"

    /**
     * A fixed pool of five threads, so at most five download() bodies stream at once and further
     * launches queue.
     */
    private val dispatcher: ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(5).asCoroutineDispatcher()
    /**
     * The SupervisorJob keeps one failing download coroutine from cancelling the others in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val client = OKHttpClientManager.instance.client
    /**
     * Holds one entry per URL; whether an entry exists and what its loadType is decide whether
     * download() or preload() may start.
     */
    val tasks: ConcurrentMap<String?, DownloadTask> = ConcurrentHashMap() // 下载任务
    /**
     * Holds the sinks of preloads in progress, so that download() can close a preload's file
     * output from another thread.
     */
    private val preloadStreams: ConcurrentMap<String?, StreamSource> =
        ConcurrentHashMap()


    /**
     * Returns true when there is no task or the task is a PRELOAD, false only for a PLAYING task
     * whose call has already been executed. A PLAYING entry whose call is still null, as addTask
     * leaves it before the coroutine creates its call, also returns true.
     */
    private fun canDownload(params: DownloadParams): Boolean {
        val url = params.url
        val task = tasks[url]
        if (task == null) {
            Logger2.debug(TAG, "canDownload:task is null")
            return true
        }
        val call = task.call
        if (task.loadType == LoadType.PRELOAD) {
            if (call != null && call.isExecuted()) {
                Logger2.debug(TAG, "canDownload:$url 停止预加载")
                // Cancelling the call makes the preload's blocked read fail, so the preload thread
                // leaves through its catch and finally blocks.
                call.cancel() // 停止预加载
                if (preloadStreams.containsKey(url)) {
                    Logger2.debug(
                        TAG,
                        "canDownload:关闭IO流，文件大小:${preloadStreams[url]?.available()}"
                    )
                    preloadStreams[url]?.close() // 停止preload io流
                    preloadStreams.remove(url)
                }
                // Dropping the entry lets the following addTask in download() create a fresh
                // PLAYING record.
                removeCall(url)
            }
            return true
        } else if (task.loadType == LoadType.PLAYING) {
            if (call != null && call.isExecuted()) {
                Logger2.debug(TAG, "$url  已经在下载了，不需要重复开启下载")
                return false
            }
        }
        return true
    }

    /**
     * Builds an open-ended range from the offset: an offset of 1048576 gives "bytes=1048576-" plus
     * the forceCache header, while an offset of 0 gives "bytes=0-" without it.
     */
    private fun buildRangeRequest(params: DownloadParams, offset: Long): Request {
        val requestBuilder = Request.Builder().url(params.url!!)
        if (offset > 0) requestBuilder.addHeader("forceCache", "true")
        val range = "bytes=$offset-"
        Logger2.debug(TAG, "getRequest:下载range=$range url=${params.url}")
        return requestBuilder.addHeader("Range", range).build()
    }

    /**
     * The HTTP range is inclusive at both ends: start 0 and end 524287 give "bytes=0-524287", the
     * first 524288 bytes.
     */
    private fun buildPreloadRequest(params: DownloadParams): Request {
        val requestBuilder = Request.Builder().url(params.url!!)
        if (params.start > 0) requestBuilder.addHeader("forceCache", "true")
        val range = "bytes=${params.start}-${params.end}"
        Logger2.debug(TAG, "getRequest:预加载range=$range url=${params.url}")
        return requestBuilder.addHeader("Range", range).build()
    }

    /**
     * notifyAll needs the monitor held, hence the synchronized block on the same object;
     * exceptions are printed so that a bad lock does not abort the read loop.
     */
    private fun notifyWaiters(waitLock: Any) {
        try {
            synchronized(waitLock) {
                (waitLock as java.lang.Object).notifyAll()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeCall(url: String?) {
        if (tasks.containsKey(url)) {
            Logger2.debug(TAG, "removeCall: url=$url")
            tasks.remove(url)
        } else {
            Logger2.debug(TAG, "removeCall but no task:url=$url")
        }
    }

    internal
    @Synchronized
    fun addTask(params: DownloadParams, call: Call?, isPreload: Boolean = false) {
        val task: DownloadTask? = tasks[params.url]
        if (task == null) {
            Logger2.debug(TAG, "addTask:添加下载任务 $params")
            // For example, end = 0 gives PLAYING and end = 524287 gives PRELOAD.
            val loadType = if (params.end > 0) LoadType.PRELOAD else LoadType.PLAYING
            tasks[params.url] = DownloadTask(call, null, loadType, params.url!!)
            return
        }
        Logger2.debug(TAG, "addTask:更新下载任务 $params")
        if (call != null) {
            if (isPreload && task.loadType == LoadType.PLAYING) {
                Logger2.debug(
                    TAG,
                    "addTask:预加载时状态改变为下载 $params"
                )
                call.cancel()
            } else {
                task.call = call
            }
        }
        // The type is recomputed on every call, so a later download with end 0 turns a PRELOAD
        // entry into PLAYING.
        task.loadType = if (params.end > 0) LoadType.PRELOAD else LoadType.PLAYING
        tasks[params.url] = task
    }

    // 播放视频， 顺序下载( 与预加载互斥 )
    @Synchronized
    fun download(params: DownloadParams) {
        val cache = VideoCacheManager.cache
        if (!canDownload(params)) {
            return
        }
        // With a null call the stored call is kept; this makes sure a PLAYING entry exists so that
        // a concurrent preload() backs off.
        addTask(params, null) // 修正loadType fix LoadType
        val sourceInfo = DownloadTaskMap.tasks[params.url]
        // With no DownloadTaskMap entry the length is 0, so any cache size passes the check below
        // and nothing is fetched.
        val length =
            sourceInfo?.length ?: 0L
        val cacheFileSink = CacheFileSink(cache?.getFile(params.url), cache?.cache)
        val initSize = cacheFileSink.available()
        // For example, a length of 10000000 with 4000000 bytes cached continues to the request,
        // which starts at byte 4000000.
        if (initSize >= length) {
            Logger2.debug(TAG, "${params.url} 已下载完成，无需再次下载")
            cacheFileSink.close()
            return
        }
        // @Synchronized only covers the setup above; this body runs on the pool after download()
        // has returned, outside the lock.
        scope.launch {
            var source: InputStream? = null
            var inputStream: BufferedInputStream? = null
            try {
                val rangeRequest = buildRangeRequest(params, initSize) // 开始下载
                val call = client.newCall(rangeRequest)
                // The call is stored before execute() so a second download() sees it as running.
                addTask(params, call) // httpcall
                // Blocks this pool thread until the response headers arrive.
                val response = FirebasePerfOkHttpClient.execute(call)

                val code = response.code
                Logger2.debug(TAG, "realDownload: code=$code")
                if (!(code == 200 || code == 206)) {
                    Logger2.error(TAG, "download:地址错误,code=$code")
                    response.close()
                    // The per-URL counter is set here on a bad status; it is set to 0 on success
                    // below.
                    DownloadCounters.counts[params.url!!] = 40040
                    throw DownloadException(
                        code,
                        "response code=$code is an error code"
                    )
                }
                // The header defaults to "", so the !! cannot fail; "video/mp4" passes the check
                // while "text/html" is rejected.
                val contentType = response.header("Content-Type", "")!!
                if (!contentType.contains(
                        "video",
                        ignoreCase = true
                    ) && !contentType.contains("mp4", ignoreCase = true)
                    && !contentType.contains("audio/mpeg", ignoreCase = true)
                    && !contentType.contains("binary/octet-stream", ignoreCase = true)
                ) {
                    response.close()
                    throw DownloadException(
                        20001,
                        "response contentType=$contentType is an error type"
                    )
                }
                // 成功了，开始输出
                source = response.body?.byteStream()
                inputStream = BufferedInputStream(source)
                val buffer = ByteArray(8 * 1024)
                var readLen: Int
                // Each chunk of up to 8 KiB is appended and the waiters are woken, so a reader
                // blocked on the lock can use partial data before the download finishes.
                while (true) {
                    readLen = inputStream.read(buffer)
                    if (readLen == -1) {
                        break
                    }
                    cacheFileSink.write(buffer, readLen)
                    params.lock?.let { notifyWaiters(it) }
                }
                DownloadCounters.counts[params.url!!] = 0
                Logger2.debug(TAG, "download:下载完成 url=${params.url}")
            } catch (e: SocketTimeoutException) {
                // Failures are only logged here; the caller of download() is never told.
                e.printStackTrace()
            } catch (e: SocketException) {
                // close() 会抛出异常
                // Socket closed
                e.printStackTrace()
            } catch (ioe: IOException) {
                // Other IOExceptions leave the counter unchanged.
                if (ioe.message?.contains("unexpected end of stream") == true) // 如果异常中包含unexpected end of stream,则等同于网络异常
                    DownloadCounters.counts[params.url!!] = 30030
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // A final wake-up, so waiters do not stay blocked after an error or at the end of
                // the stream.
                params.lock?.let { notifyWaiters(it) }
                try {
                    cacheFileSink.close()
                    source?.close()
                    inputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Removing the entry lets a later download or preload of this URL start again.
                removeCall(params.url)
            }
        }.start()
    }

    // 视频预加载 ( 与播放互斥 )
    fun preload(params: DownloadParams): DownloadException? {
        // Stays null on the early-return paths; every caught failure ends in a throw at the end of
        // the method.
        var stopDownloadException: DownloadException? = null
        // synchronized(this) takes the same monitor as the @Synchronized methods, so the PLAYING
        // check, addTask and the sink registration happen as one step with respect to download().
        val cacheFileSink = synchronized(this) {
            // 正在下载
            val task: DownloadTask? = tasks[params.url]
            if (task?.loadType == LoadType.PLAYING) {
                Logger2.debug(
                    TAG,
                    "已经有下载任务了，不进行预加载 ${params.url}"
                )
                // A non-local return from the inline synchronized block, which returns null from
                // preload().
                return stopDownloadException
            }
            addTask(params, null) // 修正loadType fix LoadType
            val cache = VideoCacheManager.cache
            val sink = CacheFileSink(cache?.getFile(params.url), cache?.cache)
            // Registered so that canDownload can close this sink when playback takes over.
            preloadStreams[params.url] = sink
            sink
        }
        val sourceInfo = DownloadTaskMap.tasks[params.url]
        val length =
            sourceInfo?.length ?: 0L
        if (cacheFileSink.available() >= length) {
            Logger2.debug(TAG, "preloadDownload:${params.url} 已下载完成，无需再次下载")
            cacheFileSink.close()
            preloadStreams.remove(params.url)
            return stopDownloadException
        }
        Logger2.debug(TAG, "preloadDownload: 开始预加载 url=${params.url}")
        var source: InputStream? = null
        var inputStream: BufferedInputStream? = null
        try {
            val rangeRequest = buildPreloadRequest(params)
            val call = client.newCall(rangeRequest)
            // execute() runs before addTask stores the call, so until the headers arrive the entry
            // holds no call and canDownload cannot cancel this request; if download() has
            // meanwhile set the entry to PLAYING, the addTask below cancels this call.
            val response = FirebasePerfOkHttpClient.execute(call)
            addTask(params, call, true)

            val code = response.code
            Logger2.debug(TAG, "preloadDownload: code=$code")
            if (!(code == 200 || code == 206)) {
                stopDownloadException = DownloadException(
                    code,
                    "response code=$code is an error code"
                )
                response.close()
                throw stopDownloadException
            }
            val contentType = response.header("Content-Type", "")!!
            if (!contentType.contains(
                    "video",
                    ignoreCase = true
                ) && !contentType.contains("mp4", ignoreCase = true)
                && !contentType.contains("audio/mpeg", ignoreCase = true)
                && !contentType.contains("binary/octet-stream", ignoreCase = true)
            ) {
                stopDownloadException = DownloadException(
                    20001,
                    "response contentType=$contentType is an error type"
                )
                response.close()
                throw stopDownloadException
            }

            source = response.body?.byteStream()
            inputStream = BufferedInputStream(source)
            val buffer = ByteArray(8 * 1024)
            var readLen: Int
            // Unlike download(), the loop wakes no waiters.
            while (true) {
                readLen = inputStream.read(buffer)
                if (readLen == -1) {
                    break
                }
                cacheFileSink.write(buffer, readLen)
            }
            Logger2.debug(TAG, "preloadDownload:预加载完成 url=${params.url}")
        } catch (e: SocketTimeoutException) {
            // Maps the exception types to DownloadException codes; the code and content-type
            // errors thrown above are caught by the general Exception branch and re-wrapped with
            // code -1.
            stopDownloadException = DownloadException(408, "请求超时!")
        } catch (e: SocketException) { // close() 会抛出异常
            // Socket closed
            stopDownloadException = DownloadException(
                30002,
                "Socket closed"
            )
        } catch (e: Exception) {
            stopDownloadException = DownloadException(-1, e.message.toString())
        } finally {
            try {
                cacheFileSink.close()
                source?.close()
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The sink is unregistered whatever the outcome, but the task entry stays; only
            // canDownload or download's finally removes it.
            preloadStreams.remove(params.url)
        }
        // Callers therefore see either a normal null return or a thrown DownloadException.
        if (stopDownloadException != null) throw stopDownloadException
        return stopDownloadException
    }
}
