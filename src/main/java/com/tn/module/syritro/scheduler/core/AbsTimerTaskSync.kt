/*
 * Runs a blocking countdown in execute that advances in 50 ms steps. A step counts only while the
 * config is enabled and the current page item is an uncompleted video or Tornetra ad.
 * targetTimerSwitch lets steps count and call onTick. The down timer first burns off time a video
 * was already played before, without ticking. Player, lifecycle, login, close and page-change
 * callbacks only flip these @Volatile flags, which execute re-reads on every pass. The loop ends
 * with onTaskFinished once the configured total is used up, or without it on cancel.
 */
package com.tn.module.syritro.scheduler.core

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cache.PlayedVideoCache
import com.blankj.utilcode.util.ThreadUtils
import com.snail.sdk.player.core.TnPlayerErrorCode
import ad.model.FeedItem
import app.listener3.CloseListener
import app.listener3.LifecycleListener
import app.listener3.LoginListener
import logging.Logger2
import media.player.Player3
import init.task.InitTaskParams
import init.task.TaskData2
import init.task.TaskResult
import app.syritro.vm.SyriTroViewModel

/**
 * 计时task：execute中每50ms轮询一次，目标定时器走完后结束。
 * 下降定时器用于先消耗视频已播放过的时长。
 */
abstract class AbsTimerTaskSync constructor(activity: AppCompatActivity) :
    StateTask(activity), SchedulerTask, LoginListener, CloseListener,
    LifecycleListener {
    //定时器开关
    @Volatile
    private var targetTimerSwitch: Boolean = true

    //定时器倒计时，单位ms
    @Volatile
    private var targetTimerRemaining: Long = 1

    //计数
    private var tickCount: Int = 0

    //首帧渲染时的mediaPlayer
    private var lastMediaPlayer: Player3? = null

    private var multiItem2: FeedItem? = null

    /**
     * Milliseconds of earlier play still to burn off. It is written under synchronized(this) by
     * startDownTimer, resetDownTimer and the loop's decrement.
     */
    @Volatile
    private var timerPlayedTime: Long = 0

    /**
     * Only ever set in this class, so any later execute call returns at once.
     */
    @Volatile
    private var cancelled = false

    /**
     * While false, the down timer keeps its remaining time instead of subtracting.
     */
    @Volatile
    private var downTimerActive: Boolean = true

    /**
     * super must run first, because resetDownTimer and the Tornetra checks read multiItem through
     * it.
     */
    override fun onFragmentAction(fragment: Fragment, position: Int, multiItem: FeedItem?) {
        multiItem2 = multiItem
        super.onFragmentAction(fragment, position, multiItem)
        //fragment发生切换，下降定时器重置
        resetDownTimer()
        //Hisavana广告未看完时开启计时
        if (isTornetraItem() && !isTornetraCompleted()) {
            startTargetTimer()
        }
    }

    /**
     * totalTaskTime is the target in milliseconds, because execute subtracts 50 per 50 ms sleep.
     */
    abstract fun getTimerConfig(): InitTaskParams

    /**
     * Posts the value 1 once per counted step, so observers see steps, not milliseconds.
     */
    open fun onTick(time: Long) {
        //通知ViewModel计时一次
        ThreadUtils.runOnUiThread {
            ViewModelProvider(activity).get(SyriTroViewModel::class.java).duration.setValue(1L)
        }
    }

    open fun onTaskFinished() {}

    //取消，申明一个终止标志位。
    override fun cancel() {
        cancelled = true
    }

    /**
     * Blocks the calling thread until targetTimerRemaining reaches 0 or cancel is called. While
     * the config is off, it waits in an empty loop. Example: totalTaskTime 3000 needs 60 counted
     * steps, so at least 3 s of qualifying play; paused, disabled or burn-down time does not
     * count. A total of 0 or less skips the loop and never calls onTaskFinished.
     */
    override fun execute(data: TaskData2?): TaskResult {
        Logger2.d(
            TAG,
            "${this::class.java.simpleName} start execute targetTimerSwitch=$targetTimerSwitch,targetTimerDuration=$targetTimerRemaining"
        )
        //目标定时器 总没走完之前不会终止，注意这个地方要单位为ms
        while (targetTimerRemaining > 0 && !cancelled) {
            //阻塞，持续监听配置
            while (!isConfigEnabled() && !cancelled) {}
            //以下timerPlayedTime只有isVideoItem有用
            while (timerPlayedTime > 0 && isVideoItem() && !cancelled) {
                // Example: timerPlayedTime 1230 leaves 30 after 24 steps, and the 25th step gives
                // −20. Subtraction happens only while downTimerActive is true and the video is not
                // completed.
                if (downTimerActive && !isVideoCompleted()) {
                    Thread.sleep(50)
                    synchronized(this) { timerPlayedTime -= 50 }
                }
                // Once timerPlayedTime is 0 or below, startTargetTimer turns counting on instead
                // of re-arming the down timer.
                if (timerPlayedTime <= 0) {
                    startTargetTimer()
                }
            }
            // Without a current uncompleted id, the outer loop repeats immediately without
            // sleeping or counting.
            if (targetTimerSwitch) {
                //这里定义一个定时器，每规定间隔50ms，触发执行1次，累计模拟定时器。
                if (isVideoItem() && currentVid() != null && !isVideoCompleted()) {
                    Thread.sleep(50)
                    //targetTimerDuration只能作用于每间隔50ms--时间差
                    targetTimerRemaining -= 50
                    onTick(50)
                    tickCount++
                } else if (isTornetraItem() && currentTornetraId() != null && !isTornetraCompleted()) {
                    Thread.sleep(50)
                    //targetTimerDuration只能作用于每间隔50ms--时间差
                    targetTimerRemaining -= 50
                    onTick(50)
                    tickCount++
                }
            }

            // onTaskFinished runs once, at the step that takes the remaining time to 0 or below,
            // for example from 30 to −20.
            if (targetTimerRemaining <= 0) {
                onTaskFinished()
                Logger2.d(TAG, "tickCount=$tickCount")
                break
            }
        }
        return TaskResult.Success(data)
    }

    /**
     * 开启目标定时器，下降定时器还有剩余时长时先开启下降定时器
     */
    fun startTargetTimer() {
        // While earlier play is left, this only re-arms the down timer with its current value and
        // leaves targetTimerSwitch unchanged. The execute loop sets the switch once that time is
        // gone.
        if (timerPlayedTime > 0) {
            startDownTimer(timerPlayedTime)
        } else {
            Logger2.d(
                TAG,
                "${this::class.java.simpleName} targetTimerStart-->start"
            )
            targetTimerSwitch = true
        }
    }

    /**
     * 暂停下降定时器和目标定时器
     */
    fun pauseTargetTimer() {
        // With both flags cleared, execute keeps looping but neither burns down nor counts.
        pauseDownTimer()
        Logger2.d(
            TAG,
            "${this::class.java.simpleName} targetTimerPause-->pause"
        )
        targetTimerSwitch = false
    }


    /**
     * 是否被看完处理
     */
    fun isVideoCompleted(): Boolean {
        if (isVideoItem()) {
            // Keyed by the current page item's vid. Returns false when either
            // value is null or the entry is missing.
            return PlayedVideoCache.totalPlayedVideos[currentVid()]?.isCompleted
                ?: false
        }
        return false
    }

    /**
     * 是否被看完处理
     */
    fun isTornetraCompleted(): Boolean {
        if (isTornetraItem()) {
            // Reads only the shared map, so completion recorded by any task for this ad id counts.
            // The cast holds after isTornetraItem.
            return PlayedVideoCache.totalPlayedVideos[(multiItem as FeedItem.TornetraItem).adDataInfo.adId]?.isCompleted
                ?: false
        }
        return false
    }

    /**
     * 从配置读取目标定时器时长
     */
    fun initTimer() {
        Logger2.d(TAG, "initTimer")
        // Until this runs, targetTimerRemaining is 1, so execute would end after one counted step
        // (1 − 50 = −49).
        targetTimerRemaining = getTimerConfig().totalTaskTime
    }

    /**
     * 下降定时器暂停
     */
    fun pauseDownTimer() {
        Logger2.d(TAG, "${this::class.java.simpleName} downTimerPause-->pause")
        downTimerActive = false
    }

    /**
     * 下降定时器开始，从playedTime开始倒计时
     */
    fun startDownTimer(playedTime: Long) {
        Logger2.d(
            TAG,
            "${this::class.java.simpleName} downTimerStart-->playedTime=$playedTime"
        )
        // Replaces any leftover burn-off time rather than adding to it.
        synchronized(this) { timerPlayedTime = playedTime }
        downTimerActive = true
    }

    /**
     * 下降定时器重置
     */
    fun resetDownTimer() {
        Logger2.d(TAG, "${this::class.java.simpleName} downTimerReset-->reset")
        // Drops leftover burn-off time, so a new page counts from scratch unless onStop later arms
        // a down timer for a replayed video.
        synchronized(this) { timerPlayedTime = 0 }
        downTimerActive = true
    }

    override fun onLogin() {
        Logger2.d(TAG, "${this::class.java.simpleName} onLogin------>")
        //正在播放时直接启动定时器
        if (mediaPlayer?.isPlaying == true) {
            // A null or non-playing player leaves the timers unchanged.
            startTargetTimer()
        }
    }

    override fun onLogout() {
        Logger2.d(TAG, "${this::class.java.simpleName} onLogOut------>")
        pauseTargetTimer()
    }

    override fun onClose() {
        Logger2.d(TAG, "${this::class.java.simpleName} recyclerView refresh------>")
        pauseTargetTimer()
    }

    override fun onResume() {
        // For a Tornetra item, isVideoCompleted is always false, so only the config gates this
        // branch. A completed ad still gets the switch on, but execute checks isTornetraCompleted
        // before every step.
        if (!isVideoCompleted() && isConfigEnabled()) {
            Logger2.d(
                TAG,
                "fragment onResume and targetTimerStart"
            )
            // On resume, only a Tornetra item restarts the timer. Video items wait for a player
            // callback.
            if (isTornetraItem()) {
                startTargetTimer()
            }
        } else {
            Logger2.d(
                TAG,
                "return===>onPlayerStart , isVideoCompleted=${isVideoCompleted()} , isLogin=${isConfigEnabled()}"
            )
            pauseTargetTimer()
        }
    }

    override fun onPause() {
        if (!isVideoCompleted() && isConfigEnabled()) {
            Logger2.d(
                TAG,
                "fragment onPause and targetTimerPause"
            )
            pauseTargetTimer()
        }
    }

    override fun onResume2(mp: Player3) {
        super.onResume2(mp)
        if (!isVideoCompleted() && isConfigEnabled()) {
            // An unprepared player leaves the timers unchanged.
            if (mp.isPrepared) {
                Logger2.d(
                    TAG,
                    "onPlayerStart and targetTimerStart"
                )
                startTargetTimer()
            }
        } else {
            Logger2.d(
                TAG,
                "return===>onPlayerStart , isVideoCompleted=${isVideoCompleted()} , isLogin=${isConfigEnabled()}"
            )
            pauseTargetTimer()
        }
    }

    override fun onStart(mp: Player3) {
        super.onStart(mp)
        if (!isVideoCompleted() && isConfigEnabled()) {
            // super.onStart has just stored mp in mediaPlayer, so this checks the same player.
            // Buffering on a prepared player pauses counting.
            if (mediaPlayer?.isPrepared == true) {
                Logger2.d(
                    TAG,
                    "onBufferingStart and targetTimerPause"
                )
                pauseTargetTimer()
            }
        } else {
            Logger2.d(
                TAG,
                "return===>onBufferingStart , isVideoCompleted=${isVideoCompleted()} , isLogin=${isConfigEnabled()}"
            )
        }
    }

    override fun onRelease(mp: Player3) {
        super.onRelease(mp)
        if (!isVideoCompleted() && isConfigEnabled()) {
            Logger2.d(
                TAG,
                "onBufferingEnd and targetTimerStart"
            )
            startTargetTimer()
        } else {
            pauseTargetTimer()
        }
    }

    override fun onPause2(mp: Player3) {
        super.onPause2(mp)
        // Both branches pause; the condition only chooses the log line.
        if (!isVideoCompleted() && isConfigEnabled()) {
            Logger2.d(
                TAG,
                "onCompletion and targetTimerPause"
            )
            pauseTargetTimer()
        } else {
            pauseTargetTimer()
        }

    }

    override fun onError(
        mp: Player3,
        code: TnPlayerErrorCode,
        msg: String,
    ) {
        super.onError(mp, code, msg)
        if (!isVideoCompleted() && isConfigEnabled()) {
            Logger2.d(
                TAG,
                "onError and targetTimerPause"
            )
            pauseTargetTimer()
        } else {
            pauseTargetTimer()
        }
    }

    override fun onStop(mp: Player3) {
        super.onStop(mp)
        if (!isVideoCompleted() && isConfigEnabled()) {
            Logger2.d(
                TAG,
                "onRenderedFirstFrame"
            )
            // A vid with no shared entry starts counting at once. An entry with playedTime 4000
            // arms an 80-step down timer before anything counts. An entry with 0 played time
            // changes nothing.
            val vid = currentVid()
            val playedVideoInfo = PlayedVideoCache.totalPlayedVideos[vid]
            if (playedVideoInfo == null && vid != null) {
                Logger2.d(
                    TAG,
                    "handleFirstPlayedVideo: vid=$vid"
                )
                startTargetTimer()
            } else {
                Logger2.d(
                    TAG,
                    "handleSecondPlayedVideo: vid=$vid"
                )
                val playedTime = playedVideoInfo?.playedTime ?: 0L
                if (playedTime > 0) {
                    startDownTimer(playedTime)
                }
            }
            lastMediaPlayer = mp
        } else {
            Logger2.d(
                TAG,
                "return===>onRenderedFirstFrame , isVideoCompleted=${isVideoCompleted()} , isLogin=${isConfigEnabled()}"
            )
            pauseTargetTimer()
        }
    }

    override fun onCompletion(mp: Player3) {
        super.onCompletion(mp)
        if (!isVideoCompleted() && isConfigEnabled()) {
            Logger2.d(
                TAG,
                "onPlayerPause and targetTimerPause"
            )
            pauseTargetTimer()
        }
    }

    companion object {
        private const val TAG = "AbsTimerTaskSync"
    }
}
