package app.player2

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.snail.sdk.player.core.config.PlayerConfig
import events.PlayerEventFilter
import com.snail.sdk.player.exo.dot.MediaDotManager
import media.dot.MediaDotBean
import player2.VideoModel

/**
 * One ExoPlayer (2.14) behind the Player3 calls of ExoPlayerManager, which makes every call on
 * mediaThread; the player runs on that thread's looper too. setPlaybackState sets the source,
 * stop() prepares it (ExoPlayerManager's "prepareAsync"), prepare() prepares it again after a
 * failure, start()/pause() play and pause. While playing, the PlayerEventFilter gets the position
 * every PlayerConfig.updateIntervalMs. Its MediaDotManager keeps the playback events and the time played
 * (playerInfo, the dot bean the feed reports when a video is left).
 */
class ExoMediaPlayerImpl(context: Context, mediaThread: HandlerThread) : ExoStatePlayer() {

    private val appContext: Context = context.applicationContext
    private val handler = Handler(mediaThread.looper)
    private val dotManager = MediaDotManager()
    /** When the play time was last counted. */
    private var countedAt = 0L
    private var model: VideoModel? = null
    private var eventFilter: PlayerEventFilter? = null
    private var player: SimpleExoPlayer? = SimpleExoPlayer.Builder(appContext)
        .setLooper(mediaThread.looper)
        .build()
        .also { it.addListener(this); it.addListener(dotManager) }

    private val timeUpdate = object : Runnable {
        override fun run() {
            val p = player ?: return
            countPlayTime(p.isPlaying)
            eventFilter?.onTimeUpdate(p.currentPosition, p.duration, p.bufferedPosition)
            if (p.isPlaying) {
                handler.postDelayed(this, PlayerConfig.updateIntervalMs.coerceAtLeast(50L))
            }
        }
    }

    override val videoInfo: VideoModel?
        get() = model

    override val playerInfo: MediaDotBean?
        get() = dotManager.dotBean

    override fun getPlaybackState(): VideoModel = model ?: VideoModel("")

    /** The source to play: its url with the model's headers, looping and speed. */
    override fun setPlaybackState(playbackState: VideoModel) {
        model = playbackState
        val p = player ?: return
        val httpFactory = DefaultHttpDataSource.Factory()
        playbackState.mapHeadData
            ?.filterValues { it != null }
            ?.let { headers -> httpFactory.setDefaultRequestProperties(headers.mapValues { it.value!! }) }
        val sourceFactory = DefaultMediaSourceFactory(DefaultDataSourceFactory(appContext, httpFactory))
        p.setMediaSource(sourceFactory.createMediaSource(MediaItem.fromUri(playbackState.url)))
        p.repeatMode = if (playbackState.isLooping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        p.setPlaybackParameters(PlaybackParameters(playbackState.speed))
    }

    /** ExoPlayerManager's "prepareAsync": loads the source set by setPlaybackState. */
    override fun stop() {
        dotManager.onPlayerInit()
        player?.prepare()
    }

    /** Prepares again (the reconnect after a failure). */
    override fun prepare() {
        player?.prepare()
    }

    override fun start() {
        player?.play()
        handler.removeCallbacks(timeUpdate)
        handler.post(timeUpdate)
    }

    override fun pause(mergeAudio: Boolean, resumeAudio: Boolean) {
        player?.pause()
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    override fun setVolume(left: Float, right: Float) {
        player?.volume = maxOf(left, right)
    }

    override fun setSurface(surface: Surface?) {
        player?.setVideoSurface(surface)
    }

    override fun setPlayerListener(playerEventFilter: PlayerEventFilter?) {
        eventFilter = playerEventFilter
    }

    /** Adds the time since the last count to the dot bean's play time while the player plays. */
    private fun countPlayTime(playing: Boolean) {
        val now = System.currentTimeMillis()
        if (playing) dotManager.accumulateTime(now - countedAt)
        countedAt = now
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        countPlayTime(this.isPlaying)
        super.onIsPlayingChanged(isPlaying)
        handler.removeCallbacks(timeUpdate)
        if (isPlaying) {
            handler.post(timeUpdate)
        }
    }

    override fun release() {
        handler.removeCallbacks(timeUpdate)
        player?.removeListener(this)
        player?.release()
        player = null
        eventFilter = null
    }
}
