/*
 * Debounces exposures on the main looper. addExposure collects items into map and restarts a 50 ms
 * timer. When the timer fires, lastMap entries whose key is absent from map are reported, and
 * lastMap then takes over map's content. removeExposure reports a single lastMap entry at once.
 * flush reports every entry in both maps, and pause blocks removals until the next add.
 */
package com.talriza.chat.exposure

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.glide.BitmapLogHelper
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks exposed video items and reports an exposure event once an item leaves the visible set.
 */
class ExposureLogHelper {

    companion object {}

    /**
     * Keyed by tag, this holds the items added since the last timer tick.
     */
    private val map by lazy { ConcurrentHashMap<String, AfVideoInfo>() }
    /**
     * This holds the items carried over from earlier ticks until they are removed or flushed.
     */
    private val lastMap by lazy { ConcurrentHashMap<String, AfVideoInfo>() }

    // Reports entries that are no longer exposed, then moves the newly added entries into lastMap.
    private val handler: Handler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (111 == msg.what) {
                // For example, with lastMap {a,b} and map {b,c}, a is reported, lastMap is
                // cleared, and lastMap then becomes {b,c}.
                flushEntries(lastMap, map)
                val mapIterator = map.entries.iterator()
                while (mapIterator.hasNext()) {
                    val mapElement = mapIterator.next()
                    lastMap[mapElement.key] = mapElement.value
                }
                map.clear()
            }
        }
    }
    private var paused = false

    private fun reportExposure(url: Any?, data: AfVideoInfo?) {
        // An item is reported only if its key equals its exposure_tag, so an item stored under any
        // other tag is dropped without a report.
        if (data != null && url == (data.exposure_tag)) {
            val bitmapName = if (BitmapLogHelper.isLoaded(getCoverUrl(data))) "cover.jpg" else "default.jpg"
            StatisticsManager.getInstance()
                .reportRecommendItem(100151,
                    data, bitmapName, false)
        }
    }

    fun getExposureTag(item: AfVideoInfo): String? {
        if (lastMap.containsValue(item)){
            return item.exposure_tag
        }
        if (map.containsValue(item)){
            return item.exposure_tag
        }
        return null
    }

    fun addExposure(tag: String, item: AfVideoInfo){
        paused = false
        // If the item or the tag is already present, the first entry is kept.
        if (!map.containsValue(item) && !map.containsKey(tag)) {
            map[tag] = item
        }

        // Each call pushes the tick back, so a burst of adds less than 50 ms apart is processed
        // once.
        handler.removeMessages(111)
        handler.sendEmptyMessageDelayed(111, 50)
    }

    fun removeExposure(url: Any?){
        if (paused) return
        if (url == null) return
        // If url is not an exact key, the code falls back to a substring match on its string form
        // and removes only the first match, so url "42" matches key "v_42".
        if (!lastMap.containsKey(url)) {

            val removeList = mutableListOf<String>()
            val lastIterator = lastMap.entries.iterator()

            while (lastIterator.hasNext()) {
                val lastElement = lastIterator.next()
                if (lastElement.key.contains(url.toString())) {
                    removeList.add(lastElement.key)
                    break
                }
            }

            for (key in removeList) {
                reportExposure(key, lastMap.remove(key))
            }

            return
        }
        reportExposure(url, lastMap.remove(url))
    }

    /**
     * This does not cancel a pending tick.
     */
    fun flush(){
        flushEntries(lastMap, null)
        flushEntries(map, null)
    }

    /**
     * Entries whose key is in map2 are not reported but are still cleared.
     */
    fun flushEntries(lastMap: ConcurrentHashMap<String, AfVideoInfo>, map2: ConcurrentHashMap<String, AfVideoInfo>?) {
        lastMap.entries.forEach {
            val isContains = map2?.containsKey(it.key) ?: false
            if (!isContains) {
                reportExposure(it.key, it.value)
            }
        }

        lastMap.clear()
    }

    private fun getCoverUrl(value: AfVideoInfo?): String? {
        return value?.coverUrl
    }

    /**
     * A paused helper stays paused until addExposure is called again.
     */
    fun pause() {
        paused = true
    }
}
