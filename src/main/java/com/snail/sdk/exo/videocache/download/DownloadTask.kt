/*
 * Pairs an OkHttp Call and coroutine Job with a URL and load type.
 */
package com.snail.sdk.exo.videocache.download

import kotlinx.coroutines.Job
import okhttp3.Call

data class DownloadTask(
    var call: Call?,
    val job: Job?,
    var loadType: LoadType,
    val url: String
)
