/*
 * Persists a single long, the web ad size, in its own lazily opened MMKV store, reading 0 when the
 * key is absent or the store is null.
 */
package com.tn.module.video.ad

import com.tencent.mmkv.MMKV

object StreamAdMmkv {

    object Key {
        const val KEY_WEB_AD_SIZE = "KEY_WEB_AD_SIZE"
    }

    val mmkv: MMKV? by lazy {
        MMKV.mmkvWithID("kv_stream_ad")
    }

    fun getWebAdSize(): Long {
        return mmkv?.getLong(Key.KEY_WEB_AD_SIZE, 0L) ?: 0L
    }

    fun setWebAdSize(size: Long) {
        mmkv?.putLong(Key.KEY_WEB_AD_SIZE, size)
    }
}
