/*
 * Player event callbacks, each with an empty default body, so implementers override only the
 * events they need. Every callback receives the Player3 that raised it. Covers prepare, start,
 * pause, resume, stop, release and completion, errors with a TnPlayerErrorCode, buffering,
 * seeking, video size, speed and first-frame events.
 */
package player2

import com.snail.sdk.player.core.TnPlayerErrorCode
import media.player.Player3

interface PlayerListener {
    fun onError(mp: Player3, code: TnPlayerErrorCode, msg: String) {}
    fun onStart(mp: Player3) {}
    fun onPrepared(mp: Player3) {}
    fun onPause2(mp: Player3) {}
    fun onResume2(mp: Player3) {}
    /**
     * Reports a status code together with its message.
     */
    fun onStatusChanged(mp: Player3, status: Int, msg: String?) {}
    fun onCompletion(mp: Player3) {}
    fun onStop(mp: Player3) {}
    fun onRelease(mp: Player3) {}
    fun onSpeedChanged(mp: Player3, speed: Float) {}
    fun onVideoSizeChanged(mp: Player3, width: Int, height: Int) {}
    fun onInfo(mp: Player3, what: Int, extra: Int) {}
    fun onSeekComplete(mp: Player3) {}
    fun onBufferingStart(mp: Player3) {}
    fun onBufferingEnd(mp: Player3) {}
    fun onRenderedFirstFrame(mp: Player3) {}
}
