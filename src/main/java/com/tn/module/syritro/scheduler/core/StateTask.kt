/*
 * Holds the state the scheduler tasks share: the player from the latest callback, a PlayerState
 * for that callback, the current page item, and type checks on that item. Each state callback
 * calls super first and then stores mp and the new state. Subclass overrides that call super first
 * therefore already see the updated mediaPlayer and playerState.
 */
package com.tn.module.syritro.scheduler.core

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.snail.sdk.player.core.TnPlayerErrorCode
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.scheduler.common.PlayerState
import com.tn.module.main.api.IAppProvider
import ad.model.FeedItem
import app.listener3.FragmentActionListener
import logging.Logger2
import media.player.Player3
import player2.PlayerListener

/**
 * Keeps the latest player, its state and the selected page item for subclasses. Callbacks that
 * carry no state only forward to super. The player reports under PlayerListener's names as
 * BaseScheduler reads them: onStop the first rendered frame, onCompletion a pause, onPause2 the
 * end, onStart and onRelease the start and end of buffering, onResume2 playing.
 */
open class StateTask constructor(val activity: AppCompatActivity) : PlayerListener,
    FragmentActionListener {
    /**
     * 共享给子类：
     * mediaPlayer 、 playerState 、 multiItem信息
     */
    protected var mediaPlayer: Player3? = null

    /**
     * Resolved through ARouter on first access, not at construction.
     */
    protected val appProvider : IAppProvider by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    /**
     * Stays INIT until a player callback or initTask assigns it.
     */
    protected var playerState: PlayerState = PlayerState.INIT

    /**
     * Set on every page change, possibly to null. Every current* and is* check reads it, so they
     * all follow the latest selected page.
     */
    protected var multiItem: FeedItem? = null

    //页面切换时记录当前item
    override fun onFragmentAction(fragment: Fragment, position: Int, multiItem: FeedItem?) {
        this.multiItem = multiItem
        Logger2.d(
            TAG,
            "onVideoPageSelected: position=$position , multiItem=$multiItem"
        )
    }

    //获取当前播放的Hisavana广告Id
    fun currentTornetraId(): String? {
        // Null when the item is not a Tornetra ad or its ad id is null.
        return (multiItem as? FeedItem.TornetraItem)?.adDataInfo?.adId
    }

    //获取当前播放的VideoItemId
    fun currentVid(): String? {
        // Null when the item is not a VideoItem or has no vid; callers then count nothing.
        return (multiItem as? FeedItem.VideoItem)?.videoItem?.vid
    }

    //当前item是否为Hisavana广告
    fun isTornetraItem(): Boolean {
        // False for a null item as well.
        return multiItem is FeedItem.TornetraItem
    }

    fun isConfigEnabled(): Boolean {
        // Evaluated anew on every call, so a config change takes effect at the next check. execute
        // waits on it while it is false.
        return  SyriTroConfigManager.shouldShowEntry()
    }

    fun isVideoItem(): Boolean {
        return multiItem is FeedItem.VideoItem
    }


    override fun onSpeedChanged(mp: Player3, speed: Float) {
        super.onSpeedChanged(mp, speed)
    }

    override fun onError(
        mp: Player3,
        code: TnPlayerErrorCode,
        msg: String
    ) {
        super.onError(mp, code, msg)
        // The error code and message are only passed to super; here the failing player and the
        // Error state are recorded.
        mediaPlayer = mp
        playerState = PlayerState.Error
        Logger2.d(
            TAG,
            "onError: mediaPlayer=$mediaPlayer , playerState=$playerState"
        )
    }

    override fun onInfo(mp: Player3, what: Int, extra: Int) {
        super.onInfo(mp, what, extra)
    }

    override fun onStatusChanged(
        mp: Player3,
        status: Int,
        bufferingInfo: String?
    ) {
        super.onStatusChanged(mp, status, bufferingInfo)
    }

    override fun onPause2(mp: Player3) {
        super.onPause2(mp)
        mediaPlayer = mp
        playerState = PlayerState.Completion
        Logger2.d(
            TAG,
            "onCompletion: mediaPlayer=$mediaPlayer , playerState=$playerState"
        )
    }

    override fun onSeekComplete(mp: Player3) {
        super.onSeekComplete(mp)
    }

    override fun onCompletion(mp: Player3) {
        super.onCompletion(mp)
        mediaPlayer = mp
        playerState = PlayerState.Pause
        Logger2.d(
            TAG,
            "onPlayerPause: mediaPlayer=$mediaPlayer , playerState=$playerState"
        )
    }


    override fun onResume2(mp: Player3) {
        super.onResume2(mp)
        mediaPlayer = mp
        playerState = PlayerState.Start
        Logger2.d(
            TAG,
            "onPlayerStart: mediaPlayer=$mediaPlayer , playerState=$playerState"
        )
    }


    override fun onStart(mp: Player3) {
        super.onStart(mp)
        mediaPlayer = mp
        playerState = PlayerState.BufferingStart
        Logger2.d(
            TAG,
            "onBufferingStart: mediaPlayer=$mediaPlayer , playerState=$playerState"
        )
    }

    override fun onStop(mp: Player3) {
        super.onStop(mp)
        mediaPlayer = mp
        // AbsTimerTaskSync.onStop reads the played-time entry right after this assignment to
        // choose between counting and burning down.
        playerState = PlayerState.RenderedFirstFrame
        Logger2.d(
            TAG,
            "onRenderedFirstFrame: mediaPlayer=$mediaPlayer , playerState=$playerState"
        )
    }

    override fun onRelease(mp: Player3) {
        super.onRelease(mp)
        mediaPlayer = mp
        playerState = PlayerState.BufferingEnd
        Logger2.d(
            TAG,
            "onBufferingEnd: mediaPlayer=$mediaPlayer , playerState=$playerState"
        )
    }

    companion object {
        private const val TAG = "StateTask"
    }
}
