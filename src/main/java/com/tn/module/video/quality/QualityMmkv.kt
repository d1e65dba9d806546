/*
 * Lazily opens one shared MMKV store, created on first access.
 */
package com.tn.module.video.quality

import com.tencent.mmkv.MMKV

object QualityMmkv {

    private val mmkvLazy: Lazy<MMKV> = lazy {
        MMKV.mmkvWithID("kv_quality")
    }
    val mmkv: MMKV
        get() = mmkvLazy.value
}
