/*
 * Records player lifecycle events for funnel tracking by appending MediaDotEvent entries to
 * dotBean's event list, and adds played time to its playDuration. onPlayerInit must run first: it
 * sets playerInit once and records the init event. Until then every other hook drops its event
 * with a warning. Buffer-start and pause events are kept only when the list's first entry is an
 * init or start event.
 */
package com.snail.sdk.player.exo.dot

import logging.Logger2
import com.google.android.exoplayer2.ExoPlaybackException
import com.snail.sdk.player.core.bean.MediaDotEventName
import media.dot.MediaDotEvent

class MediaDotManager : AbsDotManager() {
    private val logTag = MediaDotManager::class.java.simpleName


    /**
     * 判断当前事件列表的首个事件是否为 Start or Init
     */
    private fun hasStartOrInitEvent(): Boolean {
        // Only index 0 is examined, not the latest event; an empty list or a first entry of any
        // other kind, such as a first-frame event, gives false. Any exception while reading the
        // list is printed and also yields false.
        var isHasStartOrInit = false
        try {
            if (dotBean.eventList.size == 0) {
                return isHasStartOrInit
            }
            if (dotBean.eventList[0]?.name == MediaDotEventName.ON_PLAYER_INIT) {
                isHasStartOrInit = true;
                return isHasStartOrInit
            }
            if (dotBean.eventList[0]?.name == MediaDotEventName.ON_PLAYER_START) {
                isHasStartOrInit = true;
                return isHasStartOrInit
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isHasStartOrInit
    }


    override fun onPlayerStart() {
        //初始化未完成
        if (!dotBean.playerInit) {
            // Every hook returns early like this until onPlayerInit has run, so events before init
            // are logged and lost.
            Logger2.warn(logTag, "$this onPlayerStart but not init should return")
            return
        }
        dotBean.eventList.add(MediaDotEvent(MediaDotEventName.ON_PLAYER_START))
        Logger2.info(logTag, "$this onPlayerStart--------> dotBean=$dotBean")
    }


    /**
     * 首帧渲染
     */
    override fun onRenderFirstFrame() {
        Logger2.info(logTag, "$this onRenderFirstFrame-------->")
        if (!dotBean.playerInit) {
            Logger2.warn(logTag, "$this onRenderFirstFrame but not init should return")
            return
        }
        dotBean.eventList.add(MediaDotEvent(MediaDotEventName.ON_RENDER_FIRST_FRAME))

    }

    /**
     * 初始化时回调 只能被调用一次
     */
    fun onPlayerInit() {
        // A second call returns here, so this method adds at most one init event; playerInit is
        // set before the event is added.
        if (dotBean.playerInit) {
            return
        }
        Logger2.info(logTag, "$this onPlayerInit")
        dotBean.playerInit = true
        dotBean.eventList.add(MediaDotEvent(MediaDotEventName.ON_PLAYER_INIT))
    }

    /**
     * 缓冲结束
     */
    override fun onBufferEnd() {
        //初始化未完成
        if (!dotBean.playerInit) {
            Logger2.warn(logTag, "$this onBufferEnd but not init should return")
            return
        }
        Logger2.info(logTag, "$this onBufferEnd--------> dotBean=$dotBean")
        dotBean.eventList.add(MediaDotEvent(MediaDotEventName.ON_BUFFER_END))
    }

    /**
     * 缓冲开始
     */
    override fun onBufferStart() {
        //初始化未完成
        if (!dotBean.playerInit) {
            Logger2.warn(logTag, "$this onBufferStart but not init should return")
            return
        }
        // Beyond init, the list's first entry must be an init or start event, otherwise the buffer
        // start is dropped.
        if (!hasStartOrInitEvent()) {
            Logger2.warn(logTag, "$this onBufferStart but not player start or init return")
            return
        }
        dotBean.eventList.add(MediaDotEvent(MediaDotEventName.ON_BUFFER_START))
        Logger2.info(logTag, "$this onBufferStart--------> dotBean=$dotBean")
    }

    /**
     * 播放完成
     */
    override fun onCompletion() {
        //初始化未完成
        if (!dotBean.playerInit) {
            Logger2.warn(logTag, "$this onCompletion but not init should return")
            return
        }
        dotBean.eventList.add(MediaDotEvent(MediaDotEventName.ON_COMPLETION))
    }

    /**
     * 播放错误
     */
    override fun onPlayError(error: ExoPlaybackException) {

        //初始化未完成
        if (!dotBean.playerInit) {
            Logger2.warn(logTag, "$this onPlayError but not init should return")
            return
        }
        // Only the event name is kept; the ExoPlaybackException itself is not stored.
        dotBean.eventList.add(MediaDotEvent(MediaDotEventName.ON_PLAY_ERROR))
    }


    /**
     * 播放暂停
     */
    override fun onPlayerPause() {
        //初始化未完成
        if (!dotBean.playerInit) {
            Logger2.warn(logTag, "$this onPlayerPause but not init should return")
            return
        }
        // Same first-entry check as onBufferStart; onBufferEnd has no such check.
        if (!hasStartOrInitEvent()) {
            Logger2.warn(logTag, "$this onPlayerPause but not player start or init return")
            return
        }
        dotBean.eventList.add(MediaDotEvent(MediaDotEventName.ON_PLAYER_PAUSE))
        Logger2.info(logTag, "$this onPlayerPause--------> dotBean=$dotBean")

    }


    /**
     * Adds duration to the running total with no playerInit check; for example, calls with 500 and
     * then 300 raise playDuration by 800.
     */
    fun accumulateTime(duration: Long) {
        dotBean.playDuration += duration
    }
}
