/*
 * Keeps the app's background flag in an MMKV store opened in multi-process mode, so other
 * processes of the app can read what the lifecycle monitor last wrote.
 */
package app.lifecycle

import com.tencent.mmkv.MMKV

/**
 * 是否后台
 */
object ProcessBackgroundStore {
    private const val KEY_IS_BACKGROUND = "mkv_process_isBackground"

    private var store: MMKV? = null

    init {
        store = MMKV.mmkvWithID("mkv_process_source_app_status", MMKV.MULTI_PROCESS_MODE)
    }

    fun isBackground(): Boolean {
        // Gives false, meaning foreground, when the key was never written or the store is null.
        return store?.getBoolean(KEY_IS_BACKGROUND, false) ?: false
    }

    fun setBackground(value: Boolean) {
        store?.putBoolean(KEY_IS_BACKGROUND, value)
    }
}
