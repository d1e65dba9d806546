/*
 * Keeps a PopularTimeBar in step with an ExoPlayer Player. Player events call scheduleUpdate,
 * which runs updatePosition on playHandler. updatePosition reads the content position and posts it
 * to the time bar through a main-looper handler. It then re-posts itself after a short delay while
 * the player is neither idle nor ended. Listeners are attached in the constructor only when both
 * time bar and player are given, and release detaches them and clears queued work on both
 * handlers.
 */
package player

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ui.TimeBar
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.home.timebar.PopularTimeBar

/*
 * Wrapper for a [PopularTimeBar] and an associated player, to update the time bar as the player is
 * playing.
 */
class PopularTimeBarController(timeBar: PopularTimeBar?, player: Player?, playHandler: Handler?) : Player.EventListener, TimeBar.OnScrubListener {
    private var timeBar: PopularTimeBar? = timeBar
    private var player: Player? = player
    private var playHandler: Handler?= playHandler
    private var mainHandler : Handler? = null
    private var timeBarEnabled = true
    /**
     * Latches true once a real player duration reaches the time bar, so updateDuration sets it
     * only once; setVideoInfo never sets it.
     */
    private var durationKnown = false
    /**
     * Starts true so updates run before the first onIsPlayingChanged; while false, updatePosition
     * returns and the polling chain stops.
     */
    private var isPlaying = true
    /**
     * One shared instance, so onIsPlayingChanged can remove exactly the delayed reposts queued by
     * updatePosition.
     */
    private val updateRunnable = Runnable { updatePosition() }

    init {
        bindPlayer()
    }

    /**
     * Does nothing unless both time bar and player exist; in that case playHandler is non-null
     * afterwards and both scrub and player events arrive here.
     */
    private fun bindPlayer() {
        if (timeBar != null && player != null) {
            if (playHandler == null) {
                // Position updates run on playHandler. Without a given one, it is built from
                // player.getApplicationLooper().
                playHandler = Handler(player!!.applicationLooper)
            }
            timeBar?.addListener(this)
            player?.addListener(this)
            timeBar?.setMyEnabled(false)
        }
    }

    /**
     * Detaches listeners and drops queued work on both handlers so no pending update touches a
     * released player or view; each step tolerates an already-null field.
     */
    fun release() {
        if (timeBar != null) {
            timeBar?.removeListener(this)
            timeBar = null
        }
        if (player != null) {
            player!!.removeListener(this)
            player = null
        }

        if (mainHandler != null){
            mainHandler!!.removeCallbacksAndMessages(null)
            mainHandler = null
        }

        if (playHandler != null){
            playHandler!!.removeCallbacksAndMessages(null)
            playHandler = null
        }
    }

    /**
     * A null info is ignored; otherwise the bar is shown, enabled and given the info's duration,
     * leaving durationKnown unchanged.
     */
    fun setVideoInfo(videoInfo: AfVideoInfo?) {
        videoInfo?.let {
            setTimeBarEnabled(true)
            timeBar?.setDuration(it.duration)
        }
    }

    private fun setTimeBarEnabled(enabled: Boolean) {
        applyTimeBarEnabled(enabled)
    }

    /** Starts automatically updating the [PopularTimeBar].  */
    fun scheduleUpdate() {
        // With no playHandler, the update runs inline on the caller's thread.
        if (playHandler != null) {
            playHandler!!.post { updatePosition() }
        } else {
            updatePosition()
        }
    }

    // TimeBar.OnScrubListener implementation.
    override fun onScrubMove(timeBar: TimeBar, position: Long) {}

    override fun onScrubStop(timeBar: TimeBar, position: Long, fromUser: Boolean) {}

