/*
 * Fetches the leading bytes of video URLs in the background in two passes, each capped by its own
 * size limit. Callers queue requests with addToPreloadQueue and then call startPreloadAll. That
 * drains the queue and runs each request concurrently on a two-thread dispatcher, retrying a
 * failed request once. Requests whose first pass reads up to firstPreloadSize go onto a second
 * queue, which is drained only after the whole first batch ends. startPreloadSingle runs one
 * request at once outside the queues, and every job shares one supervisor scope, so one failing
 * child does not cancel the rest.
 */
package com.danikula.videocache.preload

import bi.Logger

import com.danikula.videocache.HttpProxyCacheServer
import com.danikula.videocache.file.TotalSizeLruDiskUsage
import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import i5.AppHolder

import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import okhttp3.Request

import vi.UrlKeyGenerator

/**
 * Singleton reached only through the companion's instance.
 */
class PreloadManager private constructor() {

    /**
     * Filled by addToPreloadQueue and emptied in one sweep by startPreloadAll.
     */
    private val preloadQueue = LinkedBlockingQueue<PreloadParams>()
    /**
     * Filled only from preloadFile when a first pass reaches its limit, and emptied by
     * startPreloadSecond.
     */
    private val secondQueue = LinkedBlockingQueue<PreloadParams>()
    /**
     * Copy-on-write, so cancelAll can iterate it while running coroutines add the second-pass job.
     */
    private var jobs: MutableList<Job> = CopyOnWriteArrayList()
    /**
     * Keyed by UrlKeyGenerator's key for the URL; a second request with the same key replaces the
     * entry without cancelling the earlier job.
     */
    private var singleJobs: ConcurrentMap<String, Job> = ConcurrentHashMap()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope or its siblings, and the
     * dispatcher allows two coroutines to run at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * URLs accepted by addToPreloadQueue; the shown code only appends to it.
     */
    private val preloadUrls: MutableList<String> = ArrayList()

    companion object {
        val instance: PreloadManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PreloadManager()
        }

