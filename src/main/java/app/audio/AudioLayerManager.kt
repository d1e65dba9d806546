/*
 * Plays background music for an image-list feed item inside a video feed cell. A full updateLayer
 * stores the item, gives its video info a new random player ID and builds a looping VideoModel
 * from the music URL. bindLayer then calls startPlayback, which binds that model to a player that
 * PlayerManagerFactory looks up by the player ID, and starts it. The player is cached and is
 * dropped on a "replace" payload or on recycle. If startPlayback runs before a model exists,
 * pendingPlay defers it until the next full updateLayer.
 */
package app.audio

import android.content.Context
import android.text.TextUtils
import android.view.Surface

import androidx.fragment.app.Fragment

import logging.Logger2

import adapter2.LayerBinder

import app.adapter.ProgressViewHolderFactory
import app.lifecycle.observer.LifecycleObserverCallbacks
import app.metadata.proto.LazyValue
import app.ui2.PlaceholderBinding

import com.snail.sdk.player.core.TnPlayerErrorCode
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.module.video.manager.fragment.VideoFragmentInteractManager
import com.tn.sdk.base.cache.FragmentLazyValue
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

import media.callback.SurfaceListener
import media.player.Player3

import player.factory.PlayerManagerFactory

import events.PlayerEventFilter
import player2.ExtendedPlayerListener
import player2.PlayerListener
import player2.VideoModel

import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter

import ad.model.FeedItem
import ad.model.FeedItem.ImageListItem

import java.util.UUID

