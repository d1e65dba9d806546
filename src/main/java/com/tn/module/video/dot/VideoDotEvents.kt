/*
 * Names the player SDK's dot events as one start event paired with a list of end events, the shape
 * VideoDotHelper.buildTargetTimeList takes to measure a phase such as buffering.
 */
package com.tn.module.video.dot

import com.snail.sdk.player.core.bean.MediaDotEventName
import com.snail.sdk.player.core.bean.MediaDotEventName.ON_BUFFER_END
import com.snail.sdk.player.core.bean.MediaDotEventName.ON_BUFFER_START
import com.snail.sdk.player.core.bean.MediaDotEventName.ON_PLAYER_FINISH
import com.snail.sdk.player.core.bean.MediaDotEventName.ON_PLAYER_INIT
import com.snail.sdk.player.core.bean.MediaDotEventName.ON_PLAYER_PAUSE
import com.snail.sdk.player.core.bean.MediaDotEventName.ON_PLAYER_START
import com.snail.sdk.player.core.bean.MediaDotEventName.ON_PLAY_ERROR
import com.snail.sdk.player.core.bean.MediaDotEventName.ON_RENDER_FIRST_FRAME

object VideoDotEvents {
    //定义播放器初始化耗时事件
    val playerInitEvent: MediaDotEventName = ON_PLAYER_INIT

    //定义播放器缓冲开始事件，缓冲结束事件 = 缓冲结束、或者播放错误、或者播放完成
    //缓冲耗时其实就是 bufferStartEvent和 bufferEndEvents之间的时间花销


    val bufferStartEvent: MediaDotEventName = ON_BUFFER_START
    /**
     * Listing error and finish here means a buffering span cut short by a failure or by the end of
     * playback still closes into a start/end pair.
     */
    val bufferEndEvents: List<MediaDotEventName> = arrayListOf(
        ON_BUFFER_END,
        ON_PLAY_ERROR,
        ON_PLAYER_FINISH
    )
    //定义播放器首帧渲染事件

    val renderFirstFrameEvents: List<MediaDotEventName> = arrayListOf(ON_RENDER_FIRST_FRAME)
    private val renderFirstFrameEvent: MediaDotEventName = ON_RENDER_FIRST_FRAME

    val playerPauseEvent: MediaDotEventName = ON_PLAYER_PAUSE


    //定义播放开始 和播放状态事件

    private val playerStartEvent: MediaDotEventName = ON_PLAYER_START

    /**
     * Unlike the buffer lists, this one holds its own start event ON_PLAYER_START alongside the
     * terminal error and finish events.
     */
    val playerStartEvents: List<MediaDotEventName> = arrayListOf(
        ON_PLAYER_START,
        ON_PLAY_ERROR, ON_PLAYER_FINISH
    )

    private val playerFinishEvents: List<MediaDotEventName> = arrayListOf(ON_PLAYER_FINISH)
    private val playerFinishEventList: List<MediaDotEventName> = arrayListOf(ON_PLAYER_FINISH)

}
