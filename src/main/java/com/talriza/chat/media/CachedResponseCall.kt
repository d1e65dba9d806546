/*
 * Wraps an OkHttp Call so that synchronous execute returns a response already held, with no
 * network trip. Async enqueue, cancellation, state queries and clone all go to the wrapped call,
 * and enqueue passes through Firebase Performance's OkHttp wrapper.
 */
package com.talriza.chat.media

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okio.AsyncTimeout

class CachedResponseCall(private val delegate: Call, private val cachedRequest: Request, private val cachedResponse: Response) : Call {
    private val asyncTimeout = object : AsyncTimeout() {
        override fun timedOut() {
            cancel()
        }
    }

    init {
        // A zero timeout disables the Okio timeout, so timedOut is not expected to cancel the
        // delegate on its own.
        asyncTimeout.timeout(0, TimeUnit.MILLISECONDS)
    }

    override fun request() = cachedRequest
    override fun execute() = cachedResponse
    override fun enqueue(responseCallback: Callback) = FirebasePerfOkHttpClient.enqueue(delegate, responseCallback)
    override fun cancel() = delegate.cancel()
    override fun isExecuted() = delegate.isExecuted()
    override fun isCanceled() = delegate.isCanceled()
    override fun timeout() = asyncTimeout
    override fun clone() = delegate.clone()
}
