/*
 * Adds client, request-id, time and user token headers to each outgoing request, then a signature
 * computed over the request with those headers already set. A request that already carries
 * X-Trassnet-Client keeps its client and token and only gets a new id and times. A single
 * currentTimeMillis value feeds both the timestamp headers and the signer. A signing failure sends
 * the request unsigned.
 */
package com.tn.lib.net.interceptor.header

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.data.KvStoreHolder
import java.io.IOException
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import signing.RequestSigner

/**
 * LANNETRO 协议拦截器：注入设备信息、RequestId / Timestamp / Time、用户 token 与签名头。
 * 请求已带 X-Trassnet-Client 时只刷新 RequestId 与时间头。
 */
class LannetroInterceptor : Interceptor {

    private val tag = "LannetroHeaderInterceptor"

    /** 把可见 ASCII 以外的字符转义成 \uXXXX，保证 header 值合法。 */
    private fun sanitizeHeaderValue(client: String?): String {
        if (client.isNullOrEmpty()) return ""
        val stringBuilder = StringBuilder()
        for (i in 0 until client.length) {
            val char = client[i]
            if (char.code > 31 && char.code < 127) {
                stringBuilder.append(char)
            } else {
                stringBuilder.append(String.format("\\u%04x", char.code))
            }
        }
        return stringBuilder.toString()
    }

    private fun buildInitialHeaders(request: Request, timeStamp: String): Request {
        // A random UUID with its hyphens removed gives 32 hex characters, so each pass gets its
        // own id.
        val requestId = UUID.randomUUID().toString().replace("-", "")
        // The return inside catch leaves the whole method. The request is then sent with the
        // placeholder client "device error" and the same other headers.
        val client: String = try {
            sanitizeHeaderValue(DeviceInfoHelper.buildParams())
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return request.newBuilder()
                .header("X-Trassnet-Client", "device error")
                .header("X-Trassnet-RequestId", requestId)
                .header("X-Trassnet-Timestamp", timeStamp)
                .header("X-Trassnet-Time", SystemClock.elapsedRealtime().toString())
                .header("X-Trassnet-Time2", timeStamp)
                .header("X-Lannetro-User-Token", KvStoreHolder.userToken)
                .build()
        }
        // header() replaces any existing value of that name. X-Trassnet-Time is elapsedRealtime
        // since boot, while Timestamp and Time2 both carry the wall-clock millis.
        return request.newBuilder()
            .header("X-Trassnet-Client", client)
            .header("X-Trassnet-RequestId", requestId)
            .header("X-Trassnet-Timestamp", timeStamp)
            .header("X-Trassnet-Time", SystemClock.elapsedRealtime().toString())
            .header("X-Trassnet-Time2", timeStamp)
            .header("X-Lannetro-User-Token", KvStoreHolder.userToken)
            .build()
    }

    /**
     * X-Trassnet-Client and X-Lannetro-User-Token are left as they are, so a repeat pass keeps the
     * first client string and token.
     */
    private fun buildRetryHeaders(request: Request, timeStamp: String): Request {
        val requestId = UUID.randomUUID().toString().replace("-", "")
        return request.newBuilder()
            .header("X-Trassnet-RequestId", requestId)
            .header("X-Trassnet-Timestamp", timeStamp)
            .header("X-Trassnet-Time", SystemClock.elapsedRealtime().toString())
            .header("X-Trassnet-Time2", timeStamp)
            .build()
    }

    private fun signRequest(request: Request, timeStamp: Long): Request {
        val sign = RequestSigner.getInstance().sign(timeStamp, request)
        Log.e(tag, "signature=$sign")
        return request.newBuilder()
            .header("X-Trassnet-Sign", sign)
            .build()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        // A non-empty client header is the only test for a repeat pass. An example is a request
        // already built by buildInitialHeaders that goes through this interceptor again.
        val isFirstAttempt = TextUtils.isEmpty(originRequest.headers.get("X-Trassnet-Client"))
        val timeMillis = System.currentTimeMillis()
        val newRequest = if (isFirstAttempt) {
            buildInitialHeaders(originRequest, timeMillis.toString())
        } else {
            buildRetryHeaders(originRequest, timeMillis.toString())
        }
        val signedRequest = try {
            signRequest(newRequest, timeMillis)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            newRequest
        }
        return chain.proceed(signedRequest)
    }
}
