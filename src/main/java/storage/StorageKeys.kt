/*
 * Each read of store fetches the multi-process MMKV instance again.
 */
package storage

import com.tencent.mmkv.MMKV

class StorageKeys {

    companion object {
        val store: MMKV
            get() = MMKV.mmkvWithID("vshow", MMKV.MULTI_PROCESS_MODE)
    }
}
