package com.tn.lib.net.interceptor.header

import com.tn.lib.net.cons.HeaderType
import config.flags.AppHolder
import okhttp3.Interceptor

class HeaderInterceptorFactory {
    companion object {
        /**
         * Reads the config on every call, so an interceptor that was already built keeps its type.
         */
        fun createInterceptor(): Interceptor {
            val headerType = AppHolder.config?.networkType
            // A null config or a null header type falls back to LannetroInterceptor.
            return when (headerType) {
                HeaderType.LANNETRO -> LannetroInterceptor()
                HeaderType.VSTATUS -> PassThroughInterceptor()
                else -> LannetroInterceptor()
            }
        }
    }
}
