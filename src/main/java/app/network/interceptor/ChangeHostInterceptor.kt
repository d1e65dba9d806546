/*
 * Rewrites each request to the host named in its "host" query parameter before sending it.
 * replaceHost swaps the fixed base prefix for that value and drops the parameter. A missing
 * parameter keeps the URL as it was. A null parse result, or a host of "host", throws inside
 * intercept. That exception is caught and printed, so the original request still goes out.
 */
package app.network.interceptor

import logging.Logger2
import java.net.UnknownHostException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ChangeHostInterceptor : Interceptor {
    
    private fun replaceHost(request: Request): HttpUrl? {
        val oldUrl = request.url.toString()
        val realHost = request.url.queryParameter("host")
        return if (realHost != null) {
            
            val newHostUrl = if (realHost.endsWith("/")) {
                oldUrl.replace("https://api.example/", realHost)
            } else {
                oldUrl.replace("https://api.example", realHost)
            }
            val newHttpUrl = newHostUrl.toHttpUrlOrNull()
            newHttpUrl?.newBuilder()?.removeAllQueryParameters("host")?.build()
        } else {
            Logger2.error(TAG, "realHost is null and request fail")
            request.url
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var newHttpUrl: HttpUrl? = null
        try {
            newHttpUrl = replaceHost(request) ?: throw RuntimeException("域名替换后为空，替换失败11")
            // A literal "host" as the host counts as a failed replacement.
            if (newHttpUrl.host == "host") {
                Logger2.error(TAG, "newHttpUrl.host=${newHttpUrl.host} and replace fail")
                throw RuntimeException("newHttpUrl.host=${newHttpUrl.host} and replace fail")
            } else {
                request = request.newBuilder()
                    .url(newHttpUrl)
                    .build()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sent once: with the rewritten URL, or with the original URL if the rewrite failed.
        return try {
            chain.proceed(request)
        } catch (e: Exception) {
            e.printStackTrace()

            // The rewritten URL is appended so the failing address shows in the message.
            if (e is UnknownHostException) {
                throw UnknownHostException("${e.message ?: ""}${newHttpUrl?.toString()}")
            } else {
                throw e
            }
        }
    }

    companion object {
        private const val TAG = "ChangeHostInterceptor"
    }
}
