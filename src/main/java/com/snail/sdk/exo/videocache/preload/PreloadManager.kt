/*
 * Downloads the first part of video URLs into local cache files ahead of playback, through one
 * shared instance. enqueue checks the size limit and a pending-URL list, then offers params to a
 * blocking queue. startPreloadAll drains that queue and loads every item at once, while
 * startPreloadSingle loads one item and retries once on failure. startLoad does the work: it
 * ensures the cache file exists, computes a byte range from the file length and preload size, and
 * calls ExoDownloadManager, first with firstPreloadSize and then with secondPreloadSize.
 */
package com.snail.sdk.exo.videocache.preload

import logging.Logger2
import com.snail.sdk.exo.videocache.download.DownloadException
import com.snail.sdk.exo.videocache.download.DownloadParams
import com.snail.sdk.exo.videocache.download.DownloadTaskMap
import com.snail.sdk.exo.videocache.download.ExoDownloadManager
import com.snail.sdk.exo.videocache.download.LoadType
import com.snail.sdk.exo.videocache.download.SourceInfo2
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PreloadManager private constructor() {

    /**
     * The SupervisorJob stops one failing preload coroutine from cancelling the scope or its
     * sibling preloads.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    //批量预加载队列
    private val paramsQueue = LinkedBlockingQueue<PreloadParams?>()

    // 存储待下载的URL，避免重复下载
    private val pendingUrls = java.util.ArrayList<String>()

    //预加载 jobs
    private val jobs = java.util.ArrayList<Job>()


    companion object {
        private val instance: Lazy<PreloadManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PreloadManager()
        }

        // All coroutines launched on scope share this pool of two threads.
        private val dispatcher = Executors.newFixedThreadPool(2).asCoroutineDispatcher()

        fun getInstance(): PreloadManager {
            return instance.value
        }
    }

    //重试1次
    private suspend fun retry(params: PreloadParams) {
        Logger2.debug("PreloadManager", "${params.url} retry retryCount:${params.retryCount}")
        // The counter lives on params, so each params object is retried at most once, and the
        // retry's result is ignored.
        if (params.retryCount < 1) {
            //第一次进入预加载失败，重试1次
            params.retryCount += 1
            startLoad(params, false) //异常捕获再进行catch
        }
    }

    /**
     * 预加载
     * 异常会自行处理，外面无需再try catch
     *
     * @param params 预加载参数
     * @param isSecond 是否第一次预加载还是第二次预加载
     * @return 预加载结果
     */
    private suspend fun startLoad(
        params: PreloadParams,
        isSecond: Boolean,
    ): Result<Boolean> {
        // A missing url becomes DownloadException 10001 instead of an exception, so callers get it
        // as an error code through onError.
        val url = params.url ?: return Result.failure(
            DownloadException(
                10001,
                "params.url = null and return"
            )
        )

        //文件
        val cacheFile: File = PreloadFiles.getPlayableFile(url)
        // Failures here are only printed, and loading goes on; length() of a missing file reads as
        // 0.
        try {
            val parent = cacheFile.parentFile
            if (parent != null && !parent.exists()) {
                parent.mkdirs()
            }
            if (!cacheFile.exists()) {
                withContext(Dispatchers.IO) {
                    cacheFile.createNewFile()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //实际预加载大小： isSecond true 第二次加载
        val cacheSize = if (isSecond) params.secondPreloadSize else params.firstPreloadSize
        //文件总长度
        val contentLength = params.fileLength ?: 0L
        // The end is an inclusive byte index. With contentLength 5_000_000, cacheSize 1_000_000
        // gives 999_999 and cacheSize 8_000_000 gives 4_999_999. A null fileLength makes
        // contentLength 0, so the end is -1 and the check below returns at once.
        val maxPreloadSize =
            if (cacheSize >= contentLength) contentLength - 1 else cacheSize - 1
        //本地已经下载好的长度
        val cacheFileLength: Long = cacheFile.length()
        Logger2.debug(
            "PreloadManager",
            "startLoad isSecond:$isSecond,cacheFileLength:$cacheFileLength，limitSize:$maxPreloadSize"
        )

        // 如果已经缓存到预加载大小，则不再下载
        if (cacheFileLength >= maxPreloadSize) {
            // When the first pass already finds enough bytes it returns here, so the second pass
            // is not attempted.
            Logger2.debug("PreloadManager", "已经缓存了，无需预加载")
            params.callback?.onComplete()

            return Result.success(true)
        }

        //视频源信息
        val sourceInfo = SourceInfo2(
            playUrl = url,
            contentLength = contentLength,
            mime = "video/mp4"
        )

        Logger2.debug("PreloadManager", "sourceInfo=$sourceInfo")
        DownloadTaskMap.tasks.put(url, sourceInfo)

        return try {
            // The range resumes at the current file length. A 300_000-byte file with end 999_999
            // requests bytes 300_000 to 999_999.
            ExoDownloadManager.preload(
                DownloadParams().apply {
                    this.url = url
                    start = cacheFileLength
                    end = maxPreloadSize
                }
            )
            // Only the first pass goes on to a second pass with secondPreloadSize. That pass
            // starts from the new file length, and its result is returned.
            if (!isSecond) {
                // The second pass starts from the new file length, and its result is returned.
                startLoad(params, true)
            } else {
                params.callback?.onComplete()
                Result.success(true)
            }
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            // SocketTimeoutException is caught before IOException, its superclass, or it would map
            // to 30001 instead of 408. Exceptions that are not IOExceptions leave this method.
            Result.failure(DownloadException(code = HttpURLConnection.HTTP_CLIENT_TIMEOUT, msg = "请求超时!"))
        } catch (e: SocketException) {
            Result.failure(DownloadException(code = 30002, msg = "Socket closed"))
        } catch (e: IOException) {
            e.printStackTrace()
            Result.failure(DownloadException(code = 30001, msg = e.message ?: e.toString()))
        } finally {
            // This runs whether the download succeeds or fails, so enqueue accepts the url again.
            synchronized(this) {
                pendingUrls.remove(url)
            }
        }
    }

    /**
     * 新增数据到队列
     * */
    fun enqueue(params: PreloadParams) {
        // A null url throws here.
        val url = params.url!!
        val canPreload = PreloadFiles.isSizeBelowLimit(url, params.firstPreloadSize)
        synchronized(this) {
            // A url already pending is rejected. The list makes this check linear in its size.
            if (canPreload && !pendingUrls.contains(url)) {
                //小于缓存预加载大小，且未在队列中
                paramsQueue.offer(params)
                pendingUrls.add(url)
                Logger2.debug("PreloadManager", "preload add queue: params=$params")
            } else {
                Logger2.debug("PreloadManager", "已经预加载，无须预加载： params=$params")
            }
        }
    }

    /**
     * 取消所有
     * */
    @Synchronized
    fun cancelAll() {
        try {
            // Only calls with loadType PRELOAD are cancelled; other downloads in the map keep
            // running.
            Logger2.debug("PreloadManager", "停止预加载: size=${ExoDownloadManager.tasks.size}")
            ExoDownloadManager.tasks.forEach {
                //预加载任务
                if (it.value.loadType == LoadType.PRELOAD) {
                    it.value.call?.cancel()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Clearing the queue drops params that no startPreloadAll call has drained yet.
        jobs.forEach {
            it.cancel()
        }
        pendingUrls.clear()
        jobs.clear()
        paramsQueue.clear()
    }

    /**
     * 开始预加载
     *
     * */
    fun startPreloadAll() {
        val job = scope.launch {
            // Params enqueued after the drain wait for the next startPreloadAll call.
            if (paramsQueue.size > 0) {
                try {
                    val paramsList = java.util.ArrayList<PreloadParams>()
                    // The queue type allows nulls, and they are skipped.
                    while (paramsQueue.peek() != null) {
                        val params = paramsQueue.poll()
                        params?.let { paramsList.add(it) }
                    }
                    // Each async catches its own exceptions, so awaitAll still waits for every
                    // item when one fails.
                    paramsList.map {
                        async {
                            try {
                                val startLoad = startLoad(it, false)
                                Logger2.warn("PreloadManager", "task status:$startLoad")
                                if (startLoad.isFailure) {
                                    // The cast holds because every failure startLoad returns
                                    // carries a DownloadException.
                                    val cause = startLoad.exceptionOrNull() as DownloadException
                                    it.callback?.onError(cause.code)
                                    Logger2.debug("PreloadManager", "异常信息:${cause.msg}")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }.toList().awaitAll()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The job is recorded so cancelAll can cancel it.
        jobs.add(job)
    }


    /**
     * 开始单个预加载
     * */
    fun startPreloadSingle(params: PreloadParams) {
        Logger2.debug("PreloadManager","startPreloadSingle preload add queue: params=$params")
        // Unlike enqueue, this path neither checks nor adds to pendingUrls, though startLoad's
        // finally still removes the url.
        val url = params.url!!
        val canPreload = PreloadFiles.isSizeBelowLimit(url, params.firstPreloadSize)
        if (canPreload) {
            scope.launch {
                try {
                    // This coroutine is not added to jobs, so cancelAll only stops its download
                    // call through ExoDownloadManager.tasks.
                    val startLoad = startLoad(params, false)
                    if (startLoad.isFailure) {
                        val cause = startLoad.exceptionOrNull() as DownloadException
                        params.callback?.onError(cause.code)
                        // onError fires before the retry, so a callback can get onError followed
                        // by onComplete.
                        retry(params)
                    }
                } catch (e: Exception) {
                    Logger2.warn("PreloadManager", "startPreloadSingle preload Failed and Exception=${e}")
                }
            }
        } else {
            Logger2.debug("PreloadManager", "startPreloadSingle 已经预加载，无须预加载： params=$params")
        }

    }
}
