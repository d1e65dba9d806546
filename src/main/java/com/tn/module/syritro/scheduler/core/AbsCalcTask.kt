/*
 * Counts played time for the current page item on each 50 ms step of the inherited timer loop.
 * Each step adds to a per-task map and to the shared PlayedVideoCache.totalPlayedVideos. Videos
 * are capped at their duration and Tornetra ads at 10 000 ms, and reaching the cap marks the entry
 * completed. The completion checks in AbsTimerTaskSync read the shared map, so counting stops
 * there. initTask must run before execute because it loads the target time; when that target runs
 * out, onTaskFinished publishes the per-task map.
 */
package com.tn.module.syritro.scheduler.core

import androidx.appcompat.app.AppCompatActivity
import cache.PlayedVideoCache
import com.tn.module.syritro.bean.PlayedVideoInfo
import com.tn.module.syritro.scheduler.common.PlayerState
import ad.model.FeedItem
import logging.Logger2
import media.player.Player3
import init.task.TaskData2
import init.task.TaskResult

/**
 * 在计时的同时累计每个视频/Hisavana广告的播放时长
 */
abstract class AbsCalcTask(activity: AppCompatActivity) : AbsTimerTaskSync(activity) {

    //记录所有视频被播放的列表
    @Volatile
    private var playedVideos = mutableMapOf<String, PlayedVideoInfo>()

    //计数
    private var absTickCount: Int = 0

    /**
     * execute calls this after each counted step with time 50. The video branch and the Tornetra
     * branch both feed the two maps. For an ad, the timers are paused as soon as the shared entry
     * hits its 10 000 ms cap, so execute stops counting it. super then notifies the ViewModel.
     */
    override fun onTick(time: Long) {
        absTickCount++
        if (isVideoItem()) {
            currentVid()?.let {
                accumulateLocalPlayedTime(it, time)
                accumulateVideoPlayedTime(it, time)
            }
        } else if (isTornetraItem()) {
            currentTornetraId()?.let {
                accumulateTornetraPlayedTime(it, time)
                accumulateTotalPlayedTime(it, time)
            }
            if (isTornetraCompleted()) {
                pauseTargetTimer()
            }
        }
        super.onTick(time)
    }

    /**
     * The sum is only logged. The map is stored under this subclass's simple name, so a later
     * finished task of the same class replaces that entry.
     */
    override fun onTaskFinished() {
        super.onTaskFinished()
        var taskTotalTime = 0L
        playedVideos.forEach { (vid, playedVideoInfo) ->
            taskTotalTime += playedVideoInfo.playedTime
            Logger2.d(
                TAG,
                "onTaskFinished: ${this::class.java.simpleName} vid=$vid, playedVideoInfo=$playedVideoInfo"
            )
        }
        Logger2.d(
            TAG,
            "onTaskFinished : ${this::class.java.simpleName} 开始计算时间 taskTotalTime=$taskTotalTime , absTickCount=$absTickCount"
        )
        PlayedVideoCache.taskPlayedVideos[this::class.java.simpleName] = playedVideos
    }

    /**
     * Sets the timer switches from the current player before blocking in super.execute, which
     * returns only when the target time is used up or cancel is called. A null mediaPlayer matches
     * neither check and leaves the switches as they are. An uncompleted ad first drops any
     * leftover down-timer time, so counting starts at once.
     */
    override fun execute(data: TaskData2?): TaskResult {
        Logger2.d(
            TAG,
            "execute ${this::class.java.simpleName} isPlaying=${mediaPlayer?.isPlaying} , " +
                    "isVideoCompleted=${isVideoCompleted()}"
        )
        //判断当前task是否有播放
        if (isVideoItem()) {
            if (mediaPlayer?.isPlaying == true && !isVideoCompleted()) {
                startTargetTimer()
            }
            if (mediaPlayer?.isPlaying == false) {
                pauseTargetTimer()
            }
        } else if (isTornetraItem() && !isTornetraCompleted()) {
            resetDownTimer()
            startTargetTimer()
        }
        super.execute(data)
        Logger2.d(TAG, "execute ${this::class.java.simpleName} task finished------>")
        return TaskResult.Success(data)
    }

    /**
     * 标记视频已看完
     */
    private fun updateCompleteState(vid: String) {
        // Marks both entries completed, creating empty ones if needed, without touching their
        // played time. isVideoCompleted therefore becomes true even when less than the duration
        // was counted.
        if (isVideoItem()) {
            val playedVideoInfo = playedVideos.getOrPut(vid) { PlayedVideoInfo() }
            playedVideoInfo.isCompleted = true
            val totalPlayedVideoInfo =
                PlayedVideoCache.totalPlayedVideos.getOrPut(vid) { PlayedVideoInfo() }
            totalPlayedVideoInfo.isCompleted = true
            Logger2.d(
                TAG,
                "updateCompleteState: playedVideoInfo=$playedVideoInfo , totalPlayedVideoInfo=$totalPlayedVideoInfo"
            )
        }
    }

