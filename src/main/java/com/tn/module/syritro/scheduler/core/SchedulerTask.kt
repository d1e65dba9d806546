package com.tn.module.syritro.scheduler.core

import com.tn.module.syritro.scheduler.common.PlayerState
import ad.model.FeedItem
import media.player.Player3
import init.task.TaskData2
import init.task.TaskResult

/**
 * 调度器中执行的task
 */
interface SchedulerTask {
    //task名字
    fun getTaskName(): String

    //task需要执行的业务逻辑
    fun execute(data: TaskData2?): TaskResult

    //取消，申明一个终止标志位。
    fun cancel()

    //对state task进行初始化
    fun initTask(
        mediaPlayer: Player3?,
        playerState: PlayerState,
        multiItem: FeedItem?
    )
}
