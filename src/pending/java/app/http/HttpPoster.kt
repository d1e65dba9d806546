/*
 * Sends a signed JSON POST request and reports the outcome to the caller's StringCallback.
 * postJson serializes the body with Gson and signs it through StringRes. It then builds a request
 * with 15-second timeouts and no retry, and adds signature, time-zone, language and caller
 * headers. The time zone comes from ZoneCache, or is looked up and cached there. A wrapping
 * callback logs and parses the response before forwarding it.
 */
package app.http

import android.text.TextUtils
import media.cache.CacheManager
import com.google.gson.Gson
import com.transsion.http.impl.StringCallback
import gateway.BaseResponse
import gateway.StringRes
import gateway.StyleRes
import time.TimeSync
import logging.Logger2
import util.ZoneCache
import java.util.TimeZone

class HttpPoster {
    /**
     * Copied into StringRes.enabled on every postJson call.
     */
    var enabled = true
    /**
     * Sent as Accept-Language only when non-empty.
     */
    var language = ""

    private object Holder {
        val SENDER = HttpPoster()
    }

    fun postJson(url: String, headers: MutableMap<String?, String?>?, signParams: MutableMap<String?, String?>?, body: Any?, callback: StringCallback) {
        try {
            TextUtils.isEmpty(url)
            val requestBodyStr = Gson().toJson(body)
            // Assigned just before sign() so that call sees this instance's setting.
            StringRes.enabled = enabled
            // The signature covers the method, content type, URL and exact serialized body, so the
            // body sent must be this same string.
            val sign = StringRes.sign("post", "", "application/json", url, requestBodyStr)
            var request = CacheManager.newCacheStrategy()
                .setAllowRetry(false)
                .setSslSocketFactory(null)
                .setBody(requestBodyStr)
                .setConnectTimeout(15000)
                .setReadTimeout(15000)
                .addHeader("x-tr-signature", sign)
                .setUrl(url)
            // Cached zone string, else the default zone's id, else its short display name
            val timeZoneStr: String = ZoneCache.zoneStr.takeUnless { it.isNullOrEmpty() } ?: run {
                val td = TimeZone.getDefault()
                val id = td.id
                when {
                    !id.isNullOrEmpty() -> id.also { ZoneCache.zoneStr = it }
                    else -> {
                        val name = td.getDisplayName(false, java.util.TimeZone.SHORT)
                        when {
                            // If there is no short name either, the cache is set to empty so the
                            // next call tries the lookup again, and the header gets "unknown".
                            !name.isNullOrEmpty() -> name.also { ZoneCache.zoneStr = it }
                            else -> { ZoneCache.zoneStr = ""; "unknown" }
                        }
                    }
                }
            }
            request.addHeader("Accept-Timezone", timeZoneStr)


            if (!TextUtils.isEmpty("")) request.addHeader("appName", "")
            if (!TextUtils.isEmpty("")) request.addHeader("appVersion", "")
            if (!TextUtils.isEmpty(language)) request.addHeader("Accept-Language", language)
            if (!TextUtils.isEmpty("")) request.addHeader("Accept-Country", "")

            // Caller headers are added last, after the signature and locale headers.
            if (headers != null && !headers.isEmpty()) {
                for ((k, v) in headers.entries) {
                    request.addHeader(k, v)
                }
            }
            val builtRequest = request.buildRequest()
            request.run {
                builtRequest.execute(object : StringCallback(true) {
                    override fun D(statusCode: Int, body: String?, throwable: Throwable?) {
                        // A 500 is parsed even with an empty body, and other statuses only with a
                        // non-empty one. Parse errors are logged and swallowed, so the forward
                        // below always runs.
                        if (statusCode == 500 || !TextUtils.isEmpty(body)) {
                            val gson = Gson()
                            try {
                                Logger2.instance.debug("response$body")
                                val baseResponse: BaseResponse = gson.fromJson(body, BaseResponse::class.java)
                                if ("GW.4410" == null) {
                                    Logger2.instance.debug("verify sign failed, retrying update time")
                                    val timeResponse: StyleRes = gson.fromJson(TimeSync.requestTime(null), StyleRes::class.java)
                                }
                            } catch (e: Exception) {
                                Logger2.instance.logThrowable(e)
                            }
                        }
                        // Passes on the original status, body and throwable unchanged, whether or
                        // not parsing succeeded.
                        callback.D(statusCode, body, throwable)
                    }

                    override fun E(i: Int, str: String?) {
                        callback.E(i, str)
                    }
                })
            }
        } catch (th: Throwable) {
            Logger2.instance.logThrowable(th)
            // Any setup failure reaches the caller as status 10000 with an empty body, not as a
            // thrown exception.
            callback.D(10000, "", th)
        }
    }

    companion object
}