    /**
     * 本地累计时长（多次/重复）
     */
    private fun accumulateLocalPlayedTime(vid: String, playedTime: Long) {
        if (isVideoItem()) {
            val playedVideoInfo = playedVideos.getOrPut(vid) { PlayedVideoInfo() }
            // Duration is re-read from the current item on every step; the cast holds because
            // isVideoItem was checked just above.
            playedVideoInfo.duration = (multiItem as FeedItem.VideoItem).videoItem.duration
            if (playedTime > 0) {
                playedVideoInfo.playedTime += playedTime
            }
            // Example: duration 15000 and playedTime 14980, plus a 50 step, gives 15030. That is
            // clamped to 15000 and the entry is marked completed. A duration of 0 or less never
            // completes an entry by time.
            if (playedVideoInfo.duration > 0 && playedVideoInfo.playedTime >= playedVideoInfo.duration) {
                playedVideoInfo.playedTime = playedVideoInfo.duration
                playedVideoInfo.isCompleted = true
            }
        }
    }

    /**
     * 累计时长（多次/重复）
     */
    private fun accumulateVideoPlayedTime(vid: String, playedTime: Long) {
        // Same rules as the per-task map, but this entry sums time across every task and visit. It
        // is the entry isVideoCompleted reads.
        if (isVideoItem()) {
            val totalPlayedVideoInfo =
                PlayedVideoCache.totalPlayedVideos.getOrPut(vid) { PlayedVideoInfo() }
            totalPlayedVideoInfo.duration =
                (multiItem as FeedItem.VideoItem).videoItem.duration
            if (playedTime > 0) {
                totalPlayedVideoInfo.playedTime += playedTime
            }
            if (totalPlayedVideoInfo.duration > 0 && totalPlayedVideoInfo.playedTime >= totalPlayedVideoInfo.duration) {
                totalPlayedVideoInfo.playedTime = totalPlayedVideoInfo.duration
                totalPlayedVideoInfo.isCompleted = true
            }
        }
    }

    /**
     * 累计时长（多次/重复），最多10s
     */
    private fun accumulateTornetraPlayedTime(adId: String, playedTime: Long) {
        if (isTornetraItem()) {
            val playedVideoInfo = playedVideos.getOrPut(adId) {
                PlayedVideoInfo().also {
                    it.isTornetraAd = true
                }
            }
            if (playedTime > 0) {
                playedVideoInfo.playedTime += playedTime
                // Example: 9980 + 50 = 10030 is clamped to 10000 and marked completed. A time of 0
                // or less still creates the entry but adds nothing.
                if (playedVideoInfo.playedTime >= 10 * 1000) {
                    playedVideoInfo.playedTime = 10 * 1000
                    playedVideoInfo.isCompleted = true
                }
            }
        }
    }

    /**
     * 累计时长（多次/重复），最多10s
     */
    private fun accumulateTotalPlayedTime(adId: String, playedTime: Long) {
        if (isTornetraItem()) {
            // Sets isTornetraAd on every call, including on entries first created by the video
            // paths.
            val playedVideoInfo = PlayedVideoCache.totalPlayedVideos.getOrPut(adId) { PlayedVideoInfo() }.also {
                it.isTornetraAd = true
            }
            if (playedTime > 0) {
                playedVideoInfo.playedTime += playedTime
                // This shared cap is what isTornetraCompleted reads, so onTick pauses the timers
                // right after it is reached.
                if (playedVideoInfo.playedTime >= 10 * 1000) {
                    playedVideoInfo.playedTime = 10 * 1000
                    playedVideoInfo.isCompleted = true
                }
            }
        }
    }

    override fun onPause2(mp: Player3) {
        super.onPause2(mp)
        // super has already paused both timers. The end of playback then marks the video completed
        // in both maps, unless completion is already recorded or the config is off.
        if (!isVideoCompleted() && isConfigEnabled() && multiItem is FeedItem.VideoItem) {
            (multiItem as (FeedItem.VideoItem)).videoItem.vid?.let { updateCompleteState(it) }
        }
    }

    override fun initTask(
        mediaPlayer: Player3?, playerState: PlayerState,
        multiItem: FeedItem?,
    ) {
        // Assigns the shared state directly, then initTimer reloads the full target time. Calling
        // this again during a run restarts the countdown.
        this.mediaPlayer = mediaPlayer
        this.playerState = playerState
        this.multiItem = multiItem
        Logger2.d(
            TAG,
            "initTask: mediaPlayer=$mediaPlayer , playerState=$playerState , multiItem=$multiItem"
        )
        initTimer()
    }

    companion object {
        private const val TAG = "AbsCalcTask"
    }

}
