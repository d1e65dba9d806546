package com.snail.sdk.exo.videocache.preload

/**
 * Preload outcome listener that gets either a completion signal or an integer error code.
 */
interface PreloadCallback {
    /**
     * 预下载完成
     */
    fun onComplete()

    /**
     * 预下载错误
     */
    fun onError(errorCode: Int)
}
