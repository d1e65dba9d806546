/*
 * Merges PlayerControl with the PlayerListener callbacks, adding VideoModel binding, render-view
 * access, listener assignment and muting.
 */
package player2

import media.dot.MediaDotBean
import media.player.PlayerControl

interface ExtendedPlayerListener : PlayerControl, PlayerListener {
    fun bindVideoModel(model: VideoModel)
    fun getRenderView(): MediaDotBean?
    fun setPlayerListener(listener: PlayerListener?)
    fun setMuted(mute: Boolean)
}
