package com.talriza.chat.camera.mvcut.player

import android.content.Context
import android.net.Uri
import android.view.TextureView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.a1_2
import com.google.android.exoplayer2.i1_2
import com.google.android.exoplayer2.i_2
import com.google.android.exoplayer2.k_2
import com.google.android.exoplayer2.source.g_2
import com.google.android.exoplayer2.source.m_2
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.p_2
import com.google.android.exoplayer2.upstream.s_2
import com.talriza.chat.media.MediaCacheManager
import logging.Logger

/**
 * contents is never read here; callers fill and read it themselves.
 */
class IMvCutPreviewPlayerImpl : MvCutPreviewPlayer {

    override val contents = mutableListOf<String>()

    private var player: i1_2?=null
    private var textureView: TextureView?=null

    /**
     * Lazy so the polling loop only starts on first use. player!! throws if this is reached before
     * initPlayer, so progress listeners need initPlayer first.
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

    inner class PlayerEventListener : a1_2.b_2 {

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
     * Each call builds a new source that wraps the upstream factory with the cache from
     * MediaCacheManager.
     */
    private fun  createMediaSource2(context: Context,uri:Uri): m_2{
        val mediaSourceConfig = d9.f_2()
        mediaSourceConfig.f(1)
        val factory = p_2(
            context,
            MediaCacheManager.getInstance().getAppCacheName(context),
            null
        )
        val simpleCache: Cache =
            MediaCacheManager.getInstance().getCache(context, 1)
        val cacheSourceFactory = com.google.android.exoplayer2.upstream.cache.b_2(
            simpleCache,
            factory, 2
        )
        val source: g_2 = g_2.b_2(cacheSourceFactory)
            .h(256 * 1024)
            .d(s_2(15))
            .j(mediaSourceConfig)
            .f(uri)
        return source
    }

    /**
     * Needs initPlayer first: context is lateinit and throws if unset. Without a player, the
     * source is still built and then dropped.
     */
    override fun playUrl(url: String){
        val audioSource=createMediaSource2(context,Uri
            .parse(url))

        player?.k(true)

        player?.h1(audioSource)
        player?.c1()
        // A new PlayerEventListener is made on every call.
        player?.T(PlayerEventListener())

    }

    /**
     * Context is stored before the player is built so later playUrl calls can use it. onInit only
     * reaches a listener set before this call.
     */
    override fun initPlayer(context: Context,textureView: TextureView) {
        this.context=context

        player = com.google.android.exoplayer2.m_2.e(
            context,
            k_2(context),
            DefaultTrackSelector(com.google.android.exoplayer2.trackselection.a_2.d_2()),
            i_2(),
            com.google.android.exoplayer2.upstream.m_2.b_2(context).a())

        player!!.I(textureView)
        this.textureView=textureView

        initListener?.onInit()
    }

    /**
     * Does nothing before initPlayer. Expects the view to already have layout params.
     */
    override fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        this.textureView?.let {
            it.layoutParams.width = videoWidth
            it.layoutParams.height = videoHeight
            it.requestLayout()
        }
    }

    /**
     * The isInitialized check keeps release from creating a ProgressHelper, which would start
     * polling just to be cleared.
     */
    override fun release() {
        player?.release()
        if (progressHelperDelegate.isInitialized()) {
            progressHelper.clear()
        }
    }

    override fun resume() {
        if (player != null) {
            if (!player!!.o())
                player!!.k(true)
        }
    }

    override fun setInitListener(initListener: InitListener) {
        this.initListener=initListener
    }

    override fun  addProgressListener(progressListener: MvCutPreviewPlayer.ProgressListener) = progressHelper.addListener(progressListener)

    override fun removeProgressListener(progressListener: MvCutPreviewPlayer.ProgressListener) = progressHelper.removeListener(progressListener)

    /**
     * Null until initPlayer has run.
     */
    override fun getDuration(): Long?{
        return player?.getDuration()
    }

    override fun setRepeatMode(mode: Int) {
        player?.X(mode)
    }

    override fun isPlaying(): Boolean {
        // Reports false before initPlayer.
        return player?.isPlaying?:false
    }

    override fun pause() {
        player?.e0()
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    companion object
}
