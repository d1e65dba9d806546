/*
 * Builds one shared OkHttp client with two Retrofit instances over it and hands out service
 * implementations from them. The first access to instance runs init; getService then uses the
 * RxJava3-adapted Retrofit and getPlainService the one without a call adapter. When the created
 * service is a CacheApi, both wrap it in a dynamic proxy that, on each call, writes the method's
 * RetryPolicy values into the global SampleState and registers its CacheDuration with CacheManager
 * before forwarding the call. Every service request first resets SampleState to zero.
 */
package com.tn.lib.net.manager

import api.CacheApi
import app.cache.annotations.CacheDuration
import app.cache.annotations.RetryPolicy
import app.cache2.CacheManager
import com.tn.lib.net.cache.CacheResult
import com.tn.lib.net.interceptor.header.CommonResponseHeaderInterceptor
import com.tn.lib.net.interceptor.header.HeaderInterceptorFactory
import config.flags.AppHolder
import net.synovel.JsonConverterFactory
import app.network.interceptor.ChangeHostInterceptor
import app.network.interceptor.HttpLogInterceptor
import interceptor.NetworkInterceptor
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.POST

import app.state.SampleState
import threadpool.ThreadPoolFactory

class RetrofitServiceGenerator {

    private val logTag = "ApiRetrofitManager"
    private val retrofit: Retrofit
    private val plainRetrofit: Retrofit
    /**
     * Shared by both Retrofit instances, so they use the same CacheManager response cache and the
     * same interceptor chain.
     */
    private val okHttpClient: OkHttpClient

    companion object {
        private val executor =
            ThreadPoolExecutor(2, 6, 1L, TimeUnit.SECONDS, LinkedBlockingQueue(),
                NamedThreadFactory("lannetro_thread"), ThreadPoolExecutor.AbortPolicy())

        private const val threadName = "lannetro_net_thread"

        @get:JvmName("instanceValue")
        val instance: RetrofitServiceGenerator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitServiceGenerator() }

        /** The same instance, as most callers ask for it. */
        @JvmStatic
        fun getInstance(): RetrofitServiceGenerator = instance
    }

    private fun <T> createDefaultService(service: Class<T>): T {
        Logger2.log(logTag, "--- generateDefaultRetrofit ---")
        return Retrofit.Builder().build().create(service)
    }

    // Applies the retry and cache annotations of each call before invoking it.
    @Suppress("UNCHECKED_CAST")
    private fun <T> createProxy(newApi: CacheApi): T {
        // The proxy implements the interfaces of the Retrofit-generated object, which are the
        // service interface, so the caller can use it as T.
        return java.lang.reflect.Proxy.newProxyInstance(
            newApi.javaClass.classLoader,
            newApi.javaClass.interfaces)
        { proxy, method, args ->
            val invokeArgs: Array<Any?> = args ?: arrayOf()
            Logger2.log(logTag, "method:" + method.name + " args=" + invokeArgs.size)
            // The key is the value of the last non-empty GET or POST annotation, for example
            // "lannetro/client/report/log"; it stays empty when the method has neither.
            var resultStr = ""
            val annotations: Array<Annotation> = method.annotations
            for (annotation in annotations) {
                val url = when (annotation) {
                    is GET -> annotation.value
                    is POST -> annotation.value
                    else -> ""
                }
                if (url.isNotEmpty()) {
                    resultStr = url
                }
            }
            // Runs after the key loop so CacheDuration is stored under the complete path, whatever
            // order the annotations come in.
            for (annotation in annotations) {
                when (annotation) {
                    is RetryPolicy -> {
                        // SampleState is one object shared by all services, so these values remain
                        // for later calls until another RetryPolicy call or the next getService or
                        // getPlainService resets them.
                        val sampleState = SampleState
                        sampleState.count = annotation.retryCount
                        sampleState.timestamp = annotation.timestamp
                    }
                    is CacheDuration -> {
                        val cacheResult = CacheResult()
                        cacheResult.cacheTime = annotation.cacheTime
                        cacheResult.canCache = true
                        CacheManager.getInstance().putCache(resultStr, cacheResult)
                    }
                    else -> {
                    }
                }
            }
            // Forwards to the Retrofit-generated service after the annotations are applied, and
            // its return value, such as an Observable, is what the caller receives.
            method.invoke(newApi, *invokeArgs.copyOf())
        } as T
    }

    /**
     * Clears retry settings so a newly created service does not inherit values written by an
     * earlier proxied call.
     */
    private fun resetRequestConfig() {
        val sampleState = SampleState
        sampleState.count = 0
        sampleState.timestamp = 0
    }

    /**
     * Creates the service with the RxJava3 call adapter.
     */
    fun <T> getService(service: Class<T>): T {
        var cloneService = retrofit.create(service) ?: createDefaultService(service)
        try {
            resetRequestConfig()
            // Only CacheApi implementations are wrapped, and if building the proxy throws, the
            // unwrapped service is returned instead.
            cloneService = if (cloneService is CacheApi) {
                try {
                    createProxy<T>(cloneService as CacheApi)
                } catch (e: Exception) {
                    e.printStackTrace()
                    cloneService
                }
            } else {
                cloneService
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
        return cloneService
    }

    /**
     * Creates the service without a call adapter.
     */
    fun <T> getPlainService(service: Class<T>): T {
        var cloneService = plainRetrofit.create(service) ?: createDefaultService(service)
        try {
            resetRequestConfig()
            cloneService = if (cloneService is CacheApi) {
                // There is no inner catch here: a failure skips the assignment, the outer catch
                // logs it, and the unwrapped service is returned, so the result matches
                // getService.
                createProxy<T>(cloneService as CacheApi)
            } else {
                cloneService
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
        return cloneService
    }

    init {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogInterceptor())
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        // In debug builds a null proxy lets OkHttp use the system proxy selector; otherwise
        // NO_PROXY makes connections direct and ignores any device proxy.
        val proxy: Proxy? = if (AppHolder.isDebugEnabled()) {
            null
        } else {
            Proxy.NO_PROXY
        }

        // Application interceptors run in the order added, so the body logger runs first and does
        // not see changes made by the interceptors added after it.
        okHttpClient = OkHttpClient.Builder()
            .proxy(proxy)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .cache(CacheManager.getInstance().getOkHttpCache())
            .addInterceptor(ChangeHostInterceptor())
            .addInterceptor(HeaderInterceptorFactory.createInterceptor())
            .addInterceptor(NetworkInterceptor())
            .addNetworkInterceptor(CommonResponseHeaderInterceptor.commonResponseHeaderInterceptor)
            .build()

        // createWithScheduler subscribes each returned Observable on a dedicated pool built with
        // size 6 and priority 10, so requests leave the caller's thread.
        retrofit = Retrofit.Builder()
            .baseUrl("https://api.example")
            .client(okHttpClient)
            .addConverterFactory(JsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(
                Schedulers.from(
                    ThreadPoolFactory.newBuilder(6)
                        .setThreadName(threadName)
                        .setPriority(10)
                        .build())))
            .build()

        // With no call adapter, this instance only supports service methods that return Retrofit's
        // Call.
        plainRetrofit = Retrofit.Builder()
            .baseUrl("https://api.example")
            .client(okHttpClient)
            .addConverterFactory(JsonConverterFactory.create())
            .build()
    }
}
