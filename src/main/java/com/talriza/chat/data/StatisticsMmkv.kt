/*
 * Keeps the statistics config JSON and its integer version in the multi-process MMKV store
 * kv_stream_ad. Version reads default to 0 and config reads to null, and writes do nothing when
 * the store is null.
 */
package com.talriza.chat.data

import com.tencent.mmkv.MMKV

object StatisticsMmkv {

    val mmkv: MMKV? by lazy { MMKV.mmkvWithID("kv_stream_ad", MMKV.MULTI_PROCESS_MODE) }

    private const val KEY_CONFIG = "STATISTICS_CONFIG"
    private const val KEY_CONFIG_VERSION = "STATISTICS_CONFIG_V"

    fun getConfigVersion(): Int = mmkv?.getInt(KEY_CONFIG_VERSION, 0) ?: 0

    /**
     * The statistics config JSON setConfig stored, or null when none was stored.
     */
    fun getConfig(): String? = mmkv?.getString(KEY_CONFIG, null)

    fun setConfig(config: String?) {
        mmkv?.putString(KEY_CONFIG, config)
    }

    fun setConfigVersion(version: Int) {
        mmkv?.putInt(KEY_CONFIG_VERSION, version)
    }
}
