/*
 * Plays a video URL on an ExoPlayer that renders into a caller-supplied TextureView, reading the
 * media through the app cache, and exposes playback controls plus position callbacks. initPlayer
 * must run first: it stores the context that playUrl needs, builds the player, attaches the view
 * and then fires the init listener. playUrl builds a cached progressive source, prepares it with
 * auto-play on, and registers a listener that only logs errors. Position updates come from a
 * ProgressHelper created lazily around the player on first use, and release stops it along with
 * the player.
 */
package com.talriza.chat.camera.mvcut.player

import android.content.Context
import android.net.Uri
import android.view.TextureView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.talriza.chat.media.MediaCacheManager
import logging.Logger

class IMvCutPreviewPlayerImpl : MvCutPreviewPlayer {

    override val contents = mutableListOf<String>()

    private var player: SimpleExoPlayer?=null
    private var textureView: TextureView?=null

    /**
     * Created on first access to progressHelper and bound to the player that exists at that
     * moment, so adding or removing a progress listener before initPlayer fails on the non-null
     * assertion.
     */
    private val progressHelperDelegate = lazy {
        ProgressHelper(player!!)
    }
    val progressHelper: ProgressHelper
        get() = progressHelperDelegate.value
    private lateinit var context:Context
    private var videoWidth = -1
    private var videoHeight = -1

    private var initListener: InitListener?=null

    private val playerEventListener = PlayerEventListener()

    /**
     * Only errors are acted on, by logging them; state and position changes are ignored.
     */
    inner class PlayerEventListener : Player.EventListener {

        override fun onPlayerError(error: ExoPlaybackException) {
            super.onPlayerError(error)

            Logger.e("IMvCutPreviewPlayerImpl", "onPlayerError", error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

        }

        override fun onPositionDiscontinuity(reason: Int) {

        }
    }

    /**
     * Reads the URI through the app cache on top of the default data source, checks whether to
     * keep loading after every 256 * 1024 = 262144 bytes, and gives the error policy 15 as its
     * retry count.
     */
    private fun  createMediaSource2(context: Context,uri:Uri): MediaSource{
        val mediaSourceConfig = DefaultExtractorsFactory()
        mediaSourceConfig.setMp4ExtractorFlags(1)
        val factory = DefaultDataSourceFactory(
            context,
            MediaCacheManager.getInstance().getAppCacheName(context),
            null
        )
        val simpleCache: Cache =
            MediaCacheManager.getInstance().getCache(context, 1)
        val cacheSourceFactory = CacheDataSourceFactory(
            simpleCache,
            factory, 2
        )
        val source: MediaSource = ProgressiveMediaSource.Factory(cacheSourceFactory)
            .setContinueLoadingCheckIntervalBytes(256 * 1024)
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(15))
            .setExtractorsFactory(mediaSourceConfig)
            .createMediaSource(uri)
        return source
    }

    /**
     * Requires initPlayer first because context is lateinit; without a player the source is still
     * built but every player call is skipped.
     */
    override fun playUrl(url: String){
        val audioSource=createMediaSource2(context,Uri
            .parse(url))

        // Play-when-ready is set before preparing, so playback starts as soon as the source has
        // buffered.
        player?.setPlayWhenReady(true)

        player?.setMediaSource(audioSource)
        player?.prepare()
        // The same PlayerEventListener is kept registered only once.
        player?.removeListener(playerEventListener)
        player?.addListener(playerEventListener)

    }

    /**
     * Any InitListener has to be set before this call, because onInit fires synchronously at its
     * end and is never fired later.
     */
    override fun initPlayer(context: Context,textureView: TextureView) {
        this.context=context

        player = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context))
            .setTrackSelector(DefaultTrackSelector(AdaptiveTrackSelection.Factory()))
            .setLoadControl(DefaultLoadControl())
            .setBandwidthMeter(DefaultBandwidthMeter.Builder(context).build())
            .build()

        player!!.setVideoTextureView(textureView)
        this.textureView=textureView

        initListener?.onInit()
    }

    /**
     * Writes the size straight into the view's layout params and requests a new layout; it does
     * nothing before initPlayer.
     */
    override fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        this.textureView?.let {
            it.layoutParams.width = videoWidth
            it.layoutParams.height = videoHeight
            it.requestLayout()
        }
    }

    /**
     * Checking isInitialized avoids creating a helper just to clear it, which would need the
     * player and start polling.
     */
    override fun release() {
        player?.release()
        if (progressHelperDelegate.isInitialized()) {
            progressHelper.clear()
        }
    }

    /**
     * Only flips play-when-ready when it is off; nothing happens before initPlayer.
     */
    override fun resume() {
        if (player != null) {
            if (!player!!.getPlayWhenReady())
                player!!.setPlayWhenReady(true)
        }
    }

    override fun setInitListener(initListener: InitListener) {
        this.initListener=initListener
    }

    override fun  addProgressListener(progressListener: MvCutPreviewPlayer.ProgressListener) = progressHelper.addListener(progressListener)

    override fun removeProgressListener(progressListener: MvCutPreviewPlayer.ProgressListener) = progressHelper.removeListener(progressListener)

    /**
     * Null while no player exists.
     */
    override fun getDuration(): Long?{
        return player?.getDuration()
    }

    override fun setRepeatMode(mode: Int) {
        player?.setRepeatMode(mode)
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying?:false
    }

    override fun pause() {
        player?.pause()
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    companion object
}
