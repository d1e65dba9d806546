/*
 * Handles one request at a time and tracks it with a numeric state: 0 idle, 1 entered, 2 parked, 3
 * proceeding. A placeholder with User-Agent "idle" parks the calling thread, polling every 20 ms,
 * until tryDeliver supplies a same-host request, which is then sent on the chain instead. Any
 * other request proceeds at once, and reset returns the sub to idle.
 */
package com.talriza.chat.media

import android.text.TextUtils
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class IdleRequestInterceptor : Interceptor {

    companion object

    val pendingRequest: Request?
        get() = _pendingRequest
    var currentRequest: Request? = null
        private set
    private val lock = Any()
    private var _pendingRequest: Request? = null
    private var state = 0
    private var idleHost: String? = null
    /**
     * Set when parking and cleared only by tryDeliver, which is what lets awaitRelease return.
     */
    private val waiting = AtomicBoolean(false)

    val isIdle: Boolean
        get() = state == 0

    val isDone: Boolean
        get() = state == 3

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        state = 1
        synchronized(lock) {
            // Clears any request left from an earlier use so that an old delivery is not sent
            // again.
            _pendingRequest = null
        }
        currentRequest = chain.request()

        val userAgent = currentRequest!!.header("User-Agent")
        if (TextUtils.equals(userAgent, "idle")) {
            idleHost = currentRequest!!.url.host
            state = 2
            waiting.compareAndSet(false, true)
            // Blocks until tryDeliver hands over a request for the same host
            awaitRelease()
            synchronized(lock) {
                val request = _pendingRequest
                if (request != null) {
                    state = 3
                    return chain.proceed(request)
                } else {
                    throw Exception("IdleHttpInterceptorSub intercept")
                }
            }
        }
        state = 3
        return chain.proceed(currentRequest!!)
    }

    private fun awaitRelease() {
        while (waiting.get()) {
            try {
                Thread.sleep(20)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun isWaitingFor(request: Request): Boolean {
        return if (hostMatches(request)) waiting.get() else false
    }

    fun tryDeliver(request: Request): Boolean {
        if (!isWaitingFor(request)) {
            return false
        }
        if (hostMatches(request)) {
            // The request is stored before waiting is cleared, so when the parked thread leaves
            // awaitRelease, _pendingRequest is already set.
            synchronized(lock) { _pendingRequest = request }
            waiting.compareAndSet(true, false)
            return true
        }
        return false
    }

    private fun hostMatches(request: Request): Boolean {
        // An empty or unset host never matches, so a sub that has never parked accepts nothing.
        return !TextUtils.isEmpty(idleHost) && TextUtils.equals(idleHost, request.url.host)
    }

    fun reset() {
        state = 0
    }

}
