/*
 * Shared pool of three threads, plus a 500-entry string LruCache, for crop widget work.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import android.util.LruCache
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object CropExecutors {
    val executor: ExecutorService = Executors.newFixedThreadPool(3)
    val stringCache = LruCache<String, String>(500)
}
