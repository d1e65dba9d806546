/*
 * Process-wide LruCache holding up to 100 bitmaps, each counted as one entry, keyed by a source
 * path plus a position.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import android.graphics.Bitmap
import android.util.LruCache

object BitmapCache {
    private val bitmapCache = LruCache<String, Bitmap>(100)
    private val keys: MutableList<String> = mutableListOf()

    fun getBitmap(key: String): Bitmap? {
        return bitmapCache.get(key)
    }

    fun buildKey(path: String, position: Int): String {
        // For example, path "/v.mp4" and position 3 give "/v.mp4#3".
        return "$path#$position"
    }

    fun putBitmap(key: String, bitmap: Bitmap) {
        bitmapCache.put(key, bitmap)
    }
}
