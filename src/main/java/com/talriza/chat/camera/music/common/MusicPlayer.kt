/*
 * Plays one local audio file through a lazily created ExoPlayer, optionally looping from a start
 * offset. play checks the file, builds the player if needed and stores the path, offset and
 * autoPlay flag. It then prepares a progressive source and starts playback. When playback ends,
 * the listener calls replay, which seeks back to the stored offset. release drops the player, so
 * the next play builds a new one.
 */
package com.talriza.chat.camera.music.common

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import com.talriza.chat.VshowApplication
import java.io.File

class MusicPlayer {
    private var player: SimpleExoPlayer? = null
    private var autoPlay: Boolean = false
    private var startPosition: Long = 0
    private var path: String? = null

    /**
     * On STATE_ENDED with autoPlay set, playback restarts from startPosition rather than from
     * zero.
     */
    private val playerListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                if (autoPlay) {
                    replay()
                }
            }
        }

    }

    private fun getContext(): Context = VshowApplication.getInstance().applicationContext

    /**
     * Returns true when a player existed and was paused, and false when there is none.
     */
    fun pause() = player?.run {
        playWhenReady = false
        true
    } ?: false

    fun resume(): Boolean = player?.run {
        playWhenReady = true
        true
    } ?: false

    fun release() {
        try {
            player?.run {
                stop()
                release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleared in finally so that a failing release still lets the next prepare create a
            // fresh player.
            player = null
        }
    }

    fun stop() {
        try {
            player?.run {
                // Passing true also resets the player, so it must be prepared again before it can
                // play.
                stop(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns -1 when no player exists.
     */
    fun getDuration() = player?.duration ?: -1L

    fun getCurrentPosition() = try {
        player?.currentPosition ?: -1L
    } catch (e: Exception) {
        e.printStackTrace()
        -1L
    }

    private fun prepare(path: String?, startPosition: Long, autoPlay: Boolean) {
        // A null path or a missing file releases the player instead of playing.
        if (path == null || !File(path).exists()) {
            release()
            return
        }
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getContext(), DefaultRenderersFactory(getContext()),
                    DefaultTrackSelector(AdaptiveTrackSelection.Factory()))
        }
        this.autoPlay = autoPlay
        this.startPosition = startPosition
        this.path = path
        player?.run {
            // Stops any current playback before the new source is prepared.
            stop()
            addListener(playerListener)
            val userAgent: String = Util.getUserAgent(getContext(), getContext().packageName)
            val dataSourceFactory = DefaultDataSourceFactory(getContext(), userAgent)
            val audioUri = Uri.fromFile(File(path))
            val audioSource: ProgressiveMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(1))
                    .createMediaSource(audioUri)
            prepare(audioSource)
            if (startPosition > 0) {
                // EXACT seeking lands on the requested offset instead of a nearby sync point.
                setSeekParameters(SeekParameters.EXACT)
                seekTo(startPosition)
            }
            playWhenReady = true
            // Repeat is off, because looping is handled by the listener through replay so that it
            // restarts at startPosition.
            repeatMode = 0
        }
    }


    fun replay() {
        player?.run {
            try {
                seekTo(startPosition)
                playWhenReady = true
            } catch (e: Exception) {
            }
        }
    }

    fun play(path: String?, startPosition: Long, autoPlay: Boolean) {
        prepare(path, startPosition, autoPlay)
    }
}
