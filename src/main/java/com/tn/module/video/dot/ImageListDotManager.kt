/*
 * Builds playback analytics events for one image-list item. It sends an init event (100223), a
 * first-frame event (100053) and a finish event (100051), and it assembles a page-load event
 * (100055). Callers pass in the item with setVideoInfo and setInitInfo, then mark the start of
 * play with setPlayDuration. After that, reportRenderFrame and reportPlayFinish read the timing
 * fields this sets. reportInitPlayer and reportPlayFinish call reset, which clears the per-play
 * fields so each play measures from zero. The init and load events are filled in only inside the
 * Domain2IP callback, after it resolves the first image URL.
 */
package com.tn.module.video.dot

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.cons.InitType
import com.tn.module.video.util.Domain2IP
import com.tn.module.video.util.QualitySelector
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import logging.Logger2
import app.metrics.AverageTracker
import app.video.VideoQualityManager
import java.math.BigDecimal
import java.util.UUID

/**
 * Holds timing state for a single item, so one instance follows one play at a time.
 */
class ImageListDotManager : VideoDotMarker {
    /**
     * Resolved lazily through ARouter. If it is null, every getPageEvent result is null, and no
     * event is filled or sent.
     */
    private val appProvider: IAppProvider? by lazy { ARouter.getInstance().navigation(IAppProvider::class.java) }
    private var videoInfo: AfVideoInfo? = null
    private var curVid: String? = null
    private var initTime = 0L
    /**
     * Each event sends this as previd: OTHER "0", LAST "1", NEXT "2", REFRESH "3", LOSS "5".
     */
    private var initType: InitType = InitType.OTHER // 0:初始化,1：上一个,2:下一个,3:刷新
    private var initIndex = -1 //点击的页面位置
    private var itemId = 0
    private var pauseTime: Long = 0L
    private var playComplete = 0
    private var sourceType = 0
    /**
     * Zero means no first frame has been measured yet, and isRenderPending reads it that way.
     */
    private var renderDelay = 0L
    private var pausedDuration = 0L
    private var playTotal = 0
    private var paused = false
    private var prepareTime = 0L
    private var bufferCount = 0
    private var hasStarted = false
    private var renderFrameReported = false
    /**
     * Timestamp set by setPlayDuration. Zero means play has not started, which blocks the render
     * event, a non-zero counter and play_duration.
     */
    private var playStartedAt = 0L
    private var pageDuration = 0L
    private var googleId = 0
    private var loadStartTime = 0L
    /**
     * Created on first use by ensureRenderedUrls. It holds URLs that already sent a render event.
     */
    private var renderedUrls: HashMap<String, String>? = null
    private var pageType = 1

