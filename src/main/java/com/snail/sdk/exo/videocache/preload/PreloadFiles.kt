/*
 * Maps a URL to its file in VideoCacheManager's cache directory, named by the cache's name
 * generator. It then compares that file's current length against a caller-given threshold.
 */
package com.snail.sdk.exo.videocache.preload

import app.video2.VideoCacheManager
import java.io.File

object PreloadFiles {

    private fun resolveCacheFile(url: String): File {
        val cache = VideoCacheManager.cache
        val dir = cache?.directory
        // VideoCacheManager.cache must be set, because !! after the safe call throws
        // NullPointerException when it is null.
        val name = cache?.nameGenerator!!.generate(url)
        return File(dir, name)
    }

    fun getPlayableFile(url: String): File {
        val cacheFile = resolveCacheFile(url)

        return if (cacheFile.length() == 0L) {
            val tempFile = File(cacheFile.absolutePath)
            tempFile
        } else {
            cacheFile
        }
    }

    /**
     * 判断缓存文件是否小于给定阈值。
     */
    fun isSizeBelowLimit(url: String, limitSize: Long): Boolean {
        val file = getPlayableFile(url)
        // A missing file reports length 0, so it counts as below any positive limit.
        return file.length() < limitSize
    }
}