    override fun onScrubStart(timeBar: TimeBar, position: Long) {}


    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        scheduleUpdate()
    }

    /**
     * Starting playback also retries the duration. Stopping removes queued updateRunnable posts,
     * and the isPlaying flag makes any already-posted lambda return without rescheduling.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        this.isPlaying = isPlaying
        if (isPlaying) {
            updateDuration()
            scheduleUpdate()
        } else if (playHandler != null) {
            playHandler!!.removeCallbacks(updateRunnable)
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {
        scheduleUpdate()
    }

    override fun onPlaybackStateChanged(state: Int) {

    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        scheduleUpdate()
    }

    /** Updates the duration displayed on the timebar if it is not already known. */
    private fun updateDuration() {
        if (durationKnown) {
            return
        }
        // With no player the duration equals the sentinel tested below, so nothing is set and
        // durationKnown stays false for a later retry.
        val duration = if (player != null) player!!.duration else -9223372036854775807L
        if (this.timeBar != null && duration != -9223372036854775807L) {
            timeBar?.setDuration(duration)
            durationKnown = true
        }
    }

    /**
     * The else branch also runs when timeBar is null, where the safe calls do nothing; disabling
     * resets the position to 0 before hiding.
     */
    private fun applyTimeBarEnabled(enabled: Boolean) {
        timeBarEnabled = enabled
        if (!enabled && this.timeBar != null) {
            timeBar?.setPosition(0L)
            timeBar?.setVisibility(View.GONE)
            timeBar?.setEnabled(false)
        } else {
            this.timeBar?.setVisibility(View.VISIBLE)
            this.timeBar?.setEnabled(true)
        }
    }

    private fun updatePosition() {
        if (timeBar != null && timeBarEnabled && isPlaying) {
            var currentPosition = 0L
            val player = player
            if (player != null) {
                val mediaStart: Long = if (player.currentTimeline?.isEmpty == false) C.usToMs(0) else 0
                C.usToMs(0)
                currentPosition = mediaStart + player.contentPosition
                player.contentBufferedPosition
            }

            val cpos = currentPosition
            // The view update is handed to the main thread, carrying the position value captured
            // in cpos.
            postOnMainThread(Runnable {
                timeBar?.setPosition(cpos)
            })
            // Playback states: 1 = idle, 3 = ready, 4 = ended
            val state = if (player == null) 1 else player.playbackState
            if (state != 1 && state != 4) {
                var delayMs: Long = 100
                if (player != null && player.isPlaying && state == 3) {
                    val playbackSpeed = player.playbackParameters?.speed ?: 1.0f
                    if (playbackSpeed <= 0.1f) {
                        delayMs = 200
                    } else if (playbackSpeed <= 5f) {
                        // Example at speed 1: round(1/1)=1, so the period is 1000 ms; at position
                        // 2300 the delay is 1000-300=700, kept because it is not under 200. At
                        // speed 0.5 the period is 1000/2=500 ms, and the delay is then divided by
                        // the speed.
                        val mediaTimeUpdatePeriodMs =
                            1000 / Math.max(1L, Math.round(1 / playbackSpeed).toLong())
                        var mediaTimeDelayMs: Long = mediaTimeUpdatePeriodMs - (currentPosition % mediaTimeUpdatePeriodMs)
                        if (mediaTimeDelayMs < mediaTimeUpdatePeriodMs / 5) {
                            mediaTimeDelayMs += mediaTimeUpdatePeriodMs
                        }
                        delayMs = if (playbackSpeed == 1f) mediaTimeDelayMs else (mediaTimeDelayMs / playbackSpeed).toLong()
                    }
                }
                // The delay is capped at 50 ms, so the 200 ms or speed-aligned values apply only
                // when below 50; for example 700 becomes 50.
                playHandler?.postDelayed(updateRunnable, Math.min(delayMs, 50L))
            }
        }
    }

    private fun postOnMainThread(runnable: Runnable?) {
        if (runnable == null) {
            return
        }

        if (mainHandler == null){
            mainHandler = Handler(Looper.getMainLooper())
        }

        if (mainHandler != null){
            mainHandler!!.post(runnable)
        }
    }
}
