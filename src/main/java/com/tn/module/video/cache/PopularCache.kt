/*
 * Keeps two small pre-load queues of AfVideoInfo in memory: popular, with at most 3 items, and
 * near-by, with at most 5. Each queue is mirrored as JSON under its own key in the MMKV store
 * "vshow". saveCacheForPre adds an unplayed item to both queues, or removes a played one by vid,
 * and then rewrites each queue's JSON on the IO dispatcher. The getters read the JSON back, mark
 * every item isLocal, and replace the in-memory queue with it. A save that runs before its getter
 * writes the still-empty in-memory queue over the stored one.
 */
package com.tn.module.video.cache

import logging.Logger2
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PopularCache {
    private val mmkv = MMKV.mmkvWithID("vshow")

    private val TAG = PopularCache.javaClass.simpleName

    /**
     * Both tokens capture the same generic queue type so Gson can rebuild
     * LinkedBlockingQueue<AfVideoInfo> from JSON.
     */
    class PopularTypeToken : TypeToken<LinkedBlockingQueue<AfVideoInfo>>()

    class NearByTypeToken : TypeToken<LinkedBlockingQueue<AfVideoInfo>>()

    private val popularQueue = LinkedBlockingQueue<AfVideoInfo>()
    private val nearByQueue = LinkedBlockingQueue<AfVideoInfo>()

    /**
     * Returns null when nothing is stored, when the stored queue is empty, or when parsing throws.
     */
    fun getNearByCache(): List<AfVideoInfo>? {
        try {
            val data = mmkv?.getString("key_near_by_cache", "")

            if (TextUtils.isEmpty(data)) return null

            val jsonType = NearByTypeToken().type
            val queue =
                GsonUtils.fromJson<LinkedBlockingQueue<AfVideoInfo>>(data, jsonType)
            return if (queue != null && !queue.isEmpty()) {
                val reData = mutableListOf<AfVideoInfo>()
                val it = queue.iterator()
                while (it.hasNext()) {
                    // Items are flagged isLocal before they are copied, so the returned list and
                    // nearByQueue hold the same flagged objects.
                    it.next().isLocal = true
                }
                reData.addAll(queue)
                nearByQueue.clear()
                nearByQueue.addAll(reData)
                reData
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Drops the popular feed's pre-cache, in memory and in MMKV (the near-by cache stays).
     */
    fun clear() {
        popularQueue.clear()
        mmkv?.removeValueForKey("popular_pre_data")
    }

    /**
     * 获取视频流的缓存
     */
    fun getPopularPreCache(): List<AfVideoInfo>? {
        try {
            val data = mmkv?.getString("popular_pre_data", "")

            if (TextUtils.isEmpty(data)) return null

            val jsonType = PopularTypeToken().type
            val queue =
                GsonUtils.fromJson<LinkedBlockingQueue<AfVideoInfo>>(data, jsonType)
            return if (queue != null && !queue.isEmpty()) {
                val reData = mutableListOf<AfVideoInfo>()
                val it = queue.iterator()
                while (it.hasNext()) {
                    it.next().isLocal = true
                }
                reData.addAll(queue)
                popularQueue.clear()
                // popularQueue gets the same objects as reData, so editing a returned item also
                // changes the queued one.
                popularQueue.addAll(queue)
                reData
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Popular is saved first, then near-by. The same item object can go into both queues, and
     * isPreVideo = true is applied to it in each.
     */
    suspend fun saveCacheForPre(item: AfVideoInfo, isPlay: Boolean) {
        savePopularCache(item, isPlay)
        saveNearByCache(item, isPlay)
    }

    /**
     * 直接保存播放器的数据
     */
    private suspend fun saveNearByCache(item: AfVideoInfo, isPlay: Boolean) {
        withContext(Dispatchers.IO) {
            if (isPlay) {
                // A played item is matched by vid only, and just the first match is removed.
                nearByQueue.firstOrNull { item.vid == it.vid }?.let {
                    Logger2.Companion.logInfo(TAG, "delete near by data")
                    nearByQueue.remove(it)
                }
            } else {
                val find = nearByQueue.firstOrNull { it.vid == item.vid }
                // An item is skipped if the same object or any item with the same vid is already
                // queued.
                if (!nearByQueue.contains(item) && find == null) {
                    item.isPreVideo = true
                    nearByQueue.add(item)
                    // Trims from the head, oldest first, e.g. a 6th add gives size 6, 6 - 5 = 1
                    // poll, leaving 5. At size 5 the loop runs zero times.
                    if (nearByQueue.size >= 5) {
                        // 超过5的 移除第一个即可
                        val size = nearByQueue.size - 5
                        for (i in 0 until size) {
                            nearByQueue.poll()
                        }
                    }
                }
            }
            // The JSON is rewritten on every call, even when the queue did not change.
            try {
                val data = GsonUtils.toJson(nearByQueue)
                mmkv?.putString("key_near_by_cache", data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 直接保存播放器的数据
     */
    private suspend fun savePopularCache(item: AfVideoInfo, isPlay: Boolean) {
        withContext(Dispatchers.IO) {
            if (isPlay) {
                popularQueue.firstOrNull { item.vid == it.vid }?.let {
                    Logger2.Companion.logDebug(TAG, "delete file")
                    // 播放过了 删除预加载的数据
                    popularQueue.remove(it)
                }
            } else {
                val find = popularQueue.firstOrNull { it.vid == item.vid }
                if (!popularQueue.contains(item) && find == null) {
                    item.isPreVideo = true
                    popularQueue.add(item)
                    // With 4 items, 4 - 3 = 1 poll drops the oldest and leaves 3.
                    if (popularQueue.size >= 3) {
                        // 超过3的 移除第一个即可
                        val size = popularQueue.size - 3
                        for (i in 0 until size) {
                            popularQueue.poll()
                        }
                    }
                }
            }
            try {
                val data = GsonUtils.toJson(popularQueue)
                // Any serialization or storage error is printed and swallowed, so the in-memory
                // queue and MMKV can then differ.
                mmkv?.putString("popular_pre_data", data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
