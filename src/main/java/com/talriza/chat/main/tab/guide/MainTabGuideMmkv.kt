/*
 * Stores the tab guide's timing and click state in its own MMKV instance, so scheduling survives
 * restarts. Each property reads or writes one key directly. Reads return 0 or false when the key
 * or the instance is missing.
 */
package com.talriza.chat.main.tab.guide

import com.tencent.mmkv.MMKV

object MainTabGuideMmkv {

    /**
     * Lazy, so the store opens on first use, which requires MMKV to have been initialized before
     * then.
     */
    val mmkv by lazy {
        MMKV.mmkvWithID("kv_main_tab_guide")
    }

    init {
        // Runs once per process, when the object is first touched, and opening the store happens
        // here too.
        mmkv?.remove("KEY_SHOW_TAB_GUIDE")
    }

    var firstOpenTime : Long
        set(value) {
            mmkv?.putLong("KEY_INC_FIRST_OPEN_TIME", value)
        }
        get() {
            return mmkv?.getLong("KEY_INC_FIRST_OPEN_TIME", 0) ?: 0
        }

    var clicked : Boolean
        set(value) {
            mmkv?.putBoolean("KEY_INC_CLICK", value)
        }
        get() {
            return mmkv?.getBoolean("KEY_INC_CLICK", false) ?: false
        }

    /**
     * Time of the last one-off guide display; 0 means none is recorded.
     */
    var viewTime : Long
        set(value) {
            mmkv?.putLong("KEY_INC_VIEW_TIME", value)
        }
        get() {
            return mmkv?.getLong("KEY_INC_VIEW_TIME", 0) ?: 0
        }

    /**
     * Accumulated viewing time in milliseconds, written by pauseTiming.
     */
    var viewTimeSnapshot : Long
        get() = mmkv?.getLong("KEY_INC_VIEW_TIME_SNAPSHOT", 0) ?: 0
        set(value) {
            mmkv?.putLong("KEY_INC_VIEW_TIME_SNAPSHOT", value)
        }
}
