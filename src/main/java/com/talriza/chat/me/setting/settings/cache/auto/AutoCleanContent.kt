package com.talriza.chat.me.setting.settings.cache.auto

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

/**
 * Auto clean of the content (feed) video cache, VsAutoCleanManager.getContentVideo(). Every call
 * only posts work to the cleaner's own thread.
 */
interface AutoCleanContent {
    /** Drops watched videos up to [position]; a refresh drops every watched cache file. */
    fun scheduleWatchedClean(position: Int?, isRefresh: Boolean)

    /** Checks the video cache against its size rules. */
    fun scheduleCleanCache()

    /** Drops duet videos, keeping [data]; a forced clean waits the configured duet delay. */
    fun scheduleDuetClean(parameterPos: Int, data: List<String>?, isForce: Boolean)

    /** Drops the cache files of one video. */
    fun scheduleClearVideo(video: AfVideoInfo?)

    /** Cancels a pending exit clean; the main page schedules a new one. */
    fun scheduleExitClean(isMain: Boolean)

    /** The page position whose duet clean requests are honoured (0 = none). */
    fun setLockedPosition(newPosition: Int)

    /** Stores a video's latest state for the clean. */
    fun scheduleUpdateVideo(videoInfo: AfVideoInfo?)

    /** The videos a page (by position) shows now. */
    fun putVideoInfos(pos: Int, videos: List<AfVideoInfo>?)

    /** Forgets a page's videos and cleans them. */
    fun flushVideoInfo(position: Int)

    fun cancelMessages(msgType: Int)
}
