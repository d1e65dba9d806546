/*
 * Supplies one process-wide OkHttpClient that is built on first request and then reused. The
 * companion's synchronized lazy creates the single manager, and the synchronized getClient builds
 * the client only while it is null. NetEnv.isDebug() is read only at that build, so a later change
 * of the flag leaves the cached client as it is. Debug builds add a BASIC logging interceptor and
 * an SSL factory paired with DebugTrustManager. Other builds connect with no proxy. Both kinds of
 * client use 10-second connect, read and write timeouts.
 */
package com.danikula.videocache.preload

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Collections
import java.util.concurrent.TimeUnit
import logging.Logger
import netconfig.DebugTrustManager
import netconfig.NetEnv
import netconfig.SslFactoryProvider
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class OKHttpClientManager private constructor() {
    private var client: OkHttpClient? = null

    private fun buildClient() {
        client = if (NetEnv.isDebug()) {
            val logInterceptor =
                HttpLoggingInterceptor { message -> Logger.debug(LOG_TAG, "videoCache: $message") }
                    .setLevel(HttpLoggingInterceptor.Level.BASIC)
            // If the provider returns null, the !! throws before client is assigned, so client
            // stays null and the next getClient call tries the build again.
            val sslSocketFactory = SslFactoryProvider.getSocketFactory()!!

            OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(logInterceptor)
                .sslSocketFactory(sslSocketFactory, DebugTrustManager())
                .build()
        } else {
            // Outside debug mode requests bypass any system proxy
            OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .proxySelector(NoProxySelector())
                .build()
        }
    }

    @Synchronized
    fun getClient(): OkHttpClient {
        // Synchronization guarantees concurrent first callers trigger only one build.
        if (client == null) {
            buildClient()
        }
        return client!!
    }

    companion object {
        private const val LOG_TAG = "OKHttpClientManager"
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OKHttpClientManager()
        }
        val instance by lazyInstance
    }

    private class NoProxySelector : ProxySelector() {
        /**
         * Returning NO_PROXY for every URI makes OkHttp connect directly, so connectFailed has
         * nothing to fall back to and does nothing.
         */
        override fun select(uri: URI?): MutableList<Proxy> {
            return Collections.singletonList(Proxy.NO_PROXY)
        }

        override fun connectFailed(uri: URI?, address: SocketAddress?, e: IOException?) {
        }

    }
}
