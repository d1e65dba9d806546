/*
 * Keeps one process-wide CacheManager that hands out a lazily built OkHttp disk cache and records
 * per-URL CacheResult entries in a synchronized map, saving the whole map as JSON into MMKV
 * storage after each new key.
 */
package app.cache2

import logging.Logger2
import app.vshow.VShowStore
import app.util.hash.CacheKeyGenerator
import com.alibaba.fastjson.JSON
import com.tn.lib.net.cache.CacheResult
import config.flags.AppHolder
import java.io.File
import java.util.Collections
import java.util.HashMap

class CacheManager {
    companion object {
        private val cacheDirPath = AppHolder.application.getExternalFilesDir("")
            ?.absolutePath + File.separator + "ok_cache"
        private var instance: CacheManager? = null

        private fun ensureInstance() {
            if (instance == null) {
                instance = CacheManager()
            }
        }

        @Synchronized
        fun getInstance(): CacheManager {
            ensureInstance()
            return instance!!
        }
    }

    private val cacheName = "TNHttpCache"

    private val urlCache: MutableMap<String, CacheResult> =
        Collections.synchronizedMap(HashMap(50))

    private var okHttpCache: okhttp3.Cache? = null

    fun getOkHttpCache(): okhttp3.Cache {
        //缓存上限30M
        val cache = File(cacheDirPath)
        when (okHttpCache) {
            null -> {
                // Built on the first call and reused after that; the size limit is 1024 * 1024 *
                // 30 = 31,457,280 bytes.
                okHttpCache = okhttp3.Cache(cache, 1024 * 1024 * 30L)
            }
        }
        return okHttpCache!!
    }

    fun putCache(url: String, value: CacheResult) {
        val key = CacheKeyGenerator.generateKey(url)
        // A key already present keeps its first value, so later results for the same URL are
        // ignored.
        if (urlCache.containsKey(key)) {
            return
        }
        try {
            urlCache[key] = value
            // Locks the map while fastjson iterates it, because a synchronizedMap needs manual
            // locking during iteration; any failure is printed and swallowed, and the new entry
            // stays in memory.
            synchronized(urlCache) {
                JSON.toJSON(urlCache).toString().also { json ->
                    Logger2.debug(cacheName, "json=$json")
                    VShowStore.mmkv?.putString("kv_net_cache", json)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
