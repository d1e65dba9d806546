/*
 * Preload settings whose defaults are 524288 (512×1024) and 1048576 (1024×1024).
 */
package com.snail.sdk.exo.videocache.preload

import androidx.annotation.Keep

@Keep
data class PreloadParams(
    val url: String? = null,
    // 首次预下载大小
    val firstPreloadSize: Long = 524288L,
    // 二次预下载大小
    val secondPreloadSize: Long = 1048576L,
    // 预加载回调
    val callback: PreloadCallback? = null,
    val fileLength : Long ?= null
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var retryCount = 0
}
