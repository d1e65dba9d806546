/*
 * Stores one timestamp per notice type in the kv_notice MMKV store, keyed by enum name; reads give
 * 0 when unset.
 */
package com.talriza.chat.data

import com.tencent.mmkv.MMKV
import com.talriza.chat.data.bean.NoticeInfo

object NoticesMmkv {

    val mmkv: MMKV? by lazy { MMKV.mmkvWithID("kv_notice") }

    fun getNoticeTime(type: NoticeInfo.NoticeType): Long = mmkv?.getLong(type.name, 0L) ?: 0L

    fun setNoticeTime(type: NoticeInfo.NoticeType, time: Long) {
        mmkv?.putLong(type.name, time)
    }
}
