/*
 * Persists pull state in a multi-process MMKV store, so every process reads the same values. It
 * holds the last message id and time, both defaulting to 0, and the poll interval, which falls
 * back to PermanentMmkv.defaultInterval and rejects non-positive values.
 */
package com.tn.module.push.pull

import logging.Logger2
import com.tencent.mmkv.MMKV
import com.tn.module.push.permanent.PermanentMmkv

object PullMmkv {

    val mmkv by lazy { MMKV.mmkvWithID("kv_pull", MMKV.MULTI_PROCESS_MODE) }


    var lastMessageId: Long
        get() = mmkv?.getLong("operation_msg_last_id", 0L) ?: 0L
        set(value) {
            mmkv?.putLong("operation_msg_last_id", value)
        }
    var lastMessageTime: Long
        get() = mmkv?.getLong("operation_msg_time", 0L) ?: 0L
        set(value) {
            mmkv?.putLong("operation_msg_time", value)
        }

    var pollInterval: Long
        get() = mmkv?.getLong("pull_msg_poll_interval", PermanentMmkv.defaultInterval) ?: PermanentMmkv.defaultInterval
        set(value) {
            if (value <= 0L) return
            Logger2.log("PullManager", "setPullMsgPollInterval:$value")
            mmkv?.putLong("pull_msg_poll_interval", value)
        }

}
