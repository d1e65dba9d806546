/*
 * Stores notification display settings and an A/B group in the MMKV store opened with the ID
 * "notifications", and exposes each one as a property tied to one key constant. Getters read
 * through getInt, getLong or getString. These return the given default when the key is absent or
 * when MMKV.mmkvWithID returns null. Setters write through the matching put method, which edits
 * the store and applies the change. The message and popular groups share default constants but use
 * separate keys, so their values are stored independently. The object keeps no copies of the
 * values; each access looks the store up again.
 */
package com.talriza.chat.utils

import com.tencent.mmkv.MMKV
import com.talriza.chat.data.bean.AbTestBean

object NotificationPrefs {

    /** The object under the name its Java callers reach it by. */
    @JvmField
    val instance: NotificationPrefs = this

    /**
     * Reads as DISPLAY_COUNT_DEFAULT, that is 3, until a value is stored. popularDisplayCount
     * shares this default but uses its own key.
     */
    var messageDisplayCount: Int
        get() = getInt(KEY_MESSAGE_DISPLAY_COUNT, DISPLAY_COUNT_DEFAULT)
        set(value) = putInt(KEY_MESSAGE_DISPLAY_COUNT, value)

    var messageDisplayInterval: Int
        get() = getInt(KEY_MESSAGE_DISPLAY_INTERVAL, DISPLAY_INTERVAL_DEFAULT)
        set(value) = putInt(KEY_MESSAGE_DISPLAY_INTERVAL, value)

    /**
     * Stored as a Long with a 0L default, so a never-written time reads as zero rather than as
     * absent.
     */
    var messagePermanentNoticeShowTime: Long
        get() = getLong(KEY_MESSAGE_PERMANENT_NOTICE_SHOW_TIME, DISPLAY_PERMANENT_SHOW_TIME_DEFAULT)
        set(value) = putLong(KEY_MESSAGE_PERMANENT_NOTICE_SHOW_TIME, value)

    var messageDisplayTimes: Int
        get() = getInt(KEY_MESSAGE_DISPLAY_TIMES, DISPLAY_TIMES_DEFAULT)
        set(value) = putInt(KEY_MESSAGE_DISPLAY_TIMES, value)

    var popularDisplayCount: Int
        get() = getInt(KEY_POPULAR_DISPLAY_COUNT, DISPLAY_COUNT_DEFAULT)
        set(value) = putInt(KEY_POPULAR_DISPLAY_COUNT, value)

    var popularDisplayInterval: Int
        get() = getInt(KEY_POPULAR_DISPLAY_INTERVAL, DISPLAY_INTERVAL_DEFAULT)
        set(value) = putInt(KEY_POPULAR_DISPLAY_INTERVAL, value)

    var popularPermanentNoticeShowTime: Long
        get() = getLong(KEY_POPULAR_SHOW_TIME, DISPLAY_PERMANENT_SHOW_TIME_DEFAULT)
        set(value) = putLong(KEY_POPULAR_SHOW_TIME, value)

    var popularDisplayTimes: Int
        get() = getInt(KEY_POPULAR_NOTIFY_DISPLAY_TIME, DISPLAY_TIMES_DEFAULT)
        set(value) = putInt(KEY_POPULAR_NOTIFY_DISPLAY_TIME, value)


    /**
     * This object has no setter for it, so here the key is only read. It yields 0L until a value
     * exists under it.
     */
    val pullMsgPollInterval: Long
        get() = getLong(KEY_PULL_MSG_POLL_INTERVAL, PULL_MSG_POLL_INTERVAL_DEFAULT)


    // ab
    var pushGuideAb: String
        get() = getString(KEY_PUSH_GUIDE_AB, AbTestBean.GROUP_A)
        set(abGroup) = putString(KEY_PUSH_GUIDE_AB, abGroup)


    /**
     * The editor is reached through safe calls, so if the store cannot be opened the write is
     * skipped without error.
     */
    fun putString(key: String, value: String) {
        val editor = MMKV.mmkvWithID("notifications")?.edit()
        editor?.putString(key, value)
        editor?.apply()
    }

    /**
     * Falls back to defaultValue both for a missing key and for a null store, so the result is
     * never null.
     */
    fun getString(key: String, defaultValue: String): String {
        val mmkv = MMKV.mmkvWithID("notifications")
        return mmkv?.getString(key, defaultValue) ?: defaultValue
    }

    fun putInt(key: String, value: Int) {
        val editor = MMKV.mmkvWithID("notifications")?.edit()
        editor?.putInt(key, value)
        editor?.apply()
    }

    /**
     * Same fallback as getString. For example, reading KEY_MESSAGE_DISPLAY_COUNT on an empty store
     * gives 3.
     */
    fun getInt(key: String, defaultValue: Int): Int {
        val mmkv = MMKV.mmkvWithID("notifications")
        return mmkv?.getInt(key, defaultValue) ?: defaultValue
    }

    fun putLong(key: String, value: Long) {
        val editor = MMKV.mmkvWithID("notifications")?.edit()
        editor?.putLong(key, value)
        editor?.apply()
    }

    fun getLong(key: String, defaultValue: Long): Long {
        val mmkv = MMKV.mmkvWithID("notifications")
        return mmkv?.getLong(key, defaultValue) ?: defaultValue
    }


    // 消息通知常驻显示管控
    const val KEY_MESSAGE_DISPLAY_INTERVAL                  = "messageDisplayInterval"
    /**
     * Shared by messageDisplayInterval and popularDisplayInterval.
     */
    const val DISPLAY_INTERVAL_DEFAULT                      = 0

    const val KEY_MESSAGE_DISPLAY_COUNT                     = "messageDisplayCount"
    const val DISPLAY_COUNT_DEFAULT                         = 3

    const val KEY_MESSAGE_PERMANENT_NOTICE_SHOW_TIME        = "message_permanent_notice_show_time"
    /**
     * Shared by both permanent-notice show-time properties.
     */
    const val DISPLAY_PERMANENT_SHOW_TIME_DEFAULT           = 0L

    const val KEY_MESSAGE_DISPLAY_TIMES                     = "message_display_times"
    /**
     * Shared by messageDisplayTimes and popularDisplayTimes.
     */
    const val DISPLAY_TIMES_DEFAULT                         = 0


    // 热点通知常驻显示管控
    const val KEY_POPULAR_DISPLAY_INTERVAL                  = "popularDisplayInterval"
    const val KEY_POPULAR_DISPLAY_COUNT                     = "popularDisplayCount"

    /**
     * Backs popularPermanentNoticeShowTime, despite the shorter constant name.
     */
    const val KEY_POPULAR_SHOW_TIME                         = "popular_permanent_notice_show_time"
    /**
     * Backs popularDisplayTimes. The stored string is "popular_display_times".
     */
    const val KEY_POPULAR_NOTIFY_DISPLAY_TIME               = "popular_display_times"

    // 拉消息轮询
    const val KEY_PULL_MSG_POLL_INTERVAL                    = "pull_msg_poll_interval"
    /**
     * Also the value pullMsgPollInterval returns when nothing is stored.
     */
    const val PULL_MSG_POLL_INTERVAL_DEFAULT                = 0L

    /**
     * Holds the group string for pushGuideAb, which defaults to AbTestBean.GROUP_A.
     */
    const val KEY_PUSH_GUIDE_AB                             = "push_guide_ab"
}
