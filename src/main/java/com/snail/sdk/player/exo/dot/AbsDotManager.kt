/*
 * Turns ExoPlayer listener callbacks into funnel-tracking hooks for subclasses, all sharing one
 * lazily created MediaDotBean through dotBean. Its firstRendered flag splits the flow: the first
 * report of playing counts as the first frame, and only after that do playing changes map to start
 * and pause, and buffering and ready states to buffer start and end. Errors go straight to
 * onPlayError, and an automatic transition counts as completion.
 */
package com.snail.sdk.player.exo.dot

import logging.Logger2
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import media.dot.MediaDotBean

/**
 *
 * Description:播放器漏斗转化数据埋点
 *
 */
abstract class AbsDotManager : Player.Listener {
    private val tag = AbsDotManager::class.java.simpleName

    /**
     * 埋点数据
     */
    val dotBean: MediaDotBean by lazy {
        MediaDotBean()
    }


    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Logger2.info(tag, "$this onIsPlayingChanged isPlaying=$isPlaying,isFirstRendered=${dotBean.firstRendered}")
        // While firstRendered is false, a not-playing report is only logged, so a paused first
        // frame produces no event; the flag is set before onRenderFirstFrame runs and is never
        // cleared here.
        if (!dotBean.firstRendered) {

            if (isPlaying) {
                dotBean.firstRendered = true
                //首帧渲染
                onRenderFirstFrame()
            } else {
                //排除首帧渲染时播放器处于暂停状态的播放
                Logger2.warn(tag, "onIsPlayingChanged isPlaying=false,首帧渲染时，处于暂停状态")
            }
        } else {
            //这是首帧渲染后的回调,代表真正播放或暂停
            if (isPlaying) {
                onPlayerStart()
            } else {
                onPlayerPause()
            }
        }
    }

    /**
     * 播放器开始播放，接着上一次PlayerPause后回调
     */
    abstract fun onPlayerStart()

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        Logger2.info(tag, "$this onPlaybackStateChanged playbackState=$playbackState")
        when (playbackState) {
            //缓冲中，意味着播放器还准备没有准备好
            Player.STATE_BUFFERING -> {
                // Buffering before the first render is ignored, so initial loading is not counted
                // as a buffer stall.
                if (dotBean.firstRendered) {
                    onBufferStart()
                }
            }

            //表示播放器已经准备好
            Player.STATE_READY -> {
                if (dotBean.firstRendered) {
                    onBufferEnd()
                }
            }
        }

    }

    override fun onPlayerError(error: ExoPlaybackException) {
        onPlayError(error)
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {

        when (reason) {
            // Only automatic transitions count; seeks and other discontinuity reasons produce
            // nothing.
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                onCompletion()
            }
        }
    }

    /**
     * 首帧渲染
     */
    abstract fun onRenderFirstFrame()

    /**
     * 缓冲结束
     */
    abstract fun onBufferEnd()

    /**
     * 缓存开始
     */
    abstract fun onBufferStart()

    /**
     * 播放完成
     */
    abstract fun onCompletion()

    /**
     * 播放错误
     */
    abstract fun onPlayError(error: ExoPlaybackException)

    /**
     * 播放器暂停
     */
    abstract fun onPlayerPause()
}
