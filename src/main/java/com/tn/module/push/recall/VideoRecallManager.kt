/*
 * Decides whether to post a local recall notification. Its state lives in a multi-process MMKV
 * store under two keys: an opened flag and a first-receive timestamp. initRecall stores the
 * current time as that timestamp and clears the flag whenever the flag is set or no timestamp
 * exists. initVideoRecall runs the check on an IO thread. The check does nothing while the flag is
 * set or the timestamp is zero, and otherwise posts once a day has passed and the time lies inside
 * today's window, then restarts the timestamp so the next post waits another day.
 */
package com.tn.module.push.recall

import android.content.Context
import com.blankj.utilcode.util.ThreadUtils
import com.tencent.mmkv.MMKV
import com.tn.module.push.PushString
import com.tn.module.push.TNPushCentre
import com.tn.module.push.bean.MessageBean
import com.tn.module.push.utils.ConvertMapUtils
import logging.Logger2
import app.push.util.DayTimeUtils

object VideoRecallManager {

    /**
     * Opened on first use in multi-process mode, so every process using this id shares the flag
     * and timestamp.
     */
    private val mmkvLazy = lazy { MMKV.mmkvWithID("mkv_process_source", MMKV.MULTI_PROCESS_MODE) }


    fun getMmkv(): MMKV? {
        return mmkvLazy.value
    }

    fun initVideoRecall(context: Context) {
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<String>() {
            override fun doInBackground(): String? {
                checkAndPushIncentive(context)
                return "VideoRecallManager"
            }

            override fun onSuccess(result: String?) {
                Logger2.logger.log("onSuccess:$result")
            }
        })
    }

    private fun checkAndPushIncentive(context: Context) {
        // 已操作则不推送
        if (getMmkv()?.getBoolean("station_producer_incentive_has_open", false) == true) {
            return
        }

        val firstReceiveTime = getMmkv()?.getLong("station_producer_incentive_first_receive", 0) ?: 0
        if (firstReceiveTime != 0L) {
            val intervalMillis = System.currentTimeMillis() - firstReceiveTime
            val oneDayMillis = 24 * 60 * 60 * 1000
            // Example: a timestamp at 10:00 Monday and a check at 11:00 Tuesday give 25 hours,
            // which passes here but fails the window, so nothing is posted and the timestamp
            // stays, letting a later check that day still post.
            if (intervalMillis >= oneDayMillis) {
                // 是否在推送时间段内：12:30-19:30
                if (isInTimeRange(DayTimeUtils.toTodayMillis(12 * 60 * 60 * 1000 + 30 * 60 * 1000),
                        DayTimeUtils.toTodayMillis(19 * 60 * 60 * 1000 + 30 * 60 * 1000))
                ) {
                    // 发送消息
                    pushIncentiveMessage(context)
                    saveFirstReceiveTime()
                }
            }
        }
    }

    private fun isInTimeRange(startTime: Long, endTime: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        // Both bounds are inclusive.
        return startTime <= currentTime && currentTime <= endTime
    }

    private fun pushIncentiveMessage(context: Context) {
        val messageBean: MessageBean = buildIncentiveMessage(context)
        val pushMap: MutableMap<String, Any> = ConvertMapUtils.beanToMap(messageBean)
        pushMap["pageId"] = "3"
        TNPushCentre.launch(context, pushMap.mapValues { it.value.toString() })
    }

    /**
     * Builds the incentive message bean
     */
    private fun buildIncentiveMessage(context: Context): MessageBean {
        val messageBean = MessageBean()
        messageBean.title = context.getString(PushString.push_producer_incentive_doudi_title)
        messageBean.desc = context.getString(PushString.push_producer_incentive_doudi_content)
        messageBean.from_type = "station"
        messageBean.image_size = "SMALL"
        // A fixed prefix plus the current millisecond, so ids built in different milliseconds
        // differ.
        messageBean.message_id = "52af1bb8-a254-4064-b7e4-cd16" + System.currentTimeMillis()
        messageBean.type = "web_page"
        messageBean.style = "21"
        messageBean.awake_client_type = "0"
        return messageBean
    }

    fun initRecall() {
        // Within this object the timestamp is written only by saveFirstReceiveTime, so the check
        // stays idle until this has run once.
        if (isIncentiveOpen() || getFirstReceiveTime() <= 0) {
            saveFirstReceiveTime()
            setIncentiveOpen(false)
        }
    }

    private fun isIncentiveOpen(): Boolean {
        return getMmkv()?.getBoolean("station_producer_incentive_has_open", false) == true
    }

    private fun setIncentiveOpen(isOpen: Boolean) {
        getMmkv()?.putBoolean("station_producer_incentive_has_open", isOpen)
    }

    private fun getFirstReceiveTime(): Long {
        return getMmkv()?.getLong("station_producer_incentive_first_receive", 0) ?: 0
    }

    private fun saveFirstReceiveTime() {
        getMmkv()?.putLong("station_producer_incentive_first_receive", System.currentTimeMillis())
    }
}
