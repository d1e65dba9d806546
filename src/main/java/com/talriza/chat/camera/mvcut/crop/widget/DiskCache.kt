/*
 * Wraps one process-wide Glide LRU disk cache capped at 50 MiB, with string keys wrapped in
 * UrlCacheKey; initialize must run before the other calls, which read the lateinit cache.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import java.io.File
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.engine.cache.DiskCache as FileCache

/**
 * 统一磁盘缓存服务
 */
object DiskCache {

    private lateinit var diskCache: FileCache
    private var initialized : Boolean = false

    /**
     * Only the first call takes effect; a later call with another directory is ignored.
     */
    fun initialize(cacheDirectory: File) {
        if (!initialized) {
            diskCache = DiskLruCacheWrapper.create(
                cacheDirectory,
                50 * 1024 * 1024
            )
            initialized = true
        }
    }

    fun getCachedFile(cacheKey: String): File? {
        return diskCache.get(
            UrlCacheKey(cacheKey)
        )
    }

    fun writeToCache(
        cacheKey: String,
        fileAcceptor: FileAcceptor
    ) {
        return diskCache.put(
            UrlCacheKey(cacheKey),
            FileFilterAdapter(fileAcceptor)
        )
    }
}
