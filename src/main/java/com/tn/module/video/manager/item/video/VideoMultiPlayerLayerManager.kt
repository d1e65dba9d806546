/*
 * Shows a feed item's video in a TnVideoView placed inside the item's layer binding, and plays it
 * on a per-item player that PlayerManagerFactory supplies by playerId. updateLayer does the full
 * first bind, only when payloads is null: it picks a URL, builds a looping VideoModel and binds it
 * without starting. bindLayer rebuilds the view for video items, binds and starts playback, while
 * startPlay and restartPlayer resume the player later. The view's surface callbacks keep the
 * surface field current and pass it to the player through applySurface. Player status codes lead
 * to fixFileException or handlePlayException, which compare the cached file length with the source
 * length stored in DownloadTaskMap and then delete the file and re-prepare, retry under
 * retryCount, or report.
 */
package com.tn.module.video.manager.item.video

import app.adapter.ActionViewHolderFactory
import app.adapter.SectionViewHolderFactory
import android.content.Context
import android.text.TextUtils
import android.view.Surface
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ui2.StimulateAdBinding
import app.ui2.VideoItemBinding
import app.ui2.VideoLayerBinding
import app.video2.VideoCacheManager
import media.callback.SurfaceListener
import com.blankj.utilcode.util.NetworkUtils
import com.snail.sdk.exo.videocache.download.DownloadCounters
import com.snail.sdk.exo.videocache.download.DownloadTaskMap
import com.snail.sdk.exo.videocache.download.SourceInfo2
import com.snail.sdk.player.core.TnPlayerErrorCode
import com.snail.sdk.player.core.config.PlayerConfig
import com.snail.sdk.player.view.TnVideoView
import com.tn.module.video.dot.VideoDotReport
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.isState4
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.fragment.VideoFragmentInteractManager
import com.tn.module.video.manager.item.StreamAdRepeatLayerManager
import com.tn.module.video.util.VideoAppUtils
import com.tn.module.video.util.VideoSizeUtils
import com.tn.sdk.base.cache.FragmentLazyValue
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.home.bean.VideoUrlList
import events.PlayerEventFilter
import player.factory.PlayerManagerFactory
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import adapter2.LayerBinder
import logging.Logger2
import media.player.Player3
import ad.model.FeedItem
import app.lifecycle.observer.LifecycleObserverCallbacks
import player2.ExtendedPlayerListener
import player2.PlayerListener
import player2.VideoModel
import java.util.UUID

/**
 * One instance serves one feed view holder: fragment gives the context, the lifecycle scope and
 * the fragment-level interact manager, and holder is used to find sibling layer managers and is
 * set as the player's listener.
 */
class VideoMultiPlayerLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<VideoLayerBinding>, PlayerListener, SurfaceListener,
    LifecycleObserverCallbacks, PlayerEventFilter {

    companion object {
        private const val TAG = "VideoMultiPlayerLayerManager"
    }

    /**
     * The last surface the TnVideoView reported, kept so bindLayer and startPlay can apply it
     * again to a newly bound player while it is still valid; it is null after onSurfaceDestroyed.
     */
    var surface: Surface? = null
        private set
    /**
     * Cache behind playerIns; setting it to null makes the next playerIns read look the player up
     * again by the current playerId.
     */
    private var playerManager: ExtendedPlayerListener? = null
    private var interactManager: VideoFragmentInteractManager? = null
    private var streamAdManager: StreamAdRepeatLayerManager? = null
    private var controllerManager: PlayerControllerLayerManager? = null
    private var itemHolder: VideoLayerBinding? = null
    private var videoModel: VideoModel? = null
    private var tnVideoView: TnVideoView? = null
    private var videoInfo: AfVideoInfo? = null
    private var _paused: Boolean = false
    /**
     * Stays -1 until the first updateLayer call; it is used only in log messages.
     */
    private var itemPosition = -1
    @Volatile
    private var _pendingPosition = -1
    /**
     * Reset to 0 on each full bind. fixFileException allows up to 10 re-prepares and
     * handlePlayException up to 10 for an empty cache file or 3 otherwise, all counted here.
     */
    private var retryCount: Int = 0

    override fun getLayerIds() = listOf<Int>(2, 7)

    /**
     * Returns the layerVideo binding for an ActionViewHolder holding a VideoItemBinding or a
     * SectionViewHolder holding a StimulateAdBinding; any other pairing gives null, and the later
     * null-safe addView calls then do nothing.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): VideoLayerBinding? {
        return when (holder) {
            is ActionViewHolderFactory.ActionViewHolder -> when (holder.binding) {
                is VideoItemBinding -> holder.binding.layerVideo
                else -> null
            }

            is SectionViewHolderFactory.SectionViewHolder -> when (holder.binding) {
                is StimulateAdBinding -> holder.binding.layerVideo
                else -> null
            }

            else -> null
        }
    }

    /**
     * Lazily fetches the player from PlayerManagerFactory under videoInfo.playerId. It returns
     * null while there is no playerId or the fragment is detached. Once fetched, it stays cached
     * until the "replace" payload in bindLayer or a release on recycle clears it, so a later
     * playerId change alone does not switch players.
     */
    val playerIns: ExtendedPlayerListener?
        get() {
            if (playerManager == null) {
                if (videoInfo?.playerId == null) {
                    return playerManager
                }
                if (fragment.activity == null) {
                    return playerManager
                }
                Logger2.info(
                    TAG, "get playerManager instance position=${itemPosition},playerId=${videoInfo?.playerId}"
                )
                // Reached only after the null checks on playerId and activity above.
                playerManager = PlayerManagerFactory.getPlayerManager(
                    videoInfo?.playerId!!, fragment.requireContext()
                )
            }
            return playerManager
        }

    /**
     * itemHolder and itemPosition are refreshed on every call, payload updates included, but the
     * view, URL and player binding are rebuilt only when payloads is null.
     */
    override fun updateLayer(
        context: Context, holder: VideoFeedAdapter.ViewHolder,
        holderBinding: VideoLayerBinding?, position: Int, multiItem: FeedItem, payloads: PayloadState?
    ) {
        this.itemHolder = holderBinding
        this.itemPosition = position

        if (payloads != null) return
        retryCount = 0

        if (multiItem is FeedItem.VideoItem) {
            videoInfo = multiItem.videoItemBean
            // A new random id per full bind; it takes effect only once playerManager is null,
            // because playerIns returns a cached player without looking at the id.
            videoInfo?.playerId = UUID.randomUUID().toString()
            // Must run before preparePlay, which reads the videoInfo.url this call may rewrite.
            updateVideoUrl()

            tnVideoView = TnVideoView(fragment.requireContext())
            tnVideoView?.layoutParams = VideoSizeUtils.getVideoLayoutParamsWithMargin(
                fragment.requireActivity(),
                multiItem.videoItemBean.width,
                multiItem.videoItemBean.heigh
            )
            // The listener is attached before the view is added and its render container is set
            // up, so surface events from either step reach this class.
            tnVideoView?.addSurfaceListener(this)

            // Does nothing when holderBinding or its root is null.
            tnVideoView?.let { holderBinding?.root?.addView(it) }
            tnVideoView?.initRenderContainer()

            preparePlay()
        } else if (multiItem is FeedItem.StimulateItem) {
            val stimulate = multiItem.stimulate
            videoInfo = stimulate
            tnVideoView = TnVideoView(fragment.requireContext())
            tnVideoView?.layoutParams = VideoSizeUtils.getVideoLayoutParams(
                fragment.requireActivity(),
                stimulate.width,
                stimulate.heigh
            )
            tnVideoView?.addSurfaceListener(this)

            tnVideoView?.let { holderBinding?.root?.addView(it) }
            tnVideoView?.initRenderContainer()

            // For example, a list holding only type 5 entries, or a type 4 entry with an empty
            // url, falls back to stimulate.url.
            val videoUrl =
                stimulate.videoUrlList.firstOrNull { it.type == 4 }?.url.let {
                    if (it.isNullOrEmpty()) {
                        stimulate.url
                    } else {
                        it
                    }
                }
            // Returning here leaves videoModel unset, so startPlay and restartPlayer later return
            // without playing.
            if (videoUrl.isNullOrEmpty()) {
                Logger2.error(TAG, "play stimulate video ,but url is null!!")
                return
            }
            videoModel = VideoModel(
                url = videoUrl,
                isLooping = true,
                afVideoInfo = videoInfo
            )
            // Only binds the model; playback starts later through startPlay or restartPlayer,
            // since bindLayer ignores stimulate items.
            playerIns?.bindVideoModel(videoModel!!)
        }
    }

    /**
     * Runs for payload updates too, unlike updateLayer. It rebuilds the view, builds the model,
     * binds it, reattaches factory callbacks, listeners and surface, and then starts the player.
     */
    override fun bindLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        holderBinding: VideoLayerBinding?,
        position: Int,
        multiItem: FeedItem,
        payloads: PayloadState?
    ) {
        if (multiItem !is FeedItem.VideoItem) return

        Logger2.info(
            TAG, "onPlayUpdate: position=$position , url=${multiItem.videoItemBean.url}"
        )

        videoInfo = multiItem.videoItemBean
        Logger2.info(TAG, "onPlayUpdate:vid=${videoInfo?.vid}")

        // A String payload equal to replace releases the current player and clears it from the
        // cache and from the controller and stream-ad layers, so playerIns fetches a new player
        // further down.
        if (payloads?.payload is String
            && TextUtils.equals(payloads?.payload?.toString(), "replace")
        ) {
            Logger2.info(TAG, "onPlayUpdate replace---->")
            playerIns?.pause()
            playerIns?.release()
            playerManager = null
            getControllerManagerLazy()?.setPlayer(null)
            getStreamAdManagerLazy()?.setExtendedPlayer(null)
        }
        // The old view is cleared only while it still has a parent; removeAllViews empties that
        // whole parent, not just the video view.
        val parent = tnVideoView?.parent
        if (parent is ViewGroup) {
            parent.removeAllViews()
            tnVideoView?.removeAllViews()
            tnVideoView = null
        }
        tnVideoView = TnVideoView(fragment.requireContext())
        tnVideoView?.layoutParams = VideoSizeUtils.getVideoLayoutParamsWithMargin(
            fragment.requireActivity(), multiItem.videoItemBean.width, multiItem.videoItemBean.heigh
        )
        tnVideoView?.addSurfaceListener(this)

        tnVideoView?.let { holderBinding?.root?.addView(it) }
        tnVideoView?.initRenderContainer()

        // An empty url stops after the view is rebuilt, leaving the player neither bound nor
        // started.
        if (TextUtils.isEmpty(multiItem.videoItemBean.url)) {
            return
        }
        val appUtils = VideoAppUtils
        // All three branches build a looping model with the same url, because videoInfo is the
        // same bean; only the non-http branch sets forceNewPlayer.
        videoModel = if (appUtils.isNonHttpUrl(multiItem.videoItemBean.url)) {
            VideoModel(
                url = multiItem.videoItemBean.url,
                isLooping = true,
                forceNewPlayer = true,
                afVideoInfo = videoInfo
            )
        } else if (appUtils.isPlainUrl(videoInfo?.url)) {
            VideoModel(
                url = videoInfo?.url!!,
                isLooping = true,
                afVideoInfo = videoInfo
            )
        } else if (videoInfo?.url != null) {
            VideoModel(url = videoInfo?.url!!, isLooping = true, afVideoInfo = videoInfo)
        } else {
            null
        }

        Logger2.info(
            TAG, "multi Player prepare async , position=$position"
        )
        // A new id is issued only when no player is cached, as after the replace payload;
        // otherwise the cached player is reused and the old id is kept.
        if (playerManager == null) {
            videoInfo?.playerId = UUID.randomUUID().toString()
        }
        playerIns?.bindVideoModel(model = videoModel!!)

        Logger2.info(TAG, "onPlayUpdate:playerManager=${playerIns}")

        if (fragment.activity != null) {
            // detachCallbacks on the factory runs before this item's holder is set as the player's
            // listener, and the same order is kept in startPlay and restartPlayer.
            PlayerManagerFactory.detachCallbacks(context = fragment.requireContext())
        }
        // applySurface reaches only the player present when the surface arrived, so a surface
        // cached earlier is sent again to the player bound here.
        surface?.let {
            if (it.isValid) {
                applySurface(it)
            }
        }
        playerIns?.setPlayerListener(holder as PlayerListener)
        playerIns?.setPlayerListener(holder as PlayerEventFilter)
        playerIns?.start()
    }

    /**
     * Builds and binds the model after updateVideoUrl has chosen the url, without starting
     * playback. A VideoListFragment in isState4 takes the first branch whatever the url looks
     * like; every branch builds the same looping model, so the outcome depends only on the url
     * being non-empty.
     */
    private fun preparePlay() {
        if (TextUtils.isEmpty(videoInfo?.url)) {
            Logger2.error(TAG, "hashCode=${hashCode()} prepare video url is null!!!")
            return
        }
        val isEnableStream =
            fragment is VideoListFragment && fragment.isState4()
        val appUtils = VideoAppUtils
        videoModel = if (appUtils.isNonHttpUrl(videoInfo?.url)
            || isEnableStream
        ) {
            VideoModel(url = videoInfo?.url!!, isLooping = true, afVideoInfo = videoInfo)
        } else if (appUtils.isPlainUrl(videoInfo?.url)) {
            VideoModel(url = videoInfo?.url!!, isLooping = true, afVideoInfo = videoInfo)
        } else if (videoInfo?.url != null) {
            VideoModel(url = videoInfo?.url!!, isLooping = true, afVideoInfo = videoInfo)
        } else {
            null
        }
        videoModel?.run {
            Logger2.info(
                TAG, "multi Player prepare async,videoModel=$videoModel "
            )
            playerIns?.bindVideoModel(this)
        }
    }

    /**
     * Stores the selected entry's url and fileSize in DownloadTaskMap, where fixFileException and
     * handlePlayException later read the source length, and makes that url the one to play. When
     * the entry has no url and videoInfo.url is empty, rawlVideoUrl is used; when no entry is
     * selected, nothing changes.
     */
    private fun updateVideoUrl() {
        val selectedVideoUrl = selectVideoUrl(videoInfo?.videoUrlList)

        selectedVideoUrl?.let {
            if (it.url != null) {
                // A missing fileSize is stored as 0, which the length checks treat as unknown.
                val sourceInfo = SourceInfo2(it.url!!, it.fileSize ?: 0, "video/mp4")
                DownloadTaskMap.tasks[it.url!!] = sourceInfo
            }

            if (!TextUtils.isEmpty(it.url)) {
                videoInfo?.url = it.url ?: ""
            } else {
                if (TextUtils.isEmpty(videoInfo?.url)) {
                    videoInfo?.url = videoInfo?.rawlVideoUrl ?: ""
                }
            }
        }
    }

    // Prefers the entry of type 5, then falls back to type 4
    private fun selectVideoUrl(videoUrlList: List<VideoUrlList>?): VideoUrlList? {
        // Gives null for a null list or one with neither type; a list holding both returns the
        // type 5 entry even if it comes later.
        val selectedVideoUrl = videoUrlList?.firstOrNull { it.type == 5 }
            ?: videoUrlList?.firstOrNull { it.type == 4 }
        return selectedVideoUrl
    }

    /**
     * A cached file longer than the recorded source length is deleted with FileUtils.delete and the player is
     * re-prepared on the IO dispatcher. For example, downloadLength 5000 against sourceLength 4000
     * takes this path; an unknown sourceLength of 0 does not. Otherwise it re-prepares at most
     * until retryCount reaches 10.
     */
    private fun fixFileException() {
        val cache = VideoCacheManager.cache
        val playUrl = videoInfo?.url
        // Without a url there is no cache key or task entry to compare, so nothing is re-prepared.
        if (playUrl.isNullOrEmpty()) return

        val videoFile = cache?.getFile(playUrl)
        val sourceInfo = DownloadTaskMap.tasks[playUrl]
        val downloadLength = videoFile?.length() ?: 0L
        val sourceLength = sourceInfo?.length ?: 0L

        if (sourceLength > 0 && downloadLength > sourceLength) {
            Logger2.info(
                TAG, "fileExceptionModify download error:downloadLength=$downloadLength" +
                    ",sourceLength=$sourceLength"
            )
            // Deletion and re-prepare run on the IO dispatcher in the fragment's lifecycleScope
            // and are cancelled if that lifecycle is destroyed first; this path does not raise
            // retryCount.
            fragment.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    com.blankj.utilcode.util.FileUtils.delete(videoFile)
                    playerIns?.prepare()
                }
            }
        } else if (retryCount < 10) {
            // retryCount is incremented here and in handlePlayException and reset on each full
            // bind. Both share one budget per bound video.
            retryCount++
            playerIns?.prepare()
        }
    }

    /**
     * The first matching case wins: an oversized cache file is deleted and re-prepared, an
     * existing zero-length file is re-prepared while retryCount is below 10, and otherwise the
     * player is re-prepared while retryCount is below 3 unless DownloadCounters holds 40040 for
     * the url; anything else is reported. For example, with retryCount at 3 and no cache file, the
     * error is reported, but a zero-length cached file still gets a re-prepare.
     */
    private fun handlePlayException(errorCode: Int) {
        val video_error_map = DownloadCounters.counts
        val errorCount = video_error_map[videoInfo?.url]

        val cache = VideoCacheManager.cache
        val playUrl = videoInfo?.url
        if (playUrl.isNullOrEmpty()) return

        val videoFile = cache?.getFile(playUrl)
        val sourceInfo = DownloadTaskMap.tasks[playUrl]
        val downloadLength = videoFile?.length() ?: 0L
        val sourceLength = sourceInfo?.length ?: 0L

        when {
            sourceLength > 0 && downloadLength > sourceLength -> {
                Logger2.info(
                    TAG, "handlePlayException download error:downloadLength=$downloadLength" +
                        ",sourceLength=$sourceLength"
                )
                fragment.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        com.blankj.utilcode.util.FileUtils.delete(videoFile)
                        playerIns?.prepare()
                    }
                }
            }
            videoFile != null && videoFile.exists() && videoFile.length() == 0L && retryCount < 10 -> {
                Logger2.info(
                    TAG, "not file length,retry prepare, retryCount=$retryCount"
                )
                retryCount++
                playerIns?.prepare()
            }
            (errorCount == null || errorCount != 40040) && retryCount < 3 -> {
                Logger2.info(TAG, "retry prepare, retryCount=$retryCount")
                retryCount++
                playerIns?.prepare()
            }

            else -> {
                reportPlayError(errorCode)
            }
        }
    }

    /**
     * Only a VideoListFragment host reports, tagged with its getFromType(); in any other fragment
     * the error is dropped.
     */
    private fun reportPlayError(errorCode: Int) {
        if (fragment is VideoListFragment) {
            VideoDotReport.reportError(
                errorCode, fragment.getFromType(), videoInfo
            )
        }
    }

    /**
     * Returns at once while the player is playing. Otherwise, on an IO thread, it reattaches
     * factory callbacks, listeners and the cached surface, then starts a ready player or prepares
     * one that is not ready.
     */
    fun startPlay() {
        Logger2.info(
            TAG, "startPlay vid=${videoInfo?.vid},url:${videoInfo?.url}"
        )
        val isPlaying = playerIns?.isPlaying ?: false
        if (isPlaying) {
            Logger2.info(TAG, "video is playing and return")
            return
        }
        // Every player call below runs off the main thread, inside the fragment's lifecycleScope.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            if (videoModel == null) {
                Logger2.error(
                    TAG, "mVideoModel is null !!! " +
                        "please setVideoModel first before play , vid=${videoInfo?.vid}"
                )
                return@launch
            }

            if (fragment.activity != null) {
                PlayerManagerFactory.detachCallbacks(context = fragment.requireContext())
            }
            playerIns?.setPlayerListener(holder as PlayerListener)
            playerIns?.setPlayerListener(holder as PlayerEventFilter)
            surface?.let {
                if (it.isValid) {
                    applySurface(it)
                }
            }
            // With no interact manager, or one that is not resumed, nothing starts; the listeners
            // and surface set above stay in place.
            getInteractManagerLazy()?.let {
                if (it.isResumed) {
                    playerIns?.let { player ->
                        if (player.isReady) {
                            player.start()
                        } else {
                            player.prepare()
                        }
                    }
                }

            }
        }
    }

    /**
     * Swaps in a new view in the stored itemHolder, sized 540 by 960 when the size is unknown, and
     * restarts the player without binding the model again. It does not apply the cached surface;
     * the new view's surface callbacks do that.
     */
    fun restartPlayer() {
        if (videoModel == null) {
            return
        }
        tnVideoView?.removeSurfaceListener(this)
        tnVideoView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        tnVideoView = TnVideoView(fragment.requireContext())
        tnVideoView?.layoutParams = VideoSizeUtils.getVideoLayoutParamsWithMargin(
            fragment.requireActivity(), videoInfo?.width ?: 540,
            videoInfo?.heigh ?: 960
        )
        tnVideoView?.addSurfaceListener(this)

        tnVideoView?.let { itemHolder?.root?.addView(it) }
        tnVideoView?.initRenderContainer()
        if (fragment.activity != null) {
            PlayerManagerFactory.detachCallbacks(context = fragment.requireContext())
        }
        playerIns?.setPlayerListener(holder as PlayerListener)
        playerIns?.setPlayerListener(holder as PlayerEventFilter)
        playerIns?.start()
    }

    /**
     * Forwards the current and buffered positions to the list fragment's progress display;
     * totalDuration is not passed on.
     */
    override fun onTimeUpdate(currentPosition: Long, totalDuration: Long, bufferedPosition: Long) {
        if (fragment is VideoListFragment) {
            fragment.videoProgress?.onProgress(currentPosition, bufferedPosition)
        }
    }

    /**
     * Buffering start ends the progress display. The end of playback, which the player reports as
     * onPause2, is passed on as onStart, as in the single player.
     */
    override fun onBufferingStart(mp: Player3) {
        super.onBufferingStart(mp)
        Logger2.info(TAG, "onRenderedFirstFrame: vid=${videoInfo?.vid}}")
        if (fragment is VideoListFragment) {
            fragment.videoProgress?.onEnd()
        }
    }

    override fun onPause2(mp: Player3) {
        if (fragment is VideoListFragment) {
            fragment.videoProgress?.onStart()
        }
    }

    /**
     * Only IO errors are re-prepared, and only while NetworkUtils.isConnected() holds. There is no retry cap
     * on this path.
     */
    override fun onError(mp: Player3, code: TnPlayerErrorCode, msg: String) {
        if (code == TnPlayerErrorCode.ERROR_IO && NetworkUtils.isConnected()) {
            Logger2.error(TAG, "onError reconnect---->")
            playerIns?.prepare()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Only the lifecycle callbacks here write this flag.
        _paused = true
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        _paused = false
    }

    /**
     * The surface is stored before it is applied, so a player bound later can still get it from
     * the surface field.
     */
    override fun onSurfaceAvailable(surface: Surface) {
        Logger2.info(
            TAG, "onSurfaceAvailable: surface=$surface , hashCode=${this.hashCode()}"
        )
        this.surface = surface
        applySurface(surface)
    }

    override fun onSurfaceDestroyed(surface: Surface) {
        Logger2.info(
            TAG, "onSurfaceDestroyed: surface=$surface , vid=${videoInfo?.vid}"
        )
        this.surface = null
        // The player is given null as well, so it keeps no reference to the destroyed surface.
        applySurface(null as Surface?)
    }

    override fun onSurfaceSizeChanged(surface: Surface, width: Int, height: Int) {
        Logger2.info(
            TAG, "onSurfaceSizeChanged: surface=$surface , hashCode=${this.hashCode()}"
        )
        // Only a different Surface object is applied again; a size change on the same surface
        // leaves the player as it is.
        if (this.surface != surface) {
            this.surface = surface
            applySurface(surface)
        }
    }

    override fun onSurfaceUpdated(surface: Surface) {
        if (PlayerConfig.renderType == PlayerConfig.Render.SURFACE_VIEW) {
            Logger2.info(
                TAG, "onSurfaceUpdated: surface=$surface , vid=${videoInfo?.vid}"
            )
        }
        // Unlike onSurfaceSizeChanged, a new surface is only stored here, not applied; it reaches
        // the player at the next bindLayer or startPlay.
        if (this.surface != surface) {
            this.surface = surface
        }
    }

    /**
     * Every surface change goes through here; with no player yet, because there is no playerId or
     * the fragment is detached, it does nothing.
     */
    private fun applySurface(surface: Surface?) {
        playerIns?.setSurface(surface)
    }

    override fun onStatusChanged(mp: Player3, status: Int, msg: String?) {
        Logger2.error(
            TAG, "onError code=$status,msg:$msg,url=${videoInfo?.url}"
        )
        // When NetworkUtils.isConnected() is false, status codes are neither retried nor reported.
        if (NetworkUtils.isConnected()) {
            // For example, status 3003 with an existing zero-length cache file re-prepares through
            // handlePlayException, while a status such as 3002 is reported at once.
            when (status) {
                3001 -> {
                    Logger2.error(TAG, "onError reconnect--->")
                    fixFileException()
                }
                3003 -> handlePlayException(status)
                else -> reportPlayError(status)
            }
        }
    }

    override fun onStart(mp: Player3) {
        Logger2.info(
            TAG, "onPlayerStart: mp=$mp , vid=${videoInfo?.vid}"
        )
    }

    /**
     * Only an ActionViewHolder is torn down: its view is detached and its parent emptied, and the
     * player for the current playerId is released through the factory and dropped from the cache.
     * A SectionViewHolder keeps its view and player, and without an activity the player is neither
     * released nor dropped.
     */
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        if (holder is ActionViewHolderFactory.ActionViewHolder) {
            tnVideoView?.removeSurfaceListener(this)
            val parent = tnVideoView?.parent
            if (parent is ViewGroup) {
                Logger2.info(
                    TAG, "onViewRecycled tnVideoView:$tnVideoView," +
                        "parent:${(tnVideoView?.parent as ViewGroup).childCount}"
                )
                (tnVideoView?.parent as ViewGroup)?.removeAllViews()
                tnVideoView = null
            }

            if (fragment.activity != null) {
                PlayerManagerFactory.releasePlayerManager(
                    videoInfo?.playerId,
                    fragment.requireContext()
                )
                playerManager = null
            }

            Logger2.info(
                TAG, "onViewRecycled: position=${itemPosition}, vid=${videoInfo?.vid}"
            )
        }
    }

    /**
     * Resolves the fragment-level manager through FragmentLazyValue and caches it; while the
     * result is null the lookup runs again on the next call.
     */
    private fun getInteractManagerLazy(): VideoFragmentInteractManager? {
        if (interactManager == null) {
            val manager by FragmentLazyValue(VideoFragmentInteractManager::class.java, fragment)
            interactManager = manager
        }
        return interactManager
    }

    /**
     * Finds the controller layer on the same holder through HolderDelegate and caches it, trying
     * again while it is null.
     */
    private fun getControllerManagerLazy(): PlayerControllerLayerManager? {
        if (controllerManager == null) {
            val manager by HolderDelegate(PlayerControllerLayerManager::class.java, holder)
            controllerManager = manager
        }
        return controllerManager
    }

    /**
     * Finds the stream-ad layer on the same holder the same way; bindLayer uses it only to clear
     * its player on replace.
     */
    private fun getStreamAdManagerLazy(): StreamAdRepeatLayerManager? {
        if (streamAdManager == null) {
            val manager by HolderDelegate(StreamAdRepeatLayerManager::class.java, holder)
            streamAdManager = manager
        }
        return streamAdManager
    }

}
