/*
 * Keeps the settings of the permanent notification feature in one MMKV store opened in
 * multi-process mode, so every process of the app reads and writes the same values. Each property
 * maps to one key. When the store is unavailable, getters return their defaults and setters write
 * nothing. The two poll interval setters drop non-positive values, so their getters keep returning
 * the 15-minute default until a positive value is stored.
 */
package com.tn.module.push.permanent

import logging.Logger2
import com.tencent.mmkv.MMKV

object PermanentMmkv {

    /**
     * Opened on first access. Every accessor uses ?. on it, so a null store turns reads into
     * defaults and writes into no-ops.
     */
    val mmkv: MMKV? by lazy {
        MMKV.mmkvWithID(
            "kv_permanent",
            MMKV.MULTI_PROCESS_MODE
        )
    }

    /**
     * 15 * 60 * 1000 = 900000 ms, the fallback for both poll intervals.
     */
    val defaultInterval = 15 * 60 * 1000L


    var userPermanentStatus: Boolean
        get() {
            var isPermanent = false
            mmkv?.let {
                isPermanent = it.getBoolean("IS_NOTICE_PERMANENT_STATUS", false)
                Logger2.log("PermanentManager", "getUserPermanentStatus:$isPermanent")
            }
            return isPermanent
        }
        set(status) {
            Logger2.log("PermanentManager", "setUserPermanentStatus:$status")
            mmkv?.putBoolean("IS_NOTICE_PERMANENT_STATUS", status)
        }


    var permanentSyncConfig: Boolean
        get() {
            return mmkv?.getBoolean("PERMANENT_SYNC_CONFIG", false) ?: false
        }
        set(status) {
            mmkv?.putBoolean("PERMANENT_SYNC_CONFIG", status)
        }


    var functionConfigSyncTime: Long
        get() {
            return mmkv?.getLong("function_config_sync_time", 0L) ?: 0L
        }
        set(status) {
            mmkv?.putLong("function_config_sync_time", status)
        }


    /**
     * Reads return null when nothing was stored. Writes go through setLastPermanentNotification,
     * which takes only a non-null body.
     */
    val lastPermanentNotification: String?
        get() {
            return mmkv?.getString("last_permanent_notification", null)
        }

    fun setLastPermanentNotification(permanentBody: String) {
        mmkv?.putString("last_permanent_notification", permanentBody)
    }

    var permanentNotificationTime: Long
        get() {
            return mmkv?.getLong("permanent_notification_time", 0L) ?: 0L
        }
        set(time) {
            mmkv?.putLong("permanent_notification_time", time)
        }

    val offlineNotice: String?
        get() {
            return mmkv?.getString("offline_notice", null)
        }

    fun setOfflineNotice(offlineBody: String) {
        mmkv?.putString("offline_notice", offlineBody)
    }

    var permanentClearTime: Long
        get() {
            return mmkv?.getLong("permanent_clear_time", 0) ?: 0
        }
        set(num) {
            mmkv?.putLong("permanent_clear_time", num)
        }

    var permanentMaxDisplayNum: Int
        get() {
            return mmkv?.getInt("permanent_max_display_num", 0) ?: 0
        }
        set(num) {
            mmkv?.putInt("permanent_max_display_num", num)
        }

    var pollInterval: Long
        get() {
            return mmkv?.getLong("key_permanent_poll_interval", defaultInterval) ?: defaultInterval
        }
        set(interval) {
            // A zero or negative interval is ignored, leaving the stored value or the default in
            // place; e.g. setting -5 before anything was saved still reads back 900000.
            if (interval <= 0L) {
                return
            }
            mmkv?.putLong("key_permanent_poll_interval", interval)
        }

    var pullConfigInterval: Long
        get() = mmkv?.getLong("key_permanent_pull_config_interval", defaultInterval) ?: defaultInterval
        set(interval) {
            if (interval <= 0L) {
                return
            }
            mmkv?.putLong("key_permanent_pull_config_interval", interval)
        }



    var permanentShowInterval: Int
        get() {
            // Defaults to -1 rather than 0 when unset.
            return mmkv?.getInt("permanent_show_interval", -1) ?: -1
        }
        set(num) {
            mmkv?.putInt("permanent_show_interval", num)
        }


    var permanentSwitchStatus: Int
        get() = mmkv?.getInt("PERMANENT_SWITCH_STATUS", 0) ?: 0
        set(interval) {
            mmkv?.putInt("PERMANENT_SWITCH_STATUS", interval)
        }



}
