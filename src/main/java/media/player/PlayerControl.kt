package media.player

import android.view.Surface
import events.PlayerEventFilter

/**
 * The interface for controlling the playback of the player.
 */
interface PlayerControl {

    /**
     * to add listener
     */
    fun setPlayerListener(playerEventFilter: PlayerEventFilter?)

    /**
     * prepare to play
     */
    fun prepare()

    /**
     * the player is playing
     */
    val isPlaying: Boolean
    /**
     * Exposed beside isPlaying; the shown code gives it no meaning of its own.
     */
    val isReady: Boolean

    /**
     * set volume
     */
    fun setVolume(left: Float, right: Float)

    /**
     * Both flags default to false, so pause() with no arguments passes false for each of them.
     */
    fun pause(mergeAudio: Boolean = false, resumeAudio: Boolean = false)

    /**
     * start to play
     */
    fun start()

    /**
     * release player resources
     */
    fun release()

    /**
     * seek to the specified position
     */
    fun seekTo(position: Long)

    /**
     * attach video rendering view
     */
    fun setSurface(surface: Surface?)

}