    // 初始化播放器上报点
    fun reportInitPlayer() {
        try {
            // Clears timings left over from the previous play before a new curVid is made.
            reset(true)
            val event: Event1Min? = appProvider?.getPageEvent(100223, pageType)
            curVid = UUID.randomUUID().toString()
            initTime = System.currentTimeMillis()
            // An empty imageUrlList makes get(0) throw here. The catch below then drops the init
            // event.
            val url: String? = videoInfo?.imageUrlList?.get(0)?.play?.url
            // The fields below are read when the callback runs, not when this method is called.
            Domain2IP.getINetAddress(url, object : Domain2IP.IpCallback {
                override fun onResult(ipResult: String?) {
                    event?.video_id = videoInfo?.vid
                    event?.item_type = videoInfo?.videoFrom
                    event?.item_id = ipResult
                    event?.cdn_host = appProvider?.buildUrl(videoInfo?.url ?: "")
                    AdEventReporter.reportAdEvent(event, videoInfo)
                    event?.ua = "0"
                    event?.alg = videoInfo?.recommendAlgorithm
                    event?.rec_id = videoInfo?.recommendId
                    event?.scene = videoInfo?.scene
                    event?.extra_1 = videoInfo?.recommendAlgorithm
                    event?.extra_2 = videoInfo?.recommendId
                    event?.music_id = videoInfo?.music_detail?.music_id ?: ""
                    event?.duet_id = "request_video"
                    event?.extra = getNearbyDistance(videoInfo)
                    event?.music_id = getVideoType(videoInfo)
                    event?.data = ""
                    videoInfo?.videoUrlList?.let {
                        // Picks a quality type from the tracked average and the available URLs.
                        // Its title is written to both banner_id and notify_msg_type.
                        val quality = QualitySelector.selectQualityType(AverageTracker.average(), it)
                        val qualityTitle = VideoQualityManager.getTitleForType(quality)
                        event?.banner_id = qualityTitle
                        event?.notify_msg_type = qualityTitle
                    }
                    // Falls back to a fresh random id if curVid was never set.
                    event?.curvid = if (curVid != null) curVid else UUID.randomUUID().toString()
                    when (initType) {
                        InitType.OTHER -> event?.previd = "0"
                        InitType.LAST -> event?.previd = "1"
                        InitType.NEXT -> event?.previd = "2"
                        InitType.REFRESH -> event?.previd = "3"
                        InitType.LOSS -> event?.previd = "5"
                        else -> event?.previd = "0"
                    }
                    // The init event always counts as 1.
                    event?.counter = 1
                    event?.let {
                        appProvider?.reportEvent(it, true)
                        Logger2.log("ImageListDotManager", "addInitPlayerDot100223 position:$initIndex")
                        Logger2.log("ImageListDotManager", "addInitPlayerDot code:${hashCode()}")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 用户播放结束点
    fun reportPlayFinish() {
        // Skips the event when no first frame was measured and play never started.
        if (isRenderPending() && playStartedAt == 0L) {
            return
        }
        // While paused, pauseTime is taken as the moment the pause began. It becomes the length of
        // the pause, which is added to the paused total.
        if (paused) {
            pauseTime = System.currentTimeMillis() - pauseTime
            pausedDuration += pauseTime
        }
        val event: Event1Min? = appProvider?.getPageEvent(100051, pageType)
        event?.video_id = videoInfo?.vid
        event?.item_type = videoInfo?.videoFrom
        event?.item_id = itemId.toString()
        // Percentage of play time, from getCounter.
        val counter = getCounter()
        event?.counter = counter.toLong()
        event?.play_complete = playComplete
        //播放时长：当前时间 - 暂停的时间 - 开始播放的时间
        val finishTime = System.currentTimeMillis()
        if (playStartedAt > 0) {
            // Paused time is removed from the wall-clock span. For example, a start at 1,000, a
            // finish at 6,000 and 500 paused gives 4,500 ms.
            val playDuration = finishTime - pausedDuration - playStartedAt
            event?.play_duration = playDuration
        } else {
            event?.play_duration = 0
        }
        event?.buffer_count = bufferCount
        //首帧渲染延迟
        if (renderDelay > 0) {
            event?.delay_time = renderDelay
        } else {
            event?.delay_time = 0
        }
        videoInfo?.url?.let {
            event?.cdn_host = appProvider?.buildUrl(it)
        }
        AdEventReporter.reportAdEvent(event, videoInfo)
        event?.ua = "0"
        event?.alg = videoInfo?.recommendAlgorithm
        event?.rec_id = videoInfo?.recommendId
        event?.scene = videoInfo?.scene
        event?.extra_1 = videoInfo?.recommendAlgorithm
        event?.extra_2 = videoInfo?.recommendId
        event?.music_id = videoInfo?.music_detail?.music_id ?: ""
        event?.duet_id = "request_video"
        event?.curvid = if (curVid != null) curVid else UUID.randomUUID().toString()
        // Total paused milliseconds, sent as text.
        event?.data = pausedDuration.toString()
        event?.page_duration = pageDuration
        event?.google_id = googleId.toString()
        event?.extra = getNearbyDistance(videoInfo)
        event?.music_id = getVideoType(videoInfo)
        event?.let {
            appProvider?.reportEvent(it, true)
            Logger2.log("ImageListDotManager", "addPlayFinish")
        }
        Logger2.log("ImageListDotManager", "type:100051,music_id:" + event?.music_id + ",delayedTime:" + renderDelay + ",playComplete:" + event?.play_complete
                + ",playDuration:" + event?.play_duration + ",counter:" + event?.counter+ "item_type:"+event?.item_type
                + " position:$initIndex")
        // Runs after sending, so the next play starts with zero timings and with no rendered URLs.
        reset(false)
    }

    // 首帧渲染上报点
    fun reportRenderFrame(url: String) {
        // Only one render event is sent per play, until reset clears this flag.
        if (renderFrameReported) {
            Logger2.log("ImageListDotManager", "addRenderFrameDot isRenderFrame:$url position:$initIndex")
            return
        }
        // No render event is sent before setPlayDuration has marked the start.
        if (playStartedAt == 0L) {
            Logger2.log("ImageListDotManager", "addRenderFrameDot playDuration:$url position:$initIndex")
            return
        }
        ensureRenderedUrls()
        // A URL that has already reported is skipped, even if the flag was somehow cleared.
        if (renderedUrls?.containsKey(url) == true) {
            Logger2.log("ImageListDotManager", "repeat:$url position:$initIndex")
            return
        }
        val event: Event1Min? = appProvider?.getPageEvent(100053, pageType)
        //渲染的时间-开始播放的时间
        renderDelay = System.currentTimeMillis() - pausedDuration - playStartedAt
        Logger2.log("ImageListDotManager",
            "addRenderFrameDot: delayedTime" + renderDelay + " position:" + initIndex)
        event?.video_id = videoInfo?.vid
        event?.item_type = videoInfo?.videoFrom
        event?.delay_time = renderDelay
        videoInfo?.url?.let {
            event?.cdn_host = appProvider?.buildUrl(it)
        }
        AdEventReporter.reportAdEvent(event, videoInfo)
        event?.ua = "0"
        event?.alg = videoInfo?.recommendAlgorithm
        event?.rec_id = videoInfo?.recommendId
        event?.scene = videoInfo?.scene
        event?.extra_1 = videoInfo?.recommendAlgorithm
        event?.extra_2 = videoInfo?.recommendId
        event?.music_id = videoInfo?.music_detail?.music_id ?: ""
        event?.duet_id = "request_video"
        event?.curvid = if (curVid != null) curVid else UUID.randomUUID().toString()
        event?.extra = getNearbyDistance(videoInfo)
        event?.music_id = getVideoType(videoInfo)
        event?.let {
            appProvider?.reportEvent(it, true)
            Logger2.log("ImageListDotManager", "addRenderFrameDot:100053 position:$initIndex")
        }
        // Both markers are recorded only after the event is built, so an early return leaves them
        // unset.
        renderedUrls?.put(url, "")
        renderFrameReported = true
    }

    fun onResume() {
        // Turns the stored start time into elapsed milliseconds. For example, 5,000 stored and
        // resume at 5,800 gives 800.
        if (loadStartTime != 0L) {
            loadStartTime = System.currentTimeMillis() - loadStartTime
        }
        // The load event is built only while no first frame has been measured.
        if (isRenderPending()) {
            reportLoadDot()
        }
    }

    fun setVideoInfo(afVideoInfo: AfVideoInfo, pageType: Int) {
        this.videoInfo = afVideoInfo
        this.pageType = pageType
    }

    fun setInitInfo(initType: InitType, position: Int) {
        this.initType = initType
        this.initIndex = position
    }

    fun setPlayDuration(from: String) {
        playStartedAt = System.currentTimeMillis()
        Logger2.log("ImageListDotManager", "setPlayDuration:$playStartedAt from$from position:$initIndex")
    }

    fun setPlayTotal(playTotal: Int) {
        this.playTotal = playTotal
        Logger2.log("ImageListDotManager", "playTotal:${this.playTotal} position:$initIndex")
    }

    fun addPlayComplete() {
        playComplete++
    }

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    // 页面上报点，只组装事件，不上报
    private fun reportLoadDot() {
        // getOrNull gives a null URL for an empty list instead of throwing.
        val url: String? = videoInfo?.imageUrlList?.getOrNull(0)?.play?.url
        Domain2IP.getINetAddress(url, object : Domain2IP.IpCallback {
            override fun onResult(ipResult: String?) {
                val event: Event1Min? = appProvider?.getPageEvent(100055, pageType)
                event?.video_id = videoInfo?.vid ?: ""
                event?.item_id = ipResult ?: ""
                event?.item_type = videoInfo?.videoFrom ?: ""
                // The elapsed load time worked out in onResume.
                event?.delay_time = loadStartTime
                event?.cdn_host = appProvider?.buildUrl(videoInfo?.url ?: "")
                AdEventReporter.reportAdEvent(event, videoInfo)
                event?.ua = "0"
                event?.alg = videoInfo?.recommendAlgorithm
                event?.rec_id = videoInfo?.recommendId
                event?.scene = videoInfo?.scene
                event?.extra_1 = videoInfo?.recommendAlgorithm
                event?.extra_2 = videoInfo?.recommendId
                event?.music_id = videoInfo?.music_detail?.music_id ?: ""
                event?.duet_id = "request_video"
                event?.extra = getNearbyDistance(videoInfo)
                event?.music_id = getVideoType(videoInfo)
                when (initType) {
                    InitType.OTHER -> event?.previd = "0"
                    InitType.LAST -> event?.previd = "1"
                    InitType.NEXT -> event?.previd = "2"
                    InitType.REFRESH -> event?.previd = "3"
                    InitType.LOSS -> event?.previd = "5"
                    else -> event?.previd = "0"
                }
                event?.curvid = if (curVid != null) curVid else UUID.randomUUID().toString()
            }
        })
    }

    /**
     * Gives a distance only for items whose videoFrom is "8" and that have nearbyInfo. A missing,
     * empty or "0" distance becomes "-1".
     */
    private fun getNearbyDistance(videoInfo: AfVideoInfo?): String {
        return if (TextUtils.equals(videoInfo?.videoFrom, "8")
            && videoInfo?.nearbyInfo != null
        ) {
            val distance = videoInfo.nearbyInfo.distance
            if (!distance.isNullOrEmpty() && !TextUtils.equals(distance, "0")) {
                distance
            } else {
                "-1"
            }
        } else "-1"
    }

    /**
     * Any videoType other than 1, null included, becomes "0".
     */
    private fun getVideoType(videoInfo: AfVideoInfo?): String {
        return when(videoInfo?.videoType) {
            0 -> "0"
            1 -> "1"
            else -> "0"
        }
    }

    /**
     * Clears only the per-play fields. videoInfo, curVid, initType, initIndex, playTotal, paused,
     * pageDuration, googleId, loadStartTime and pageType keep their values.
     */
    private fun reset(isInit: Boolean) {
        initTime = 0
        prepareTime = 0
        bufferCount = 0
        playStartedAt = 0
        itemId = 0
        hasStarted = false
        pausedDuration = 0
        pauseTime = 0
        playComplete = 0
        sourceType = 0
        renderDelay = 0
        // Clears the map rather than dropping it, and does nothing if it was never created.
        renderedUrls?.clear()
        renderFrameReported = false
    }

    private fun ensureRenderedUrls() {
        renderedUrls = renderedUrls ?: hashMapOf()
    }

    /**
     * A measured delay of exactly 0 ms would also read as pending.
     */
    private fun isRenderPending() = renderDelay == 0L

    private fun getCounter(): Int {
        // 已播放时长占 playTotal*5秒 的百分比
        var counter = 0
        // Returns 0 if playTotal is zero, which avoids dividing by zero, or if play never started.
        if (playTotal != 0 && playStartedAt != 0L) {
            try {
                // For example, playTotal 2 makes the base 10,000 ms. An elapsed time of 7,345
                // divides to 0.73, truncated, which gives 73. The result can go above 100 when
                // play runs longer than the base.
                val temp = BigDecimal(System.currentTimeMillis()).subtract(BigDecimal(playStartedAt))
                    .divide(BigDecimal(playTotal).multiply(BigDecimal("5000")), 2, BigDecimal.ROUND_DOWN) //播放时长不用算上暂停时间
                    .setScale(2, BigDecimal.ROUND_DOWN).multiply(BigDecimal("100"))
                    .setScale(0, BigDecimal.ROUND_DOWN)
                Logger2.log("ImageListDotManager", "getCounter:$temp  position $initIndex")
                // The scale is already 0, so toInt loses no fraction.
                counter = temp.toInt()
            } catch (e: Exception) {
                // Any exception leaves counter at 0.
                counter = 0
            }
        }
        return counter

    }
}
