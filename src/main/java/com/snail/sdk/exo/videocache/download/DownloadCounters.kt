/*
 * Process-wide singleton map from string keys to integer counts.
 */
package com.snail.sdk.exo.videocache.download

object DownloadCounters {
    val counts: MutableMap<String, Int> = mutableMapOf()
}
