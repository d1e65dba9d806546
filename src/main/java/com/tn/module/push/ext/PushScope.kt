package com.tn.module.push.ext

import com.tn.lib.net.flow.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * The push module's coroutine scope: background work that outlives any screen. A failing job
 * does not cancel the others.
 */
@get:JvmName("pushScope")
val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

fun getScope(): CoroutineScope = scope

/**
 * Prepares a push (parsing, image loading) off the main thread. An exception becomes a Fail, so
 * a broken push is dropped instead of crashing the caller.
 */
suspend fun <T> pushPrepare(block: suspend () -> T): ApiResult<T> = withContext(Dispatchers.IO) {
    try {
        ApiResult.Success(block())
    } catch (e: Exception) {
        ApiResult.Fail(null, e.message)
    }
}
