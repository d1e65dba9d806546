/*
 * Process-wide singleton map from string keys to SourceInfo2 entries.
 */
package com.snail.sdk.exo.videocache.download

object DownloadTaskMap {
    val tasks: MutableMap<String, SourceInfo2> = mutableMapOf()
}
