/*
 * Keeps a process-wide map from keys to local video paths and their watermarked copies, persisted
 * as JSON in an ACache store. The lazy singleton's constructor starts loading on a background
 * executor and merges stored entries beneath any already added. Every write re-serializes the
 * whole map on an IO thread, then prunes entries older than a day and deletes their files. Lookups
 * read only the in-memory map.
 */
package com.talriza.chat.data.cache

import com.google.gson.reflect.TypeToken
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.utils.ACache
import executor.AppExecutors
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import json.JsonUtils
import java.io.File
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class TempVideoCacheManager private constructor() {
    companion object {
        /**
         * Created on first access under a lock, so only one instance and one background load are
         * started.
         */
        val instance: TempVideoCacheManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TempVideoCacheManager()
        }
    }

    /**
     * Concurrent because the executor load, IO-thread saves and callers can all touch it at once.
     */
    private val videoInfos = ConcurrentHashMap<String, TempVideoInfo>()
    /**
     * Assigned only by loadCache on the default executor thread.
     */
    private lateinit var cache: ACache
    private val lock = Any()
    private val cacheKey = "videoCache"

    init {
        scheduleLoad()
    }

    private fun scheduleLoad() {
        AppExecutors.getInstance().defaultExecutor.execute {
            loadCache()
        }
    }

    private fun loadCache() {
        try {
            // Any exception in this block is swallowed by the empty catch, and the map keeps
            // whatever it already holds.
            cache = ACache.get(BaseApp.getInstance(), "temp_video_cache")
            // Entries added before loading finished are newer than the stored ones and are kept.
            (JsonUtils.fromJson(
                cache.getAsString(cacheKey),
                object : TypeToken<ConcurrentHashMap<String, TempVideoInfo>>() {}.type
            ) as Map<String, TempVideoInfo>?)?.forEach { (k, v) -> videoInfos.putIfAbsent(k, v) }
            // Runs once after loading, which also saves the merged map back.
            removeExpired(videoInfos)
        } catch (e: Exception) {
        }
    }

    // Entries older than one day are dropped and their files deleted.
    private fun removeExpired(videoInfos: ConcurrentHashMap<String, TempVideoInfo>) {
        // Removing entries during this walk is allowed because ConcurrentHashMap iteration is
        // weakly consistent.
        videoInfos.forEach { key, value ->
            if (System.currentTimeMillis() - value.saveTime > 24 * 60 * 60 * 1000) {
                value.videoPath?.let {
                    val file = File(it)
                    if (file.exists()) {
                        file.delete()
                    }
                }
                value.waterMarkPath?.let {
                    val file = File(it)
                    if (file.exists()) {
                        file.delete()
                    }
                }
                videoInfos.remove(key)
            }
        }
        // Passing false ends the cycle: saveCache(true) prunes, and the prune saves once more
        // without pruning.
        saveCache(false)
    }

    private fun saveCache(isCheckExpired: Boolean) {
        // The live map is passed, so the JSON shows the entries as they are when the IO thread
        // runs, not at call time.
        Observable.just(videoInfos).map {
            synchronized(lock) {
                cache.put(cacheKey, JsonUtils.toJson(it))
                if (isCheckExpired) {
                    removeExpired(it)
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(SaveObserver())
    }


    /**
     * A null key stores nothing. An existing key is replaced, which drops its watermark path and
     * restarts its one-day age.
     */
    fun putVideo(videoPath: String, key: String?) {
        if (key != null) {
            videoInfos[key] = TempVideoInfo(videoPath, System.currentTimeMillis())
            saveCache(true)
        }
    }

    /**
     * The videoPath argument is used as the map key. Null or unknown keys change nothing and skip
     * the save.
     */
    fun updateWaterMarkPath(videoPath: String?, waterVideo: String) {
        if (videoPath != null && videoInfos.containsKey(videoPath)) {
            videoInfos[videoPath]?.let {
                it.waterMarkPath = waterVideo
            }
            saveCache(true)
        }
    }

    /**
     * Stores the watermarked copy of a video under its key, adding an entry when the key has none
     * (a video shared by someone else has no putVideo entry).
     */
    fun putWaterMarkPath(videoKey: String?, waterVideo: String) {
        if (videoKey != null) {
            val info = videoInfos[videoKey]
            if (info != null) {
                // The original saveTime is kept, so expiry still counts from the first save.
                info.waterMarkPath = waterVideo
            } else {
                // The new entry has a null video path, so getVideoPath returns null for this key.
                videoInfos[videoKey] = TempVideoInfo(null, waterVideo, System.currentTimeMillis())
            }
            saveCache(true)
        }
    }

    /**
     * Both getters return null for a null key, an unknown key, or an entry without that path.
     */
    fun getVideoPath(videoKey: String?): String? {
        return videoKey?.let { videoInfos[it]?.videoPath }
    }

    fun getWaterMarkPath(videoKey: String?): String? {
        return videoKey?.let { videoInfos[it]?.waterMarkPath }
    }

    /**
     * saveTime is fixed at creation and is the only input to expiry. The paths are mutable so
     * updates edit the entry in place.
     */
    data class TempVideoInfo(var videoPath: String?, var waterMarkPath: String?, val saveTime: Long) :
        Serializable {
        constructor(
            videoPath: String?,
            saveTime: Long
        ) : this(videoPath, null, saveTime)
    }

    /**
     * Ignores every event, so save results and errors are discarded.
     */
    class SaveObserver : Observer<Unit> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Unit) {

        }


        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }

    }
}
