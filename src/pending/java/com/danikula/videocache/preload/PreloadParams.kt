/*
 * Describes one preload request: a URL, a first and second size (512 KiB and 1 MiB by default) and
 * an optional callback.
 */
package com.danikula.videocache.preload

import androidx.annotation.Keep

@Keep
data class PreloadParams(
    val url: String? = null,
    val firstPreloadSize: Long = 512 * 1024L,
    val secondPreloadSize: Long = 1024 * 1024L,
    val callback: PreloadCallback? = null
) {
    /**
     * Declared outside the constructor, so retryCount is left out of equals, hashCode and copy.
     */
    var retryCount = 0
}
