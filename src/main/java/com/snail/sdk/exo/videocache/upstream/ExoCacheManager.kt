/*
 * Builds the DataSource.Factory the player reads through: a CacheDataSource over one SimpleCache,
 * with ExoDataSource as its upstream. The SimpleCache is created once, in a "downloads" folder,
 * and then reused. All synchronized methods lock this object, so the cache is never built twice at
 * once.
 */
package com.snail.sdk.exo.videocache.upstream

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object ExoCacheManager {
    private var cache: SimpleCache? = null


    private fun createCacheDataSourceFactory(upstreamFactory: DataSource.Factory, cache: Cache): CacheDataSource.Factory {
        // With no write sink, upstream data passes through without being stored. With
        // FLAG_IGNORE_CACHE_ON_ERROR, a cache read error makes the rest of the request come from
        // upstream.
        return CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstreamFactory)
            .setCacheWriteDataSinkFactory(null) // 禁用缓存写入
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)// 忽略缓存读取错误
    }

    @Synchronized
    private fun getCache(context: Context): Cache {
        val downloadDirectory = File(getDownloadDir(context), "downloads")
        if (cache == null) {
            // SimpleCache locks its folder, so a second instance on the same folder would throw;
            // keeping the first one avoids that. NoOpCacheEvictor never removes entries.
            cache = SimpleCache(
                downloadDirectory, NoOpCacheEvictor(), getDatabaseProvider(context)
            )
        }
        return cache!!
    }

    @Synchronized
    private fun getDownloadDir(context: Context): File {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is the fallback.
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    @Synchronized
    fun getCacheDataSourceFactory(context: Context): DataSource.Factory {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands other
        // schemes, such as http, to ExoDataSource.
        return createCacheDataSourceFactory(
            DefaultDataSourceFactory(
                context, createUpstreamFactory()
            ), getCache(context)
        )
    }

    @Synchronized
    private fun getDatabaseProvider(context: Context): DatabaseProvider {
        return ExoDatabaseProvider(context)
    }

    private fun createUpstreamFactory(): DataSource.Factory = ExoDataSourceFactory()

}
