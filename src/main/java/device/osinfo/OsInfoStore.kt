/*
 * Reads a stored OS info string from the multi-process MMKV store mkv_process_source, which is
 * opened once when the object is first used.
 */
package device.osinfo

import com.tencent.mmkv.MMKV

/**
 * os信息存储
 */
object OsInfoStore {
    private var kvStore: MMKV?


    init {
        kvStore = MMKV.mmkvWithID("mkv_process_source", MMKV.MULTI_PROCESS_MODE)
    }

    fun getOsInfo(): String {
        // Returns an empty string when the store or the key is missing.
        return this.kvStore?.getString("kv_os_info", "") ?: ""
    }
}
