/*
 * Combines player events and control with a listener, prepared flag and info.
 */
package media.player

import media.dot.MediaDotBean
import player2.PlayerListener

interface Player3 : PlayerEvents, PlayerControl {
    fun setListener(listener: PlayerListener?)
    val isPrepared: Boolean
    val playerInfo: MediaDotBean?
}
