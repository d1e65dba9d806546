/*
 * Stores and reads raw music-list JSON responses in an ACache disk cache under
 * filesDir/acache/music_info_a_cache, keyed by a hash of the request URL. Each public method calls
 * initCache first, so the cache is opened on first use of the shared instance. getAllMediaEntities
 * walks pages 1, 2, and so on through loadPage. loadPage rebuilds each URL with buildPageUrl,
 * looks up the cached body and parses it as MusicDetail. Nothing here makes a network call, so
 * only pages stored earlier through cacheResponse under the identical URL can be found.
 */
package com.talriza.chat.camera.music.util

import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.music.bean.MusicDetail
import com.talriza.chat.camera.recorder.common.util.MusicQuery.MediaEntity
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.utils.ACache
import app.hosts.HostUrls
import json.JsonUtils
import logging.Logger2
import java.io.File
import kotlin.LazyThreadSafetyMode

class MusicResponseCacheUtil {
    /**
     * Opened once by initCache and reused for every later call.
     */
    private var cache: ACache? = null

    private fun initCache()
    {
        if (cache == null) {
            val cacheDir = File(
                VshowApplication.getInstance().filesDir,
                "acache"
            )
            val musicCacheDir =
                File(cacheDir, "music_info_a_cache")
            // If the directory is missing and mkdirs fails, the error is only logged, and
            // ACache.get is still called with that path.
            if (!musicCacheDir.exists() && !musicCacheDir.mkdirs()) {
                Logger2.error("initACache failed:false, file:${musicCacheDir.absolutePath}")
            }
            cache = ACache.get(musicCacheDir)
        }
    }

    /**
     * Falls back to the raw URL when the MD5 helper returns null or an empty string, so a key is
     * always produced. cacheResponse and getCachedResponse both go through this function, so a
     * write and a later read land on the same entry.
     */
    private fun toCacheKey(url: String): String {
        return UseOkHttp.getStringMD5(url)?.takeIf { it.isNotEmpty() } ?: url
    }

    /**
     * Stops at the first missing or empty page, but when the flag is 1 that first gap switches the
     * flag to 0 and retries the same pageId. Example: with flag 1 and pages 1–2 cached under flag
     * 1, both pages are collected and page 3 misses. Page 3 and onward are then read under flag 0
     * until one misses again, and flag-0 pages 1–2 are never read.
     */
    fun getAllMediaEntities(categoryId: Int,categoryFlag :Int): List<MediaEntity> {
        initCache()
        val result: MutableList<MediaEntity> = ArrayList<MediaEntity>()
        var pageId = 1
        var useFlag = categoryFlag
        while (true) {
            val pageItems = loadPage(pageId, categoryId,useFlag)
            if (pageItems.isNullOrEmpty()) {
                if (useFlag == 1) {
                    useFlag = 0
                    continue
                }
                break
            }
            result.addAll(pageItems)
            pageId++
        }
        return result
    }

    /**
     * Returns null when there is no cache entry, and also when the parsed data, music_list or list
     * is absent.
     */
    fun loadPage(pageId: Int, categoryId: Int,categoryFlag :Int): List<MediaEntity>? {
        initCache()
        val jsonData = getCachedResponse(buildPageUrl(pageId, categoryId, categoryFlag)) ?: return null
        val musicDetail = JsonUtils.fromJson(jsonData, MusicDetail::class.java)
        return musicDetail.data?.music_list?.list
    }

    fun getCachedResponse(url: String): String? {
        initCache()
        return cache?.getAsString(toCacheKey(url))
    }

    /**
     * Only delegates to getAllMediaEntities, so the result is never actually null despite the
     * nullable type.
     */
    fun getMediaEntities(categoryId: Int,categoryFlag :Int):List<MediaEntity>?
    {
        initCache()

        return getAllMediaEntities(categoryId,categoryFlag)
    }

    fun cacheResponse(url: String, result: String) {
        initCache()
        cache?.put(toCacheKey(url), result)
    }

    /**
     * Example: page 2, category 7, flag 1 gives the host followed by
     * "lannetro/video/music/total?page_id=2&category_id=7&category_flag=1". The string has to
     * match exactly, because it is the source of the cache key.
     */
    fun buildPageUrl(pageId: Int, categoryId: Int, categoryFlag: Int): String {
        return HostUrls.testApiHostLegacy + "lannetro/video/music/total?page_id=" + pageId +
                "&category_id=" + categoryId + "&category_flag=" + categoryFlag
    }

    companion object {
        /**
         * A single shared instance is created on first access under synchronized lazy
         * initialization.
         */
        val instance: MusicResponseCacheUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
           MusicResponseCacheUtil()
        }
    }
}
