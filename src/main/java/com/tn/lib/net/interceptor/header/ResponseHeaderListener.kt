package com.tn.lib.net.interceptor.header

/**
 * 响应 header 监听器：每次请求完成后收到请求 URL 与全部响应头。
 */
interface ResponseHeaderListener {
    /**
     * Called from inside the interceptor chain, so it runs on the thread that executes the call.
     */
    fun onResponseHeaders(url: String, headers: Map<String, List<String>>)
}
