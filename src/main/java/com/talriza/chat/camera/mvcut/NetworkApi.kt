package com.talriza.chat.camera.mvcut

import com.androidnetworking.common.Priority
import com.talriza.chat.net.HttpUtils
import json.JsonUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspending GET for the MV cut pages: the JSON body is parsed into T and handed back as
 * MvCutSuccess, an HTTP or parse error as Failure. Cancelling the coroutine cancels the request.
 */
object NetworkApi {

    suspend inline fun <reified T> fetch(url: String, priority: Priority): MvCutResult<T> =
        fetch(url, priority, T::class.java)

    suspend fun <T> fetch(url: String, priority: Priority, clazz: Class<T>): MvCutResult<T> =
        suspendCancellableCoroutine { continuation ->
            val request = HttpUtils.getInstance().get(url, object : HttpUtils.HttpCallback<T>() {
                private var parsed: T? = null

                override fun parseResponse(body: String?): T? {
                    parsed = JsonUtils.fromJson(body, clazz)
                    return parsed
                }

                override fun onSuccess(data: String?) {
                    if (!continuation.isActive) return
                    // Some paths deliver the body without the parse step first.
                    val value = parsed ?: data?.let { JsonUtils.fromJson(it, clazz) }
                    if (value != null) {
                        continuation.resume(MvCutSuccess(value))
                    } else {
                        continuation.resume(Failure(-100, "Failed to parse response"))
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    if (continuation.isActive) {
                        continuation.resume(Failure(code, msg ?: ""))
                    }
                }
            }, priority, false, false, null, false)
            continuation.invokeOnCancellation(NetworkApiFetchCancel(request))
        }
}
