/*
 * Stops playback, and reads or replaces the player's VideoModel state.
 */
package media.player

import player2.VideoModel

interface PlayerEvents {

    fun stop()

    fun getPlaybackState(): VideoModel

    fun setPlaybackState(playbackState: VideoModel)
}
