/*
 * Keeps ad bookkeeping in the MMKV instance ad_data: a last-start timestamp and a per-day show
 * count. The count is stored as a date prefix followed by the number, so a count saved on an
 * earlier day reads back as 0.
 */
package com.talriza.chat.room.ad

import com.tencent.mmkv.MMKV
import java.util.Calendar

object AdShareData {
    private val mmkvLazy by lazy {
        MMKV.mmkvWithID("ad_data")
    }
    private fun currentDateKey(): String {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, and the
        // trailing colon separates the prefix from the count.
        return "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}" +
                "-${calendar.get(Calendar.DAY_OF_MONTH)}:"
    }

    private fun getMmkv(): MMKV? {
        return mmkvLazy
    }

    fun getLastStartTime(): Long {
        return getMmkv()?.getLong("KV_START_LAST_TIME", 0L)?:0L
    }

    fun setLastStartTime(time: Long) {
        getMmkv()?.putLong("KV_START_LAST_TIME", time)
    }

    fun getShowCount(): Int {
        val mmKv = getMmkv()?:return 0
        val value = mmKv.getString("KV_SHOW_COUNT", "")
            ?: return 0
        val currentDate = currentDateKey()
        if (!value.startsWith(currentDate)) {
            return 0
        }
        var showCount = 0
        try {
            val countvalue = value.substring(currentDate.length)
            showCount = countvalue.toInt()
        } catch (e: Exception) {
        }
        return showCount
    }

    fun saveShowCount(count: Int) {
        val mmKv = getMmkv()?:return
        mmKv.putString("KV_SHOW_COUNT", currentDateKey() + count)
    }

}
