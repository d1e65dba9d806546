/*
 * Builds a TLS SSLSocketFactory from an SSLContext that is initialized with the default key and
 * trust managers (null arguments) and a new SecureRandom. It returns null if getInstance or init
 * throws.
 */
package com.snail.sdk.exo.videocache.okhttp

import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

object TlsSocketFactories {
    fun createSocketFactory(): SSLSocketFactory? {
        var sHttpsSocketFactory: SSLSocketFactory? = null

        try {
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, null, SecureRandom())
            sHttpsSocketFactory = sc.socketFactory
        } catch (e: Exception) {
        }

        return sHttpsSocketFactory
    }
}
