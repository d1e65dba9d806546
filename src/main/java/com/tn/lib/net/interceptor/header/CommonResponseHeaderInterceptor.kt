/*
 * Passes each request on unchanged, then gives its URL and the response headers, as a
 * name-to-values multimap, to each registered ResponseHeaderListener before returning the
 * response. An exception from a listener skips the listeners after it for that response but never
 * reaches the caller.
 */
package com.tn.lib.net.interceptor.header

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 通用响应头拦截器。
 * 把每次响应的 header 通过 [ResponseHeaderListener] 通知给订阅者，监听器抛出的异常会被忽略。
 */
class CommonResponseHeaderInterceptor : Interceptor {

    private val listeners = CopyOnWriteArrayList<ResponseHeaderListener>()

    fun addListener(listener: ResponseHeaderListener) {
        // The contains check keeps a listener from being registered twice, so it is called once
        // per response.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        try {
            val url = request.url.toString()
            val headers = response.headers.toMultimap()
            listeners.forEach { it.onResponseHeaders(url, headers) }
        } catch (e: Exception) {
        }
        return response
    }

    companion object {
        val commonResponseHeaderInterceptor: CommonResponseHeaderInterceptor by lazy { CommonResponseHeaderInterceptor() }
    }
}
