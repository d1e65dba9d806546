/*
 * Keeps one process-wide OkHttpClient behind a synchronized lazy singleton. The first read of
 * client builds it, and later reads reuse it. The build adds either logging or proxy bypass,
 * depending on VideoCacheManager's debug flag, and then sets 10-second timeouts.
 */
package com.snail.sdk.exo.videocache.okhttp

import logging.Logger2
import app.video2.VideoCacheManager
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class OKHttpClientManager private constructor() {

    private var okHttpClient: OkHttpClient? = null

    companion object {
        val instance: OKHttpClientManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OKHttpClientManager() }

        private fun logMessage(message: String) {
            Logger2.debug("OKHttpClientManager", "ExoVideoCache: $message")
        }
    }


    private fun buildClient() {
        val clientBuilder = OkHttpClient.Builder()
        // With debug on, traffic is logged at BASIC level through Logger2.debug. With it off,
        // NoProxySelector forces direct connections instead.
        if (VideoCacheManager.isDebugEnabled()) {
            clientBuilder.addInterceptor(
                HttpLoggingInterceptor { message -> logMessage(message) }
                    .setLevel(
                        HttpLoggingInterceptor.Level.BASIC
                    )
            )
        } else {
            clientBuilder.proxySelector(NoProxySelector())
        }
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(10L, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(10L, TimeUnit.SECONDS)

        okHttpClient = clientBuilder.build()
    }

    val client: OkHttpClient
        /**
         * Synchronized so that concurrent first callers build only one client. The debug flag is
         * read only at build time, so a later change to it does not reach the cached client.
         */
        @Synchronized get() {
            if (okHttpClient == null) {
                buildClient()
            }
            return okHttpClient!!
        }
}
