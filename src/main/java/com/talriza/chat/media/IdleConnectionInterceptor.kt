/*
 * Sends requests whose User-Agent is exactly "idle" through a pool of IdleRequestInterceptor subs,
 * which hold the chain until a real request for the same host is handed over. Other requests, and
 * every request when disabled, pass straight through. One lock guards the pool and the claimed
 * set. Outside callers query waiting subs, deliver with consumeIdleRequest, read done subs and
 * release them so they become reusable.
 */
package com.talriza.chat.media

import android.text.TextUtils
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class IdleConnectionInterceptor(private val enabled: Boolean) : Interceptor {
    companion object {}

    private val lock = Any()
    /**
     * Subs stay here once added, and a sub is picked again only after its state returns to idle.
     */
    private val idleInterceptors = CopyOnWriteArrayList<IdleRequestInterceptor>()
    /**
     * Tracks subs currently running a chain, because a sub's own state changes only once its
     * intercept starts, outside this lock.
     */
    private val claimedInterceptors = mutableSetOf<IdleRequestInterceptor>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!enabled) {
            return chain.proceed(request)
        }
        val userAgent = request.header("User-Agent")
        // Requests marked "idle" are parked on a free sub-interceptor (or a new one)
        return if (TextUtils.equals(userAgent, "idle")) {
            var interceptor: IdleRequestInterceptor? = null
            synchronized(lock) {
                for (sub in idleInterceptors) {
                    if (sub.isIdle && !claimedInterceptors.contains(sub)) {
                        interceptor = sub
                        break
                    }
                }
                if (interceptor == null) {
                    val created = IdleRequestInterceptor()
                    idleInterceptors.add(created)
                    interceptor = created
                }
                // Claiming inside the lock means a concurrent idle request skips this sub even
                // before its state moves off idle.
                claimedInterceptors.add(interceptor!!)
            }
            val claimed = interceptor!!
            try {
                claimed.intercept(chain)
            } finally {
                synchronized(lock) {
                    claimedInterceptors.remove(claimed)
                }
            }
        } else {
            chain.proceed(request)
        }
    }

    fun hasMatchingIdleRequest(request: Request): Boolean {
        synchronized(lock) {
            if (idleInterceptors.isNullOrEmpty()) {
                return false
            }
            for (interceptor in idleInterceptors) {
                if (interceptor != null && interceptor.isWaitingFor(request)) {
                    return true
                }
            }
            return false
        }
    }

    fun getIdleRequests(): List<Request>? {
        val result = arrayListOf<Request>()
        synchronized(lock) {
            // Returns null when no sub was ever created, but an empty list when subs exist and
            // none are done, so callers can tell the two apart.
            if (idleInterceptors.isNullOrEmpty()) {
                return null
            }
            for (interceptor in idleInterceptors) {
                if (interceptor.isDone) {
                    interceptor.pendingRequest?.let { result.add(it) }
                }
            }
        }
        return result
    }

    fun consumeIdleRequest(request: Request): Boolean {
        synchronized(lock) {
            if (idleInterceptors.isNullOrEmpty()) {
                return false
            }
            for (interceptor in idleInterceptors) {
                if (interceptor.isWaitingFor(request)) {
                    // Only the first sub waiting on this host gets the request, and its tryDeliver
                    // result is returned.
                    return interceptor.tryDeliver(request)
                }
            }
            return false
        }
    }

    fun getBusyInterceptors(): List<IdleRequestInterceptor>? {
        val result = arrayListOf<IdleRequestInterceptor>()
        synchronized(lock) {
            if (idleInterceptors.isNullOrEmpty()) {
                return null
            }
            for (interceptor in idleInterceptors) {
                if (interceptor.isDone) {
                    result.add(interceptor)
                }
            }
        }
        return result
    }

    fun releaseIdleInterceptor(request: Request) {
        synchronized(lock) {
            if (idleInterceptors.isNullOrEmpty()) {
                return
            }
            for (interceptor in idleInterceptors) {
                // Matches by header equality, so if two done subs hold pending requests with equal
                // headers, only the first in list order is reset.
                if (interceptor.isDone && request.headers == interceptor.pendingRequest?.headers) {
                    interceptor.reset()
                    break
                }
            }
        }
    }

}