class AudioLayerManager(
    private val fragment: Fragment,
    private val viewHolder: VideoFeedAdapter.ViewHolder
) : LayerBinder<PlaceholderBinding>, PlayerListener, SurfaceListener, LifecycleObserverCallbacks {

    companion object{
        private const val TAG = "AudioLayerManager"
    }

    /**
     * Built only by a full updateLayer with a non-empty music URL; startPlayback will not play
     * while it is null.
     */
    private var viewModel: VideoModel? = null
    /**
     * Reassigned on every updateLayer and bindLayer call, including partial ones, and becomes null
     * for non-image items, so hasBackgroundMusic then returns false.
     */
    private var multiItem: ImageListItem? = null
    
    private var videoInfo: AfVideoInfo? = null
    private var playerListener: ExtendedPlayerListener? = null
    
    private var boundItem: PlaceholderBinding? = null
    private val interactManagerLazy:LazyValue<VideoFragmentInteractManager> = FragmentLazyValue(VideoFragmentInteractManager::class.java, fragment)


    /**
     * Set when startPlayback finds no model, and cleared by the next startPlayback that gets past
     * that check.
     */
    private var pendingPlay = false


    private fun setDisplay(surface: Surface) {
        Logger2.instance.debug(TAG, "setDisplay: surface=${surface} , hashCode=${hashCode()}")
        obtainPlayer()?.setSurface(surface)
    }
    
    fun hasBackgroundMusic():Boolean{
        // A null anywhere in the chain, or an empty URL, gives false.
        return multiItem?.videoItem?.music_detail?.music_url?.isNotEmpty() ?: false
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        item: PlaceholderBinding?,
        position: Int,
        multiItem: FeedItem,
        payloadState: PayloadState?
    ) {
        boundItem = item
        this.multiItem = multiItem as? ImageListItem

        // Payload updates and non-image items stop here, so they keep the earlier videoInfo,
        // player ID and model.
        if (payloadState != null || multiItem !is ImageListItem) return

        Logger2.instance.debug(
            TAG,
            "onBindViewHolder: position=$position , url=${multiItem.videoItem.music_detail?.music_url}"
        )
        videoInfo = multiItem.videoItem
        // Each full bind issues a new ID, but the cached playerListener is not cleared here, so
        // obtainPlayer keeps returning the old player until a "replace" or a recycle drops it.
        videoInfo?.playerId = UUID.randomUUID().toString()
        // isEmpty is true for both null and "", so items without music return before any model is
        // built.
        if (TextUtils.isEmpty(multiItem.videoItem.music_detail?.music_url)) return
        val url = multiItem.videoItem.music_detail?.music_url
        if (url != null){
            viewModel = VideoModel(
                url = url,
                isLooping = true,
                afVideoInfo = videoInfo
            )
            Logger2.instance.debug(TAG, "init viewModel success !!!")


            // 之前因模型未就绪而挂起的播放，现在补上
            if (pendingPlay && item != null) item.root?.post { startPlayback() }
        }else{
            Logger2.instance.debug(TAG, "play url is null")
        }
    }

    override fun bindLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        item: PlaceholderBinding?,
        position: Int,
        multiItem: FeedItem,
        payloadState: PayloadState?
    ) {
        this.multiItem = multiItem as? ImageListItem

        // Unlike updateLayer, this continues for payload updates too, so every bind of an image
        // item reaches startPlayback.
        if (multiItem !is ImageListItem) return

        Logger2.instance.debug(TAG, "onPlayUpdate:${multiItem.videoItem}")
        if (payloadState?.payload is String){
            // A "replace" payload drops the old player: pause, release, forget the cached reference
            // and switch to a new ID, so the next obtainPlayer call asks the factory for a fresh
            // one.
            if (TextUtils.equals(payloadState.payload as String, "replace")){
                // 内容被替换时释放旧的播放器
                obtainPlayer()?.pause()

                obtainPlayer()?.release()
                playerListener = null
                videoInfo?.playerId = UUID.randomUUID().toString()
            }
        }
        startPlayback()

    }

    fun startPlayback() {
        Logger2.instance.debug(TAG, "startPlay: hashCode=${hashCode()} , mVideoModel=${viewModel}")

        if (viewModel == null) {
            // 模型尚未准备好，记下待 bind 完成后再播放
            val msg =
                "mVideoModel is null !!! please setVideoModel first before play , hashCode=${hashCode()}"
            Logger2.instance.warn(TAG, msg)
            pendingPlay = true
            return
        }
        pendingPlay = false

        // requireContext throws on a detached fragment, hence the check first.
        if (fragment.context != null) {
            val context = fragment.requireContext()
            PlayerManagerFactory.detachCallbacks(context)
        }
        // viewHolder must implement both PlayerEventFilter and PlayerListener, or these casts
        // throw ClassCastException; it is registered under the filter type before the model is
        // bound and started, then registered again as a plain listener.
        obtainPlayer()?.setPlayerListener(viewHolder as PlayerEventFilter)

        // The !! holds because the null case returned above; each obtainPlayer call may still
        // yield null, which turns these calls into no-ops.
        obtainPlayer()?.bindVideoModel(viewModel!!)
        obtainPlayer()?.start()

        obtainPlayer()?.setPlayerListener(viewHolder as PlayerListener)
    }

    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): PlaceholderBinding? {
        if (holder is ProgressViewHolderFactory.ProgressViewHolder && holder.binding is PlaceholderBinding){
            return holder.binding as? PlaceholderBinding
        }
        return null
    }

    override fun getLayerIds(): List<Int> {
        return listOf(3)
    }

    override fun onStart(mp: Player3) {
        // With a null manager, isResumed == false is false, so playback keeps running.
        val interactManager = getInteractManager()
        // 页面未处于 resumed 状态时停止播放
        if (interactManager?.isResumed == false){
            obtainPlayer()?.pause()
        }
    }

    override fun onPause2(mp: Player3) {
    }

    override fun onCompletion(mp: Player3) {
        obtainPlayer()?.seekTo(0L)
    }

    override fun onError(mp: Player3, code: TnPlayerErrorCode, msg: String) {
        // Only ERROR_IO retries, rerunning the whole bind-and-start sequence on the cached player;
        // other codes are ignored.
        if (code == TnPlayerErrorCode.ERROR_IO) startPlayback()
    }

    override fun onSurfaceAvailable(s: Surface) {
        Logger2.instance.debug(TAG, "onSurfaceAvailable: surface=${s} , hashCode=${hashCode()}")
        setDisplay(s)
    }

    override fun onSurfaceDestroyed(s: Surface) {
        Logger2.instance.debug(TAG, "onSurfaceDestroyed: surface=${s} , hashCode=${hashCode()}")
    }

    override fun onSurfaceSizeChanged(s: Surface, width: Int, height: Int) {
    }

    override fun onSurfaceUpdated(s: Surface) {
    }
    
    fun obtainPlayer(): ExtendedPlayerListener? {
        // The player is created lazily and cached. This returns null while fragment.context is null
        // or before a full bind has set a player ID; the "replace" path and a release on recycle
        // clear the cache.
        if (playerListener == null) {
            if (fragment.context != null) {
                videoInfo?.playerId?.also { playerId ->
                    val context = fragment.requireContext()
                    playerListener = PlayerManagerFactory.getPlayerManager(playerId, context)
                }
            }
        }
        return playerListener
    }
    
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        // While PlayerConfig.muted is true, or the fragment is detached, the player stays cached;
        // otherwise it is released by ID, and the next obtainPlayer asks the factory again.
        if (!PlayerConfig.muted) {
            if (fragment.context != null) {
                val context = fragment.requireContext()
                PlayerManagerFactory.releasePlayerManager(videoInfo?.playerId, context)
                playerListener = null
            }
        }
    }

    private fun getInteractManager(): VideoFragmentInteractManager? {
        return interactManagerLazy.value
    }

}
