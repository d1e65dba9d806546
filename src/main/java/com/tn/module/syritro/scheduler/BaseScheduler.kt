/*
 * Keeps the latest player instance, a player state and the last feed item reported by a fragment,
 * so subclasses can hand them to the tasks they run. Each player callback first runs the
 * listener's default handling, then stores the reporting player and overwrites the state. Fragment
 * actions only store the feed item.
 */
package com.tn.module.syritro.scheduler

import ad.model.FeedItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.listener3.FragmentActionListener
import com.snail.sdk.player.core.TnPlayerErrorCode
import com.tn.module.syritro.scheduler.common.PlayerState
import media.player.Player3
import player2.PlayerListener

open class BaseScheduler(val activity: AppCompatActivity) : PlayerListener, FragmentActionListener {
    /**
     * Starts at INIT and can be written only inside this class, through the callbacks below.
     */
    protected var state: PlayerState = PlayerState.INIT
        private set
    /**
     * Holds the feed item from the most recent onFragmentAction, null included; the fragment and
     * actionType are ignored.
     */
    protected  var resultCallback: FeedItem? = null
        private set
    protected var mediaPlayer: Player3? = null
        private set

    override fun onCompletion(mp: Player3) {
        super.onCompletion(mp)
        mediaPlayer = mp
        state = PlayerState.Pause
    }

    override fun onStop(mp: Player3) {
        super.onStop(mp)
        mediaPlayer = mp
        state = PlayerState.RenderedFirstFrame
    }

    override fun onError(mp: Player3, code: TnPlayerErrorCode, msg: String) {
        super.onError(mp, code, msg)
        mediaPlayer = mp
        state = PlayerState.Error
    }

    override fun onPause2(mp: Player3) {
        super.onPause2(mp)
        mediaPlayer = mp
        state = PlayerState.Completion
    }

    override fun onRelease(mp: Player3) {
        super.onRelease(mp)
        mediaPlayer = mp
        state = PlayerState.BufferingEnd
    }

    override fun onStart(mp: Player3) {
        super.onStart(mp)
        mediaPlayer = mp
        state = PlayerState.BufferingStart
    }

    override fun onResume2(mp: Player3) {
        super.onResume2(mp)
        mediaPlayer = mp
        state = PlayerState.Start
    }

    override fun onFragmentAction(fragment: Fragment, actionType: Int, feedItem: FeedItem?) {
        resultCallback = feedItem
    }

    companion object
}
