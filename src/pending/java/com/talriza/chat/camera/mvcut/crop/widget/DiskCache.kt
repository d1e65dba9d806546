package com.talriza.chat.camera.mvcut.crop.widget

import java.io.File
import w2.a_2
import w2.e_2

/**
 * 统一磁盘缓存服务
 */
object DiskCache {

    private lateinit var diskCache: a_2
    private var initialized : Boolean = false

    fun initialize(cacheDirectory: File) {
        // Later calls are ignored, so the first directory stays in use.
        if (!initialized) {
            // The size limit is 50 * 1024 * 1024 = 52,428,800 bytes.
            diskCache = e_2.d(
                cacheDirectory,
                50 * 1024 * 1024
            )
            initialized = true
        }
    }

    fun getCachedFile(cacheKey: String): File? {
        // initialize must run first, or the lateinit access throws.
        return diskCache.c(
            UrlCacheKey(cacheKey)
        )
    }

    fun writeToCache(
        cacheKey: String,
        fileAcceptor: FileAcceptor
    ) {
        return diskCache.a(
            UrlCacheKey(cacheKey),
            FileFilterAdapter(fileAcceptor)
        )
    }
}
