/*
 * Stores longs and strings in an MMKV instance with the id "kv_keep_alive", which is created
 * lazily on first access. A missing key reads back as 0L, or as the empty-string default for
 * strings.
 */
package com.tn.lib.afedit.utils

import com.tencent.mmkv.MMKV

internal object StoreUtils {

    private val mmkvLazy by lazy {
        MMKV.mmkvWithID("kv_keep_alive")
    }

    fun putLong(key: String, value: Long) {
        getMmkv()?.putLong(key, value)
    }

    fun getLong(key: String): Long {
        return getMmkv()?.getLong(key, 0L) ?: 0L
    }

    fun putString(key: String, value: String) {
        getMmkv()?.putString(key, value)
    }

    fun getString(key: String): String? {
        return getMmkv()?.getString(key, "")
    }

    fun getMmkv(): MMKV? {
        return mmkvLazy
    }
}
