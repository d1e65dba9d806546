/*
 * Keeps VideoFeedAdapter.ViewHolder objects in memory, grouped first by the owning Context's hash
 * code and then by adapter position. cacheHolder fills an owner's map, getHolder and getHolders
 * read it back, and removeHolder drops one position without clearing the holder. releaseHolders
 * calls clearHolder on every holder of an owner and then discards that owner's map.
 */
package com.tn.module.video.cache

import android.content.Context
import com.tn.module.video.ext.clearHolder
import video.feed2.VideoFeedAdapter

object HolderCache {

    /**
     * Owners are keyed by hashCode(), so two contexts with the same hash code share one inner map.
     */
    private val holderMap = mutableMapOf<Int, MutableMap<Int, VideoFeedAdapter.ViewHolder>>()

    /**
     * 缓存ViewHolder
     */
    fun cacheHolder(owner: Context?, position: Int, holder: VideoFeedAdapter.ViewHolder) {
        owner ?: return
        val holderMap = holderMap[owner.hashCode()] ?: mutableMapOf()
        // The first holder stored for a position stays; a later call with the same position leaves
        // the map unchanged.
        if (!holderMap.containsKey(position)) {
            holderMap[position] = holder
            this.holderMap[owner.hashCode()] = holderMap
        }
    }

    /**
     * 获取ViewHolder
     */
    fun getHolder(owner: Context?, position: Int): VideoFeedAdapter.ViewHolder? {
        owner ?: return null
        val holderMap = holderMap[owner.hashCode()] ?: return null
        if (holderMap.isEmpty()) return null
        return holderMap[position]
    }

    /**
     * 获取ViewHolder
     */
    fun getHolders(owner: Context?): List<VideoFeedAdapter.ViewHolder>? {
        owner ?: return null
        val holderMap = holderMap[owner.hashCode()]
        return holderMap?.values?.toList()
    }

    /**
     * 释放ViewHolder
     */
    fun releaseHolders(owner: Context?) {
        owner ?: return
        // 1.先释放全部ViewHolder
        val holderMap = holderMap[owner.hashCode()]
        if (holderMap != null) {
            for ((_, holder) in holderMap) {
                holder.clearHolder()
            }
        }
        // 2.同时释放缓存
        val removeMap = this.holderMap.remove(owner.hashCode())
        removeMap?.clear()
    }

    /**
     * 释放ViewHolder
     */
    fun removeHolder(owner: Context?, position: Int) {
        owner ?: return
        val map = holderMap[owner.hashCode()]
        if (map != null && map.containsKey(position)) {
            map.remove(position)
        }
    }
}
