/*
 * Sends analytics events for the money-earning video task. Each report function builds codes from
 * SyriTroConfigManager's abGroup and coin config, then passes them to addEvent. addEvent fills a
 * page event from the lazily looked-up IAppProvider and reports it. progressDuration is set from
 * outside, and reportTaskExposure compares it with lastReportedProgress so the same progress is
 * sent only once.
 */
package com.tn.module.syritro.dot

import logging.Logger2
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.main.api.IAppProvider

/**
 * 埋点管理
 */
object DotManager {
    // 构建 Event1Min 事件并上报
    private fun addEvent(
        event_name: Int, item_id: Int, extra_1: Int, extra_2: String, extra: String,
        playDuration: Long
    ) {
        Logger2.log(
            "DotManager",
            "addEvent=type:$event_name,itemId:$item_id,extra1:$extra_1,extra2:$extra_2,extra_:$extra," +
                    "playDuration:$playDuration"
        )
        // If the provider lookup or getPageEvent yields null, the chain stops and nothing is
        // reported.
        appProvider?.getPageEvent(event_name, 1)?.apply {
            this.item_id = item_id.toString()
            this.extra_1 = extra_1.toString()
            this.extra_2 = extra_2
            this.extra = extra
            if (playDuration > 0)
                this.play_duration = playDuration
        }?.let {
            appProvider?.reportEvent(it, true)
        }
    }

    fun reportTaskStart() {
        val configManager = SyriTroConfigManager
        val coinConfig = configManager.coinConfig
        // abGroup 2 or 3 maps to 2, abGroup 1 maps to 1, and anything else maps to 0; for example,
        // abGroup 3 is sent as extra "2".
        val groupCode = if (configManager.abGroup == 2 || configManager.abGroup == 3) 2
        else if (configManager.abGroup == 1) {
            1
        } else {
            0
        }
        addEvent(100340, 4, 9, coinConfig?.watch_video_task_id ?: "", groupCode.toString(), 0L)
    }

    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setProgressDuration below.
     */
    @set:JvmName("assignProgressDuration")
    var progressDuration = 0L
    private var lastReportedProgress = -1L

    fun setProgressDuration(progressDuration: Long) {
        this.progressDuration = progressDuration
    }

    fun reportTaskExposure() {
        val configManager = SyriTroConfigManager
        if (!configManager.isAbGroupActive()) {
            return
        }
        if (progressDuration == 0L) {
            Logger2.log("DotManager", "taskExposureEvent:赚钱任务没有执行，不上报")
            return
        }
        // After reporting 5000, a second call with 5000 logs and returns, while 6000 reports
        // again.
        if (lastReportedProgress == progressDuration) {
            Logger2.log("DotManager", "taskExposureEvent:进度时长未更新，无需上报")
            return
        }
        val groupCode = if (configManager.abGroup == 2 || configManager.abGroup == 3) 2
        else if (configManager.abGroup == 1) {
            1
        } else {
            0
        }
        val coinConfig = configManager.coinConfig
        lastReportedProgress = progressDuration
        addEvent(100340, 8, 9, coinConfig?.watch_video_task_id ?: "", groupCode.toString(), progressDuration)
    }

    fun reportTaskClick(id: String?, k: Int) {
        // A null id is sent as an empty string.
        addEvent(100340, 9, 9, id ?: "", k.toString(), 0)
    }

    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)}
}
