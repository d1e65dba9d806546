/*
 * Plays background music for image-list feed items (view type 3). A full bind gives the item a new
 * random player id and, on the main thread, builds a VideoModel from a cache-proxied music URL.
 * startPlay needs that model: if it runs first, it sets pendingPlay, and the bind coroutine calls
 * it again once the model exists. The player is obtained lazily by player id and cached until
 * onViewRecycled releases it. Surface callbacks pass the surface to the player, an IO error
 * restarts playback, and completion stops it unless looping is on.
 */
package com.tn.module.video.manager.item.audio

import android.content.Context
import android.text.TextUtils
import android.view.Surface
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.danikula.videocache.preload.PreloadManager
import com.snail.sdk.player.core.TnPlayerErrorCode
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.module.video.manager.fragment.VideoFragmentInteractManager
import com.tn.sdk.base.cache.FragmentCacheLazy
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import ch.MediaPlayer
import ad.model.FeedItem
import gh.PlayerHelper
import zg.PlaybackListener
import zg.PlayerController
import zg.VideoModel
import bi.Logger
import bk.LayerAdapter.ItemHolder
import bk.ItemPayload
import fk.LayerBinding
import hk.ImageListAdapter.ImageHolder
import ik.BindableLayer
import ih.PlayerListener
import lk.LifecycleListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

class AudioLayerManager(private val fragment: Fragment, private val holder: ItemHolder) :
    BindableLayer<LayerBinding>, PlaybackListener, PlayerListener, LifecycleListener {
    private var binding: LayerBinding? = null
    private var videoInfo: AfVideoInfo? = null
    private val interactManager =
        FragmentCacheLazy(VideoFragmentInteractManager::class.java, fragment)
    private var multiItem: FeedItem? = null
    private var player: PlayerController? = null
    private var videoModel: VideoModel? = null
    /**
     * Set when startPlay runs before videoModel exists, and cleared once playback is actually
     * started.
     */
    private var pendingPlay: Boolean = false

    private fun setDisplay(surface: Surface) {
        Logger.debug("AudioLayerManager", "setDisplay: surface=$surface , hashCode=${hashCode()}")
        getPlayer()?.setSurface(surface)
    }

    override fun resolveBinding(holder: ItemHolder): LayerBinding? {
        // Only an ImageHolder whose binding is a LayerBinding is handled, and any other holder
        // yields null.
        if (holder is ImageHolder && holder.getBinding() is LayerBinding) {
            return holder.getBinding() as LayerBinding
        }

        return null
    }

    override fun onStartPlaying(mp: MediaPlayer) {
    }

    override fun onPrepared(mp: MediaPlayer) {

    }

    override fun onCompletion(mp: MediaPlayer) {
        // stop the audio once it ends unless the fragment keeps looping
        if (getInteractManager()?.isLoopPlayEnabled() == false) {
            getPlayer()?.stopPlayback()
        }
    }

    override fun onError(mp: MediaPlayer, code: TnPlayerErrorCode, msg: String) {
        // Only ERROR_IO retries, by calling startPlay again with the same model; other codes are
        // ignored.
        if (code == TnPlayerErrorCode.ERROR_IO) {
            startPlay()
        }
    }

    override fun onSurfaceUpdated(surface: Surface) {
    }

    override fun onSurfaceAvailable(surface: Surface) {
        Logger.debug("AudioLayerManager", "onSurfaceAvailable: surface=$surface , hashCode=${hashCode()}")
        setDisplay(surface)
    }

    override fun onSurfaceSizeChanged(surface: Surface, width: Int, height: Int) {
    }

    override fun onSurfaceDestroyed(surface: Surface) {
        Logger.debug("AudioLayerManager", "onSurfaceDestroyed: surface=$surface , hashCode=${hashCode()}")
    }

    override fun getItemTypes(): MutableList<Int> {
        // item view type handled by this layer
        return mutableListOf(3)
    }

    fun getPlayer(): PlayerController? {
        // A player is created only while the fragment has a view and videoInfo carries a player
        // id; otherwise the cached value, possibly null, is returned.
        if (player == null && fragment.view != null) {
            videoInfo?.playerId?.let {
                player = PlayerHelper.obtainPlayer(it, fragment.requireContext())
            }
        }

        return player
    }

    fun hasMusicUrl(): Boolean {
        val item = multiItem
        if (item is FeedItem.ImageList) {
            // True only for an ImageList item whose music URL is neither null nor empty.
            if (!TextUtils.isEmpty(item.videoInfo.music_detail?.music_url)) {
                return true
            }
        }

        return false
    }

    override fun onBindViewHolder(
        context: Context,
        holder: ItemHolder,
        layerBinding: LayerBinding?,
        position: Int,
        multiItem: FeedItem,
        payloads: ItemPayload?
    ) {
        binding = layerBinding
        this.multiItem = multiItem
        // Non-null payloads mean a partial rebind, so the player id and model stay as they are.
        if (payloads == null) {
            if (multiItem is FeedItem.ImageList) {
                Logger.debug("AudioLayerManager", "onBindViewHolder: position=$position , url=${multiItem.videoInfo.music_detail?.music_url}")
                videoInfo = multiItem.videoInfo
                // Each full bind assigns a new random id, which getPlayer uses as the key the next
                // time it obtains a player.
                videoInfo?.playerId = UUID.randomUUID().toString()
                fragment.lifecycleScope.launch(Dispatchers.Main) {
                    if (TextUtils.isEmpty(multiItem.videoInfo.music_detail?.music_url)) {
                        return@launch
                    }

                    val proxyUrl = PreloadManager.b()
                        .getProxyUrl(multiItem.videoInfo.music_detail?.music_url)
                    videoModel =
                        VideoModel(proxyUrl, true, videoInfoModel = videoInfo)
                    Logger.debug("AudioLayerManager", "init viewModel success !!!")
                    // A startPlay that arrived before the model existed is retried here, posted to
                    // the bound root view; with no binding, there is no retry.
                    if (pendingPlay) {
                        layerBinding?.root?.post { startPlay() }
                    }
                }
            }
        }
    }

    fun startPlay() {
        Logger.debug("AudioLayerManager", "startPlay: hashCode=${hashCode()} , mVideoModel=$videoModel")
        if (videoModel == null) {
            Logger.error("AudioLayerManager", "mVideoModel is null !!! please setVideoModel first before play , hashCode=${hashCode()}")
            pendingPlay = true
            return
        }

        pendingPlay = false
        if (fragment.view != null) {
            PlayerHelper.preparePlayback(fragment.requireContext())
        }

        // Each call goes through getPlayer again, so if no player can be obtained, all four steps
        // are skipped.
        getPlayer()?.bindHolder(holder)
        getPlayer()?.setVideoModel(videoModel!!)
        getPlayer()?.start()
        getPlayer()?.attachHolder(holder)
    }

    override fun onViewRecycled(holder: ItemHolder) {
        // Release is skipped when player reuse is on or the fragment has no view; otherwise the
        // cached reference is dropped, so getPlayer obtains a fresh player.
        if (PlayerConfig.isPlayerReuseEnabled() || fragment.view == null) {
            return
        }

        PlayerHelper.releasePlayer(videoInfo?.playerId, fragment.requireContext())
        player = null
    }

    private fun getInteractManager(): VideoFragmentInteractManager? {
        // If this value is null, the check in onCompletion gives null rather than false, so
        // playback is not stopped.
        return interactManager.value
    }

    companion object
}
