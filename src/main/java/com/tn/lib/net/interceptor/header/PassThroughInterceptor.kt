package com.tn.lib.net.interceptor.header

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 透传拦截器：原样转发请求，不追加任何 header。
 */
class PassThroughInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Forwards the request unchanged, so no Lannetro headers or signature are added.
        return chain.proceed(chain.request())
    }
}
