/*
 * Builds analytics events for video playback and sends them through an app provider looked up with
 * ARouter. When an item's playback ends, reportPlayerFinish reads the MediaDotBean event timeline
 * and derives first-frame delay, pause and buffer totals, play percentage and completion count. It
 * fills page event 100051 and then resets the original bean. If the player initialized but never
 * rendered a frame and the call is not forced, it instead resolves the video host to an IP and
 * reports page event 100055 from that callback. The init type stored by setInitType is shared
 * state read only in that callback, and separate methods report playback errors and page duration.
 */
package com.tn.module.video.dot

import logging.Logger2
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.snail.sdk.player.core.bean.MediaDotEventName
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.cons.InitType
import com.tn.module.video.util.Domain2IP
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import media.dot.MediaDotBean
import media.dot.MediaDotEvent
import java.util.UUID

object VideoDotReport {
    private val tag: String = "VideoDotReport"
    /**
     * Resolved from ARouter on first use; if it yields null, each report method builds no event
     * and sends nothing through the provider.
     */
    private val appProviderLazy: Lazy<IAppProvider?> = lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }
    private val appProvider: IAppProvider? get() = appProviderLazy.value
    var reportTime = 0L
    /**
     * Read only when the no-first-frame callback runs, so the value current at that moment is
     * reported, not the value at call time.
     */
    private var initType = InitType.OTHER

    fun setInitType(initType: InitType) {
        this.initType = initType
    }

    fun reportPlayerFinish(
        videoInfo: AfVideoInfo?,
        dotBean: MediaDotBean?,
        originDotBean: MediaDotBean,
        pageId: Int,
        byForce: Boolean
    ) {
        if (dotBean == null) {
            Logger2.warn(tag, "addPlayerFinishDot dotBean is null")
            return
        }
        Logger2.info(tag, "addPlayerFinishDot:$dotBean")
        // A bean whose player never initialized produces no report and is not reset here.
        if (!dotBean.playerInit) {
            Logger2.info(tag, "快速滑动，播放器既没有初始化，也没有首帧")
            return
        }
        //证明有播放器初始化，但是没首帧
        if (!dotBean.firstRendered && !byForce) {
            // Not forced and no first frame: the load-failure path reports instead, and that path
            // does its own reset after the IP lookup.
            resolveIpThenReport(dotBean, originDotBean, videoInfo, pageId)
            return
        }
        val targetTimeList = VideoDotHelper.buildTargetTimeList(
            dotBean,
            startEvent = VideoDotEvents.playerInitEvent,
            endEventList = VideoDotEvents.renderFirstFrameEvents,
        )
        //首帧时长
        var renderFirstTimeDelay = 0L
        // Exactly one start and one end time give the first-frame delay; any other non-empty count
        // is logged and the delay stays 0.
        if (targetTimeList.size == 2) {
            renderFirstTimeDelay = targetTimeList[1].time - targetTimeList[0].time
            if (renderFirstTimeDelay <= 0) {
                Logger2.info(tag, "delayTime is than small and set value")
                // A zero or negative gap is replaced by a random whole value from 5 to 14, since
                // the double lies in [5, 15) before truncation.
                renderFirstTimeDelay = (Math.random() * 10 + 5).toLong()
            }
        } else if (targetTimeList.isNotEmpty()) {
            Logger2.warn(tag, "renderTimeList size !=2, renderTimeList:$targetTimeList ")
        }
        //暂停时长
        val pauseTimeList = VideoDotHelper.buildTargetTimeList(
            dotBean,
            startEvent = VideoDotEvents.playerPauseEvent,
            endEventList = VideoDotEvents.playerStartEvents,
        )
        val pauseTimeDuration = VideoDotHelper.calcDuration(pauseTimeList)
        // Integer division counts complete start/end pairs, so a list of 5 entries gives 2 pauses;
        // buffer count below works the same way.
        val pauseCount = pauseTimeList.size / 2

        //卡顿时长
        val bufferTimeList = VideoDotHelper.buildTargetTimeList(
            dotBean,
            startEvent = VideoDotEvents.bufferStartEvent,
            endEventList = VideoDotEvents.bufferEndEvents,
        )
        val bufferTimeDuration = VideoDotHelper.calcDuration(bufferTimeList)
        val bufferCount = bufferTimeList.size / 2

        //播放时长
        val playTimeDuration = dotBean.playDuration
        if (playTimeDuration <= 0) {
            Logger2.warn(
                tag,
                "playDuration is $playTimeDuration,vid=${videoInfo?.vid},url=${videoInfo?.getUrl()}"
            )
            // A non-positive play duration ends the report without sending, but the original bean
            // is still reset with the same force flag.
            originDotBean.reset(byForce)
            return
        }
        //播放百分比
        val videoDuration = videoInfo?.duration ?: 1
        val playPercent = playTimeDuration.toFloat() / videoDuration * 100
        //播放完成次数
        val completionList = ArrayList<MediaDotEvent>()
        dotBean.eventList.forEach { event ->
            if (event.name == MediaDotEventName.ON_COMPLETION) {
                completionList.add(event)
            }
        }
        val playCompleteCount = completionList.size
        // 观看时长、播放启动时间、暂停时长、暂停次数、卡顿时长、卡顿次数
        val event = appProvider?.getPageEvent(100051, pageId)
        event?.delay_time = renderFirstTimeDelay
        event?.video_id = videoInfo?.vid
        event?.item_type = videoInfo?.videoFrom
        // The pause count travels in item_id and the pause duration in data, both as strings.
        event?.item_id = "$pauseCount"
        event?.buffer_time = bufferTimeDuration
        event?.buffer_count = bufferCount
        event?.counter = playPercent.toLong()
        event?.play_complete = playCompleteCount
        event?.play_duration = playTimeDuration
        event?.data = "$pauseTimeDuration"
        videoInfo?.getUrl()?.let { url ->
            event?.cdn_host = appProvider?.buildUrl(url)
        }
        if (videoInfo?.adStreamInfo != null) {
            event?.user_status = "Ads"
            event?.activity_id = videoInfo.adStreamInfo?.getBidId() ?: ""
        } else {
            event?.user_status = "normal"
        }
        event?.ua = if (PlayerConfig.muted == true) "0" else "1"
        event?.alg = videoInfo?.recommendAlgorithm
        event?.rec_id = videoInfo?.recommendId
        event?.scene = videoInfo?.scene
        event?.extra_1 = videoInfo?.recommendAlgorithm
        event?.extra_2 = videoInfo?.recommendId
        event?.music_id = "0"
        if (videoInfo != null && videoInfo.isPreVideo) {
            event?.duet_id = "cache_video"
        } else {
            event?.duet_id = "request_video"
        }
        event?.curvid = UUID.randomUUID().toString()
        event?.page_duration = 0
        // The second-to-last recorded event decides whether the viewer left during buffering; with
        // 2 or fewer events previd is left unset.
        if (dotBean.eventList.size > 2) {
            val eventName = dotBean.eventList[dotBean.eventList.size - 2].name
            val isBuffering = eventName == MediaDotEventName.ON_BUFFER_START
            event?.previd = if (isBuffering) "1" else "0"
            Logger2.info(tag, "划走卡顿 isBuffering:$isBuffering")
        }

        // getDistanceText never returns empty, so extra always gets either a distance or -1.
        val extraJson = getDistanceText(videoInfo)
        if (!TextUtils.isEmpty(extraJson)) {
            event?.extra = extraJson
        }

        event?.let {
            appProvider?.reportEvent(it, true)
        }
        // Reset and the follow-up calls run even when no event was built, in which case
        // reportViews receives null.
        originDotBean.reset(byForce)
        VideoExtBusiness.handlePlayState(pageId)
        VideoExtBusiness.reportViews(event)
    }

    private fun getDistanceText(videoInfo: AfVideoInfo?): String {
        val nearbyInfo = videoInfo?.nearbyInfo
        // Only items with videoFrom "8" carry a distance; an empty or "0" distance also falls back
        // to -1.
        if (TextUtils.equals(videoInfo?.videoFrom, "8")) {
            //附近页面的，获取距离
            nearbyInfo?.let {
                val distance = it.distance
                if (!TextUtils.isEmpty(distance) && !TextUtils.equals(distance, "0")) {
                    return distance ?: "-1"
                }
            }
        }
        return "-1"
    }

    private fun isH265(videoInfo: AfVideoInfo?): Boolean {
        val url = videoInfo?.getUrl()
        // The codec is inferred only from the substring h265 appearing in the URL.
        return url != null && url.contains("h265")
    }

    private fun resolveIpThenReport(
        dotBean: MediaDotBean,
        originDotBean: MediaDotBean,
        videoInfo: AfVideoInfo?,
        pageId: Int
    ) {
        // The init event's timestamp is the baseline; if none exists, nothing is reported and the
        // bean is not reset.
        val currentEvent = dotBean.eventList.find { event ->
            event.name == MediaDotEventName.ON_PLAYER_INIT
        }
        if (currentEvent != null) {
            Domain2IP.getINetAddress(videoInfo?.getUrl(), object : Domain2IP.IpCallback {
                override fun onResult(ip: String?) {
                    val event = appProvider?.getPageEvent(100055, pageId)
                    event?.video_id = videoInfo?.vid ?: ""
                    event?.item_id = ip ?: ""
                    event?.item_type = videoInfo?.videoFrom ?: ""
                    // Measured when the callback runs, so the delay includes the host lookup: init
                    // at 1000 and callback at 4500 gives 3500.
                    val delayTime = System.currentTimeMillis() - currentEvent.time
                    event?.delay_time = delayTime //首帧前加载时长
                    event?.cdn_host = appProvider?.buildUrl(videoInfo?.getUrl() ?: "")
                    if (videoInfo?.adStreamInfo != null) {
                        event?.user_status = "Ads"
                        event?.activity_id = videoInfo.adStreamInfo?.getBidId() ?: ""
                    } else {
                        event?.user_status = "normal"
                    }
                    event?.ua = if (PlayerConfig.muted == true) "0" else "1"
                    event?.alg = videoInfo?.recommendAlgorithm
                    event?.rec_id = videoInfo?.recommendId
                    event?.scene = videoInfo?.scene
                    event?.extra_1 = videoInfo?.recommendAlgorithm
                    event?.extra_2 = videoInfo?.recommendId
                    event?.music_id = "0"
                    // An empty IP result is labelled local_video before the cache/request split
                    // applies.
                    if (TextUtils.isEmpty(ip)) {
                        event?.duet_id = "local_video"
                    } else {
                        if (videoInfo != null && videoInfo.isPreVideo) {
                            event?.duet_id = "cache_video"
                        } else {
                            event?.duet_id = "request_video"
                        }
                    }

                    val extraJson = getDistanceText(videoInfo)
                    if (!TextUtils.isEmpty(extraJson)) {
                        event?.extra = extraJson
                    }

                    // 0:其他,1:上个视频,2:下个视频,3:刷新,5:丢失队列
                    event?.previd = when (initType) {
                        // COVER has no case of its own and falls to else, reporting 0 like OTHER.
                        InitType.OTHER -> "0"
                        InitType.LAST -> "1"
                        InitType.NEXT -> "2"
                        InitType.REFRESH -> "3"
                        InitType.LOSS -> "5"
                        else -> "0"
                    }
                    event?.curvid = UUID.randomUUID().toString()
                    event?.let {
                        appProvider?.reportEvent(it, async = false)
                    }
                    // On this path the original bean is reset only here, after sending, and always
                    // with force false.
                    originDotBean.reset(false)
                }
            })
        } else {
            Logger2.warn(tag, "current player item is not init")
        }
    }

    fun reportError(errorCode: Int?, pageId: Int, videoInfo: AfVideoInfo?) {
        val event = appProvider?.getPageEvent(100000, pageId)
        event?.video_id = videoInfo?.vid ?: ""
        // item_id carries the codec guess and item_type the error code, empty when the code is
        // null.
        event?.item_id = if (isH265(videoInfo)) "h265" else "h264"
        event?.item_type = errorCode?.toString() ?: ""
        event?.let {
            appProvider?.reportEvent(it, async = true)
        }
    }

    fun reportPageDuration(
        pageDuration: Long,
        videoItemBean: AfVideoInfo,
        pageId: Int,
    ) {
        // Unlike the finish report, page_duration here carries the passed value and the send is
        // synchronous.
        val event = appProvider?.getPageEvent(100342, pageId)
        event?.video_id = videoItemBean.vid
        event?.alg = videoItemBean.recommendAlgorithm
        event?.rec_id = videoItemBean.recommendId
        event?.scene = videoItemBean.scene
        event?.ua = if (PlayerConfig.muted == true) "0" else "1"
        event?.page_duration = pageDuration
        event?.let {
            appProvider?.reportEvent(it, async = false)
        }
    }
}