        // Built once, on first use, from the application context, with the cache directory
        // "vs_cache" under the external cache dir.
        val proxy: HttpProxyCacheServer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HttpProxyCacheServer.Builder(AppHolder.instance.context())
                .g(52428800)
                .f(200)
                .e(PreloadHeaderInjector())
                .d(TotalSizeLruDiskUsage(52428800))
                .c(File(AppHolder.instance.context().externalCacheDir?.absolutePath + File.separator + "vs_cache"))
                .a()
        }

        /**
         * 预加载线程池，最大2个任务，其余任务等待
         */
        private val dispatcher = Executors.newFixedThreadPool(2)
            .asCoroutineDispatcher()

    }


    private fun buildRequest(
        cacheFileLength: Long,
        params: PreloadParams,
        limitSize: Long
    ): Request {
        // The request goes to the URL returned by proxy.j, not to params.url itself.
        val url = proxy.j(params.url)
        val builder = Request.Builder().url(url)
        // 拼接缓存信息标识
        if (cacheFileLength > 0) {
            // Sent only when part of the file is already stored.
            builder.addHeader("forceCache", "true")
        }
        // 拼接请求头带缓存文件长度
        builder.addHeader("Range", "$cacheFileLength-${limitSize - cacheFileLength}")
        return builder.build()
    }

    /**
     * 重试预加载，最多预加载1次
     */
    private suspend fun retry(params: PreloadParams) {

        Logger.d("PreloadManager", "${params.url} retry retryCount:${params.retryCount}")
        // retryCount lives on the params object, so it counts across every call made with that
        // same object.
        if (params.retryCount >= 1) {
            //已重试过1次，不再重试
            return
        }
        // The retry's result is discarded, so a failed retry fires no second onError.
        params.retryCount++

        preloadFile(params, false) //重试
    }

    /**
     * Every failure returned here wraps a PreloadException, which both callers rely on when they
     * cast; exceptions other than IOException escape to the caller.
     */
    private suspend fun preloadFile(params: PreloadParams, isSecond: Boolean): Result<Boolean> {

        val start = System.currentTimeMillis()
        var inputStream: InputStream? = null
        var bufferInputStream: BufferedInputStream? = null


        if (params.url == null) {
            return Result.failure(
                PreloadException(
                    10001,
                    "params.url = null and return"
                )
            )
        }

        // The length of this file counts as the bytes already held for the URL.
        val file = proxy.l(params.url!!)

        val limitSize = if (isSecond) {
            params.secondPreloadSize
        } else {
            params.firstPreloadSize
        }
        val cacheFileLength = file.length()
        // Returns early when enough is stored or when proxy.n says so; onSuccess still fires, but
        // nothing goes on the second queue.
        if (cacheFileLength >= limitSize || proxy.n(params.url!!)) {
            Logger.d("PreloadManager", "已经缓存了，无需预加载")
            params.callback?.onSuccess()
            return Result.success(true)
        }
        try {
            val request = buildRequest(cacheFileLength, params, limitSize)

            val call = OKHttpClientManager.instance.getClient().newCall(request)

            // A blocking call that holds one of the two dispatcher threads until the response
            // arrives.
            val response = FirebasePerfOkHttpClient.execute(call)
            val code = response.code
            Logger.d("PreloadManager", "startLoad code=$code")
            // Any code but exactly 200, other 2xx codes included, fails with that code.
            if (code != 200) {
                response.close()
                return Result.failure(PreloadException(code, "response code=$code is an error code"))
            }
            // A missing header becomes "", which fails the check below with 20001.
            val contentType = response.header("Content-Type", "")!!
            if (!contentType.contains("video", true)
                && !contentType.contains("mp4", true)
            ) {
                response.close()
                return Result.failure(PreloadException(20001, "response contentType=$contentType is an error type"))
            }
            Logger.d("PreloadManager", "videoFileSize=${response.header("Content-Length", "")}")
            inputStream = response.body?.byteStream()
            bufferInputStream = BufferedInputStream(inputStream)
            // Bytes are counted and thrown away. Example: with limitSize 20000, three 8192-byte
            // reads give 24576 and the loop stops, so the count can pass the limit by up to one
            // buffer.
            val buf = ByteArray(8192)
            var downloadedSize = 0
            var len = bufferInputStream.read(buf)
            while (len != -1) {
                downloadedSize += len
                //要保存的数据大小
                if (downloadedSize >= limitSize) {
                    // 首次预加载完成后加入二次预加载队列
                    if (!isSecond) {
                        // Only a first pass that reaches its limit earns a second pass; a stream
                        // that ends sooner still returns success.
                        secondQueue.offer(params)
                    }
                    break
                }
                len = bufferInputStream.read(buf)
            }
            params.callback?.onSuccess()
            // Drops the rest of the response after the loop breaks early.
            call.cancel()
            return Result.success(true)

        } catch (socketEx: SocketTimeoutException) {
            // SocketTimeoutException is an IOException, so this catch must stay before the general
            // one.
            return Result.failure(PreloadException(408, "请求超时!"))
        } catch (e: IOException) {
            e.printStackTrace()
            return Result.failure(PreloadException(30001, e.message ?: e.toString()))
        } finally {
            // Runs on every path after the try, early returns included.
            inputStream?.close()
            bufferInputStream?.close()
        }

    }


    /**
     * The second pass has no retry and no onError; failures are only logged.
     */
    private fun startPreloadSecond() {
        jobs.add(scope.launch {

            if (secondQueue.size <= 0) return@launch

            val targetList: ArrayList<PreloadParams> = ArrayList()

            // Moves everything now queued into a local list, so requests offered later wait for
            // the next run.
            while (secondQueue.peek() != null) {
                val params = secondQueue.poll()
                if (params != null) {
                    targetList.add(params)
                }
            }

            val deferredAll = targetList.map { params ->
                async {
                    try {
                        val status = preloadFile(params, true)
                        Logger.e("PreloadManager", "task status:${status}")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Each async catches its own exceptions, so awaitAll here fails only on cancellation.
            deferredAll.awaitAll()
            Logger.d("PreloadManager", "二次预加载全部完成~~~~~~~~~~~: targetList=${targetList.size}")

        })
    }


    fun addToPreloadQueue(params: PreloadParams) {
        // Nothing is queued or recorded when proxy.r returns false.
        if (proxy.r(params.url!!, params.firstPreloadSize)) {
            preloadQueue.offer(params)
            preloadUrls.add(params.url!!)
            Logger.d("PreloadManager", "preload add queue: params=$params")
        } else {
            Logger.d("PreloadManager", "已经预加载，无须预加载： params=$params")
        }
    }

    /**
     * Clearing the queues drops pending requests without calling their callbacks.
     */
    @Synchronized
    fun cancelAll() {
        val iterator = jobs.iterator()
        while (iterator.hasNext()) {
            iterator.next().cancel()
        }
        jobs.clear()
        preloadQueue.clear()
        secondQueue.clear()
    }

    fun startPreloadAll() {

        jobs.add(scope.launch {

            // Returns at once when nothing is queued, and no second pass starts then.
            if (preloadQueue.size <= 0) return@launch
            try {
                val targetList: ArrayList<PreloadParams> = ArrayList()

                while (preloadQueue.peek() != null) {
                    val params = preloadQueue.poll()
                    if (params != null) {
                        targetList.add(params)
                    }
                }

                val deferredAll = targetList.map { params ->
                    async {
                        try {
                            val status = preloadFile(params, false)
                            Logger.e("PreloadManager", "task status:${status}")
                            if (status.isFailure) {
                                // The cast holds because preloadFile fails only with
                                // PreloadException.
                                val exception = status.exceptionOrNull() as PreloadException
                                val code = exception.code
                                params.callback?.onError(code)
                                // The retry runs inside the same async, so awaitAll below also
                                // waits for retries.
                                retry(params)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                deferredAll.awaitAll()
                // Starts only after every first-pass task and its retry has finished.
                startPreloadSecond()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

    }

    fun startPreloadSingle(params: PreloadParams) {

        Logger.d("PreloadManager", "startPreloadSingle preload add queue: params=$params")
        if (proxy.r(params.url!!, params.firstPreloadSize)) {
            // Shares the two-thread dispatcher with the batch jobs, so it may wait behind them.
            val job = scope.launch {
                try {
                    val status = preloadFile(params, false)
                    if (status.isFailure) {
                        val exception = status.exceptionOrNull() as PreloadException
                        params.callback?.onError(exception.code)
                        retry(params)
                    }
                } catch (e: Exception) {
                    Logger.e("PreloadManager", "startPreloadSingle preload Failed and Exception=$e")
                }
            }
            // Stored in singleJobs rather than jobs, so the loop in cancelAll does not reach it.
            singleJobs[UrlKeyGenerator.generate(params.url!!)] = job
        } else {
            Logger.d("PreloadManager", "startPreloadSingle 已经预加载，无须预加载： params=$params")
        }
    }

}
