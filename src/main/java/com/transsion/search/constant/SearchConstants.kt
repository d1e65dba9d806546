/*
 * Holds one shared key-value store, opened by its ID only on first access.
 */
package com.transsion.search.constant

import com.tencent.mmkv.MMKV

internal class SearchConstants {
    companion object {
        val searchMmKV: MMKV by lazy {
            MMKV.mmkvWithID("search_mmKv")
        }
    }
}
