/*
 * Adds to the corner badge while the app stays in the background: once after 24 hours, then after
 * each further 48 hours, until the persisted show count reaches 4. The start time and count live
 * in the multi-process MMKV store "corner_badge", so each wait is recomputed from the stored
 * timestamp. onAppBackground stamps the time and launches the delayed job. onAppForeground writes
 * 0 and cancels the job. init starts a 10-minute Timer that keeps both paths current.
 */
package com.tn.module.push.cornerbadge

import logging.Logger2
import app.lifecycle.AppForegroundMonitor
import com.blankj.utilcode.util.TimeUtils
import com.tencent.mmkv.MMKV
import com.tn.module.push.ext.scope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

object OfflineMessageManager {
    private val logTag = "OfflineMessageManager"
    private val  cornerBadgeStore: MMKV? = MMKV.mmkvWithID("corner_badge", MMKV.MULTI_PROCESS_MODE)
    private var delayBadgeJob: Job? = null
    private const val twentyFourHoursMillis: Long =  24 * 60 * 60 * 1000L
    private const val fortyEightHoursMillis: Long  = 48 * 60 * 60 * 1000L
    private const val tenMinutesMillis: Long = 10 * 60 * 1000L // 定时器，每10分钟执行一次
    private const val offlineStartTimeKey = "key_corner_offline_msg_time"
    private const val offlineCountKey = "key_corner_offline_count"

    // 显示24小时标识
    private suspend fun show24Corner(openCount: Int) {
        val lastOpenTime = cornerBadgeStore?.getLong(offlineStartTimeKey, 0L)?:0L
        val currentTimeMillis =  System.currentTimeMillis()
        // The wait is measured from the stored start time. For example, backgrounding 10 h ago
        // gives 24 h − 10 h = 14 h, and anything older than 24 h is clamped to no delay.
        val countTime =  twentyFourHoursMillis - (currentTimeMillis - lastOpenTime)
        Logger2.log(logTag, "show24Corner： 剩余时间: countTime=$countTime")
        delay(countTime.coerceAtLeast(0))
        //你离开App已满24H后离线消息有1个新
        updateOfflineStartTime(System.currentTimeMillis())
        val lastShowCount = openCount + 1
        cornerBadgeStore?.putInt(offlineCountKey, lastShowCount)
        CornerBadgeManager.addBadgeCount(1)
        show48Corner(openCount = lastShowCount)
    }

    // 显示48小时标识
    private suspend fun show48Corner(openCount: Int) {
        val lastOpenTime = cornerBadgeStore?.getLong(offlineStartTimeKey, 0L)?:0L
        val currentTimeMillis = System.currentTimeMillis()
        var countTime = fortyEightHoursMillis - (currentTimeMillis - lastOpenTime)
        Logger2.log(logTag, "show48Corner：openCount=${openCount}, 剩余时间: countTime=$countTime")
        delay(countTime.coerceAtLeast(0))
        //你离开App已满48H后离线消息有1个新
        updateOfflineStartTime(System.currentTimeMillis())
        val lastShowCount = openCount + 1
        cornerBadgeStore?.putInt(offlineCountKey, lastShowCount)
        CornerBadgeManager.addBadgeCount(1)
        // Starting from count 0, the chain adds four badges: one at 24 h (count 1), then 48-hour
        // steps to counts 2, 3 and 4, where it stops.
        if (lastShowCount >= 4) {
            Logger2.log(logTag, "离线角标显示超过4次，不再展示")
            //退出后，每次超过48H后计数器+1，累计显示3次
        } else {
            show48Corner(openCount = lastShowCount)
        }
    }

    @Synchronized
    private fun showDelayCornerBadge(){
        val lastOpenTime = cornerBadgeStore?.getLong(offlineStartTimeKey, 0L)?:0L
        Logger2.log(logTag, "showDelayCornerBadge lastOpenTime=${TimeUtils.millis2String(lastOpenTime)}")
        // 0 is the value written by onAppForeground, so no countdown starts unless an offline
        // start time is recorded.
        if (lastOpenTime == 0L){
            Logger2.log(logTag, "showDelayCornerBadge 未退到后台，不计算离线时常")
            return
        }
        delayBadgeJob?.cancel()
        delayBadgeJob = null
        delayBadgeJob = scope.launch {
            val count = cornerBadgeStore?.getInt(offlineCountKey, 0)?:0
            Logger2.log(logTag, "showDelayCornerBadge:离线角标显示次数=$count")
            // The persisted count decides where the chain resumes: 0 needs the 24-hour step, and 1
            // to 3 need only the 48-hour steps.
            if (count < 1){
                show24Corner(count)
            }else if (count < 4){
                show48Corner(count)
            } else {
                Logger2.log(logTag, "离线角标显示超过4次，不再展示")
            }
        }
    }

    fun init() {
        Logger2.log(logTag, "core process init------>")
        showDelayCornerBadge()
        val timer = Timer()
        // Runs first after 10 minutes and then every 10 minutes. In the foreground it moves the
        // start time to now and leaves the count alone. In the background it relaunches the job,
        // which recomputes the remaining delay.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val count = cornerBadgeStore?.getInt(offlineCountKey, 0)?:0
                if (count >= 4){
                    return
                }
                if (!AppForegroundMonitor.isBackground()) {
                    Logger2.log(logTag, "app 在前台，5分钟更新一次离线角标时间")
                    updateOfflineStartTime(System.currentTimeMillis())
                }else{
                    Logger2.log(logTag, "app 不在前台，不更新时间,更新角标延迟显示的时间")
                    showDelayCornerBadge()
                }
            }
        }, tenMinutesMillis, tenMinutesMillis)
    }

    fun onAppBackground() {
        Logger2.log(logTag, "onAppBackground:退到后台，开始24/48小时倒计时")
        updateOfflineStartTime(System.currentTimeMillis())
        //这里只负责后台显示角标的计时，具体处理在showDelayCornerBadge方法
        showDelayCornerBadge()
    }

    @Synchronized
    fun onAppForeground() {
        Logger2.log(logTag, "onAppForeground:回到前台，时间清0")
        // Writing 0 also resets the show count, so the next background period starts again with
        // the 24-hour step.
        updateOfflineStartTime(0)
        delayBadgeJob?.cancel()
        delayBadgeJob = null
    }

    fun onAppLaunch() {
        Logger2.log(logTag, "启动app ---->")
        delayBadgeJob?.cancel()
        delayBadgeJob = null
    }

    /*
    * SP 存储离线开始的时间
    * */
    fun updateOfflineStartTime(time: Long) {
        // A nonzero time only moves the start and keeps the count.
        if (time == 0L) {
            Logger2.log(logTag, "updateOfflineStartTime 清除离线倒计时}")
            cornerBadgeStore?.putInt(offlineCountKey, 0)
        } else {
            Logger2.log(logTag, "updateOfflineStartTime time=${TimeUtils.millis2String(time)}")
        }
        cornerBadgeStore?.putLong(offlineStartTimeKey, time)
    }
}
