/*
 * Holds one shared MusicPlayer, created on the first getPlayer call and discarded by release so
 * the next call creates another.
 */
package com.talriza.chat.camera.music.common

object MusicPlayerManager {
    private var player: MusicPlayer? = null

    fun getPlayer(): MusicPlayer {
        if (player == null) {
            player = MusicPlayer()
        }
        return player!!
    }

    fun release() {
        player?.release()
        player = null
    }

    fun stop() {
        player?.stop()
    }
}
