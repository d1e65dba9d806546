package com.talriza.chat.camera.upload.photo

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.rentevo.mvlibrary.utils.FileUtils2
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.upload.photo.bean.PhotoPerViewMusic
import java.io.File

class PhotoMusicViewModel : ViewModel() {
    private var player: SimpleExoPlayer? = null
    private val playerListener = PlayerListener()
    private var music: PhotoPerViewMusic? = null

    class PlayerListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        }
    }

    override fun onCleared() {
        super.onCleared()
        this.player?.P(true)
    }

    /**
     * A null music, or one without a path, goes to the empty-path branch below. Missing start and
     * end times default to 0.
     */
    fun setMusic(music: PhotoPerViewMusic?) {
        this.music = music
        playMusic(filePath = music?.musicPath, start = music?.musicStartTime ?: 0, end = music?.musicEndTime ?: 0);
    }

    private fun playMusic(filePath: String?, start: Int, end: Int) {
        // A null or empty path only calls P(true) on an existing player. Nothing new is loaded.
        if (filePath.isNullOrEmpty()) {
            this.player?.P(true)
            return
        }

        // A path to a file that doesn't exist is ignored. The current player is left untouched.
        if (FileUtils2.isFileExists(filePath)) {
            try {
                val app: VshowApplication = VshowApplication.getInstance5()
                val uri: Uri = Uri.fromFile(File(filePath))
                val mediaItem: MediaItem =
                    MediaItem.Builder().setUri(uri).c(start.toLong())
                        .build()

                // The player is built once on first use and then reused. Later calls run P(true)
                // on it before the new item is set.
                if (this.player == null) {
                    player = SimpleExoPlayer.Builder(app).build()
                    player?.T(playerListener)
                    player?.X(2)
                } else {
                    player?.P(true)
                }

                player?.g0(mediaItem)
                player?.c1()
                player?.k(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun pause() {
        player?.k(false)
    }

    fun resume() {
        player?.k(true)
    }

    fun stop(clear: Boolean) {
        player?.P(clear)
    }
}
