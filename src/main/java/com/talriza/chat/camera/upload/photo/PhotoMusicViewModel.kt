/*
 * Plays a local music file on a loop behind a photo preview, using one ExoPlayer that the
 * ViewModel creates on first use and releases in onCleared. setMusic keeps the chosen music and
 * hands its path and start time to playMusic, which stops the current item and loads the new one.
 * pause, resume and stop act only on a player that already exists.
 */
package com.talriza.chat.camera.upload.photo

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.galviza.lannetro.media.utils.FileUtil
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.upload.photo.bean.PhotoPerViewMusic
import java.io.File

class PhotoMusicViewModel : ViewModel() {
    /**
     * Null until a path to an existing file is first played, and again after onCleared; while it
     * is null, pause, resume and stop do nothing.
     */
    private var player: SimpleExoPlayer? = null
    private val playerListener = PlayerListener()
    private var music: PhotoPerViewMusic? = null

    class PlayerListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        }
    }

    override fun onCleared() {
        super.onCleared()
        this.player?.stop(true)
        this.player?.removeListener(playerListener)
        this.player?.release()
        this.player = null
    }

    fun setMusic(music: PhotoPerViewMusic?) {
        this.music = music
        playMusic(filePath = music?.musicPath, start = music?.musicStartTime ?: 0, end = music?.musicEndTime ?: 0);
    }

    private fun playMusic(filePath: String?, start: Int, end: Int) {
        // A null or empty path only calls stop(true) on an existing player. Nothing new is loaded.
        if (filePath.isNullOrEmpty()) {
            this.player?.stop(true)
            return
        }

        // A path whose file is missing changes nothing, so any earlier music keeps playing.
        if (FileUtil.isFileExists(filePath)) {
            try {
                val app: VshowApplication = VshowApplication.getInstance()
                val uri: Uri = Uri.fromFile(File(filePath))
                // start is used as milliseconds: 1500 begins playback 1.5 s into the file.
                val mediaItem: MediaItem =
                    MediaItem.Builder().setUri(uri).setClipStartPositionMs(start.toLong())
                        .build()

                // The player is built once on first use and then reused. Later calls run stop(true)
                // on it before the new item is set.
                if (this.player == null) {
                    player = SimpleExoPlayer.Builder(app).build()
                    player?.addListener(playerListener)
                    player?.setRepeatMode(2)
                } else {
                    player?.stop(true)
                }

                player?.setMediaItem(mediaItem)
                player?.prepare()
                player?.setPlayWhenReady(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun pause() {
        player?.setPlayWhenReady(false)
    }

    fun resume() {
        player?.setPlayWhenReady(true)
    }

    fun stop(clear: Boolean) {
        player?.stop(clear)
    }
}
