package com.snail.sdk.exo.videocache.upstream

import android.content.Context
import com.google.android.exo.upstream.cache.Cache
import com.google.android.exo.upstream.cache.SimpleCache
import com.google.android.exo.upstream.cache.a_2
import com.google.android.exo.upstream.cache.n_2
import com.google.android.exo.upstream.i_2
import com.google.android.exo.upstream.p_2
import java.io.File

/**
 * Holds one SimpleCache for the process, because a second SimpleCache on the same directory
 * throws.
 */
object ExoCacheManager {
    private var cache: SimpleCache? = null


    private fun createCacheDataSourceFactory(upstreamFactory: i_2.a_2, cache: Cache): a_2.c_2 {
        return a_2.c_2().d(cache).g(upstreamFactory)
            .e(null) // 禁用缓存写入
            .f(2)// 忽略缓存读取错误
    }

    @Synchronized
    private fun getCache(context: Context): Cache {
        // Falls back to internal storage when external storage is unavailable and
        // getExternalFilesDir returns null.
        val downloadDirectory = File(getDownloadDir(context), "downloads")
        // Created on the first call; later calls reuse it whatever context they pass.
        if (cache == null) {
            cache = SimpleCache(
                downloadDirectory, n_2(), getDatabaseProvider(context)
            )
        }
        return cache!!
    }

    @Synchronized
    private fun getDownloadDir(context: Context): File {
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    @Synchronized
    fun getCacheDataSourceFactory(context: Context): i_2.a_2 {
        // Cache misses are served through ExoDataSourceFactory.
        return createCacheDataSourceFactory(
            p_2.a_2(
                context, createUpstreamFactory()
            ), getCache(context)
        )
    }

    @Synchronized
    private fun getDatabaseProvider(context: Context): t7.a_2 {
        return t7.b_2(context)
    }

    private fun createUpstreamFactory(): i_2.a_2 = ExoDataSourceFactory()

}
