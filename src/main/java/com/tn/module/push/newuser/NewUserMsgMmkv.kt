/*
 * Gives lazy, shared access to one multi-process MMKV store that holds the new-user push
 * configuration and counters.
 */
package com.tn.module.push.newuser

import com.tencent.mmkv.MMKV

object NewUserMsgMmkv {

    private val mmkvLazy: kotlin.Lazy<MMKV?> = kotlin.lazy { MMKV.mmkvWithID("kv_new_user_msg_config", MMKV.MULTI_PROCESS_MODE) }

    val mmkv: MMKV?
        get() {
            return mmkvLazy.value
        }
}
