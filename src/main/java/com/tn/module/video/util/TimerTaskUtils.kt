/*
 * Runs a repeating tick on its own HandlerThread, asking a DelayProvider for the interval before
 * each repeat. The thread starts in the constructor, and start posts the first tick at once. Each
 * tick reschedules itself after nextDelay() milliseconds, and stop, a non-positive delay or a null
 * provider ends the chain. Call release last to quit the thread; after that, start posts nothing
 * because the handler is null.
 */
package com.tn.module.video.util

import android.os.Handler
import android.os.HandlerThread

/**
 * Timer 工具类
 */
class TimerTaskUtils(private var taskListener: DelayProvider?) {

    /**
     * 延迟数据提供者
     */
    interface DelayProvider {
        fun nextDelay(): Long
    }

    /** 计时器工作线程 */
    private val tickThread = HandlerThread("TimerTaskThread")
    /** 计时器工作线程消息队列 */
    private var timerTaskHandler: Handler? = null
    /** 计时器是否开始触发 */
    @Volatile
    private var isTaskRunning = false

    init {
        tickThread.start()
        timerTaskHandler = Handler(tickThread.looper)
    }

    /**
     * 停止定时器并释放工作线程
     */
    fun release() {
        stop()
        isTaskRunning = false
        timerTaskHandler?.removeCallbacksAndMessages(null)
        timerTaskHandler = null
        taskListener = null
        tickThread.quitSafely()
    }

    fun start() {
        if (!isTaskRunning) {
            isTaskRunning = true
            timerTaskHandler?.apply {
                removeCallbacks(tickTask)
                post(tickTask)
            }
        }
    }

    fun stop() {
        synchronized(this) {
            if (isTaskRunning) {
                isTaskRunning = false
                timerTaskHandler?.removeCallbacks(tickTask)
            }
        }
    }

    /**
     * 按监听器返回的延迟循环执行，延迟不大于 0 时停止
     */
    private val tickTask = object : Runnable {
        override fun run() {
            if (taskListener == null) {
                stop()
                return
            }
            taskListener?.nextDelay()?.let {
                if (it > 0) {
                    // Checking isTaskRunning under the same lock as stop means a tick that got its
                    // delay just as stop ran does not post itself again.
                    synchronized(this@TimerTaskUtils) {
                        if (isTaskRunning) {
                            timerTaskHandler?.postDelayed(this, it)
                        }
                    }
                } else {
                    stop()
                }
            }
        }
    }
}
