/*
 * Keeps one OkHttpClient per video host and warms its connection pool with throwaway "idle"
 * requests, so later real downloads can reuse an open connection or even one of those requests'
 * responses. preconnect counts idle pool connections plus warm-ups in flight and submits
 * preloadRequest tasks to fill up to MAX_ACTIVE_CONNECTIONS. A GET warm-up whose request matches
 * one tracked by the client's IdleConnectionInterceptor is left open and stored in idleResponses.
 * newCallPreferIdle polls that map and wraps a stored response in a CachedResponseCall. Shared
 * state is runningCount, the per-host client map, idleResponses and the enabled/useGet switches
 * set by setSwitches.
 */
package com.talriza.chat.media

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.netease.mam.agent.http.base.okhttp3.base.MamMuliEventListener
import app.util2.FileUtils2
import com.talriza.chat.data.trace.MultiEventListener
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.net.dns.strategy.DnsManager
import com.talriza.chat.net.interceptor.ChangeUrlIntercept
import com.talriza.chat.net.interceptor.TimeOutRemoteInterceptor
import executor.AppExecutors
import java.io.File
import java.net.Proxy
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Cache
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object VideoDownConnectionPool {

    private const val TAG = "VideoDownConnectionPool"

    /**
     * Also used as the pool's idle-connection limit in createConnectionPool and as the target that
     * warmConnections fills up to.
     */
    private const val MAX_ACTIVE_CONNECTIONS = 4 // 空闲连接数，空闲指该连接当前没有在下载，所以这里最大活跃任务数=空闲连接数
    /**
     * Upper bound on how long newCallPreferIdle blocks its caller while polling idleResponses.
     */
    private const val RESPONSE_GRAB_TIME_OUT = 30000L // 获取缓存请求的超时时间，单位毫秒

    private var enabled = true

    /**
     * Read when each client is built and passed to its IdleConnectionInterceptor, so changing it
     * later leaves already cached clients with the old value.
     */
    private var useGet = true

    /**
     * Counts warm-up requests in flight; preloadRequest's finally block keeps it balanced on
     * success and on failure.
     */
    private val runningCount = AtomicInteger(0)
    private var warmedUp = false
    // host -> OkHttpClient map to keep one pool per host
    private val clientsByHost = ConcurrentHashMap<String, OkHttpClient>()

    /**
     * One 3 MiB disk cache in the media cache directory, shared by every per-host client and
     * created on the first createClient.
     */
    private val mediaCache by lazy { Cache(File(FileUtils2.getMediaCacheDir()), (3 * 1024 * 1024).toLong()) }

    /**
     * Handover slot: warm-up threads write entries through cacheIdleResponse, and
     * newCallPreferIdle removes the entry for its request.
     */
    private val idleResponses = ConcurrentHashMap<Request, IdleResponseData>()

    fun preconnect(url: URL) {
        val client = getClientForUrl(url)
        val pool = client.connectionPool
        val idle = pool.idleConnectionCount()
        warmConnections(client, idle, url)
    }

    private fun warmConnections(client: OkHttpClient, idle: Int, url: URL) {
        if (!enabled) return
        // Example: runningCount 1 and 1 idle connection gives 2 < 4, so toCreate is 4 - 2 = 2.
        if (runningCount.get() + idle < MAX_ACTIVE_CONNECTIONS) {
            if (!warmedUp) {
                warmedUp = true
            }
            // 此时并发足够，可以预先准备好下次要下载的请求了
            val toCreate = MAX_ACTIVE_CONNECTIONS - (runningCount.get() + idle)
            if (toCreate > 0) {
                // With 1 idle, 2 >= 1 and two tasks are submitted. With 0 running and 3 idle,
                // toCreate is 1 < 3, so nothing is submitted.
                if (toCreate >= idle) {
                    for (i in 0 until toCreate) {
                        AppExecutors.getInstance().fixedExecutor.submit { preloadTask(client, url) }
                    }
                }
            }
        }
    }

    private fun preloadTask(client: OkHttpClient, url: URL) {
        preloadRequest(client, url)
    }

    private fun preloadRequest(client: OkHttpClient, url: URL) {
        val urlString = url.toString()
        val hasQuestionMark = urlString.contains("?")
        val dummyUrl = if (hasQuestionMark) {
            "$urlString&t=${System.currentTimeMillis()}&m=idle"
        } else {
            "$urlString?t=${System.currentTimeMillis()}&m=idle"
        }
        val dummyBuilder = Request.Builder().url(dummyUrl)
        dummyBuilder.addHeader("User-Agent", "idle")
        // Asks for only the first byte, so a warm-up opens a connection while moving almost no
        // data.
        dummyBuilder.addHeader("Range", "bytes=0-0")
        dummyBuilder.method(if (useGet) "GET" else "HEAD", null)
        val request = dummyBuilder.build()

        val call = client.newCall(request)
        try {
            runningCount.incrementAndGet()
            val response = FirebasePerfOkHttpClient.execute(call)
            var cached = false
            // A match means same headers and URL as the final request the response carries, which
            // is the request the interceptor recorded for this warm-up.
            if (useGet) {
                // 判断是否复用了
                val idleInterceptors = client.interceptors.filterIsInstance<IdleConnectionInterceptor>()
                idleInterceptors.forEach {
                    val idleRequests = it.getIdleRequests()
                    idleRequests?.forEach { request ->
                        if (request.headers == response.request.headers &&
                            request.url == response.request.url
                        ) {
                            cacheIdleResponse(call, client, response, request)
                            cached = true
                        }
                    }
                }
            }
            // A HEAD response carries nothing to hand over, so it is closed. A GET response stays
            // open only when cached, so newCallPreferIdle can serve it.
            if (!useGet || !cached) {
                response?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (useGet) {
                // On failure, a busy request with the same headers gets an empty entry, so a
                // waiting newCallPreferIdle stops polling and makes a fresh call.
                matchIdleResponse(client, call.request())
            }
            call.cancel()
        } finally {
            runningCount.decrementAndGet()
        }
    }

    /**
     * Stores an entry with null call and null response under the busy entry's pendingRequest.
     * newCallPreferIdle reads the null call as a miss and falls back to callFactory.newCall.
     */
    private fun matchIdleResponse(client: OkHttpClient, request: Request) {
        // 查找有没有忙请求
        var isFind = false
        val busyInterceptors = client.interceptors.filterIsInstance<IdleConnectionInterceptor>()
        search@ for (interceptor in busyInterceptors) {
            val busyRequests = interceptor.getBusyInterceptors() ?: continue
            for (busyRequest in busyRequests) {
                if (busyRequest.currentRequest?.headers == request.headers) {
                    // 属于同个请求，强制复用
                    val requestWarp = busyRequest.pendingRequest
                    if (requestWarp != null) {
                        cacheIdleResponse(null, client, null, requestWarp)
                        isFind = true
                        break@search
                    }
                }
            }
        }
        if (!isFind) {
            onMiss()
        }
    }

    private fun onMiss() {
    }

    private fun cacheIdleResponse(call: Call?, client: OkHttpClient?, response: Response?, requestWrap: Request?) {
        // Both callers pass a non-null client and request. Call and response may be null, which
        // newCallPreferIdle treats as a miss.
        val idleResponseData = IdleResponseData(call, client!!, response, requestWrap!!)
        idleResponses[requestWrap!!] = idleResponseData
    }

    /**
     * Returns null only when the final request's path differs from the original's. A null res
     * gives null; a null client or req, or the switch being off, returns res unchanged.
     */
    fun filterRedirect(res: Response?, callFactory: OkHttpClient?, req: Request?): Response? {
        if (!enabled) {
            return res
        }
        if (res == null) {
            return null
        }
        if (callFactory != null && req != null) {
            val url = req.url ?: return res

            val requestUrl = url.toString()
            val responseUrl = res.request.url.toString()
            if (TextUtils.equals(requestUrl, responseUrl)) {
                return res
            }
            val host = url.host // 比较请求和响应去掉host和参数后的路径，路径不同则放弃此preload请求
            val reqPaths: List<String> = requestUrl.split(host)
            var reqPath = reqPaths[reqPaths.size - 1]
            // Uses > 0, so a remainder that starts with "?" keeps its query.
            if (reqPath.indexOf("?") > 0) {
                reqPath = reqPath.substring(0, reqPath.indexOf("?"))
            }

            val responseHost = res.request.url.host

            val resUrls: List<String> = responseUrl.split(responseHost)
            val resFullPath = resUrls[resUrls.size - 1]
            var resPath = resFullPath
            if (resPath.indexOf("?") > 0) {
                resPath = resPath.substring(0, resPath.indexOf("?"))
            }
            if (HttpUtils.getReleaseLogSwitch()) {
                Log.v(TAG, "cls:" + javaClass.simpleName + ", threadId:" + Thread.currentThread().id + ", method:aa, req is " + reqPath + ", res is " + resPath)
            }
            // Example: a redirect to "/err.html" differs from "/v/1.mp4", so null is returned.
            if (!TextUtils.equals(reqPath, resPath)) {
                if (HttpUtils.getReleaseLogSwitch()) {
                    Log.v(TAG, "cls:" + javaClass.simpleName + ", threadId:" + Thread.currentThread().id +
                            ", method:aa, req is " + reqPath + ", host is " + host +
                            ", res is " + resFullPath + ", host is " + responseHost)
                }
                return null
            }
        } else {
            return res
        }
        return res
    }

    /**
     * Create a Call using client but prefer idle connection if configured.
     */
    @Throws(InterruptedException::class)
    fun newCallPreferIdle(callFactory: OkHttpClient, request: Request): Call {
        if (!enabled) {
            return callFactory.newCall(request)
        }
        if (!useGet) {
            return callFactory.newCall(request)
        }

        // 如果有未使用过的连接，直接复用
        val idle = callFactory.connectionPool.idleConnectionCount()
        // A free pooled connection will be picked up by an ordinary call, so there is no reason to
        // wait.
        if (idle > 0) {
            return callFactory.newCall(request)
        }
        // 另外检查下当前正在发送的请求
        val idleInterceptors = callFactory.interceptors.filterIsInstance<IdleConnectionInterceptor>()
        idleInterceptors.forEach {
            if (it.hasMatchingIdleRequest(request)) {
                // 发送过该请求，那么代表可能有缓存，则等待，直到从该请求获得缓存
                val requestSet = it.consumeIdleRequest(request)
                if (!requestSet) {
                    return callFactory.newCall(request)
                } else {
                    // 获取缓存，超时时长，保护
                    val start = SystemClock.elapsedRealtime()
                    // Checks every 20 ms, about 1500 times at most within the 30 s limit, blocking
                    // the calling thread; Thread.sleep is the source of the declared
                    // InterruptedException.
                    while (SystemClock.elapsedRealtime() - start < RESPONSE_GRAB_TIME_OUT) {
                        if (idleResponses.containsKey(request)) {
                            val data = idleResponses.remove(request) ?: return callFactory.newCall(request)
                            val call = data.call ?: return callFactory.newCall(request)
                            // Only a present response on a call that is not canceled is handed
                            // over; any other entry falls back to a new call.
                            if (data.response != null && !call.isCanceled()) {
                                val cachedCall = CachedResponseCall(call, request, data.response!!)
                                // Lets the interceptor drop its record once the cached response
                                // has been taken.
                                it.releaseIdleInterceptor(request)
                                return cachedCall
                            } else {
                                return callFactory.newCall(request)
                            }
                        }
                        // 给个缓冲时间，让连接成功
                        Thread.sleep(20)
                    }
                    // 超时
                    return callFactory.newCall(request)
                }
            }
        }
        return callFactory.newCall(request)
    }

    /**
     * Each host gets its own client and therefore its own ConnectionPool. A URL without a host
     * uses a fixed fallback name as its key.
     */
    fun getClientForUrl(url: URL): OkHttpClient {
        val host = url.getHost() ?: "a.video.example"
        val client = if (clientsByHost.containsKey(host)) {
            val value = clientsByHost[host]
            if (value == null) {
                val value = createClient(host)
                clientsByHost[host] = value
                value
            } else {
                value
            }
        } else {
            val value = createClient(host)
            clientsByHost[host] = value
            value
        }
        return client
    }

    /**
     * Example: setSwitches(1, 2) enables warming with GET. Any enable value other than 1 disables
     * it, and any useGet value other than 2 selects HEAD.
     */
    fun setSwitches(enable: Int, useGet: Int) {
        enabled = enable == 1
        this.useGet = useGet == 2
    }

    private fun createClient(originHost: String): OkHttpClient {
        // Application interceptors run in the order added, so IdleConnectionInterceptor sees each
        // request before the timeout and URL-rewrite interceptors.
        val client = OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(IdleConnectionInterceptor(useGet)) // idle reservation first
            .connectionPool(createConnectionPool(originHost))
            .addInterceptor(TimeOutRemoteInterceptor())
            .addInterceptor(ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_SOURCE_VIDEO))
            .dns(DnsManager.INSTANCE)
            .cache(mediaCache)
            .eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance))
            .build()

        return client
    }

    private fun createConnectionPool(originHost: String): ConnectionPool {
        // Keeps up to 4 idle connections alive for 10 minutes each.
        return ConnectionPool(MAX_ACTIVE_CONNECTIONS, 10L, TimeUnit.MINUTES)
    }

    /**
     * Lets Java callers use this as a static method on the class.
     */
    @JvmStatic
    fun getRunningCount(): AtomicInteger {
        return runningCount
    }
}
