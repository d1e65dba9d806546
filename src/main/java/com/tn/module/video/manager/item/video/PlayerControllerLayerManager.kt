/*
 * Drives the pause button, seek bar and loading icon of one feed item's controller layer from
 * player, lifecycle, attach/detach and network callbacks. updateLayer stores the binding, the
 * adapter position and, on a full bind, the video info; the callbacks then read that state to show
 * or hide loading, draw progress, start preloading once enough is buffered, and trigger the swipe
 * guide or lead-video animation. The player is looked up lazily from the single- or multi-player
 * layer manager of the same holder and cached until setPlayer replaces it. When the network type
 * changes, the player is prepared again only if this item is on screen and its cached file is
 * missing or shorter than the known source length.
 */
package com.tn.module.video.manager.item.video

import ad.model.FeedItem
import logging.Logger2
import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter2.LayerBinder
import app.lifecycle.observer.LifecycleObserverCallbacks
import app.lifecycle.observer.ListenerCallbacks
import app.network.listener.NetworkStatusListener
import app.ui2.ControllerBinding
import app.ui2.VideoItemBinding
import app.video.res.VideoAnimRes
import app.video2.VideoCacheManager
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.snail.sdk.exo.videocache.download.DownloadTaskMap
import com.snail.sdk.player.core.TnPlayerErrorCode
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.isGone
import com.tn.module.video.ext.isPageSelected
import com.tn.module.video.ext.isVisible
import com.tn.module.video.ext.runOnMainThread
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.guide.GuideType
import com.tn.module.video.manager.fragment.GoldAgentManager
import com.tn.module.video.manager.fragment.PreloadFragmentManager
import com.tn.module.video.manager.fragment.VideoFragmentInteractManager
import com.tn.module.video.manager.fragment.VideoListUiFragmentManager
import com.tn.module.video.util.VideoAppUtils
import com.tn.sdk.base.cache.FragmentCache
import com.tn.sdk.base.cache.FragmentLazyValue
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import events.PlayerEventFilter
import media.player.Player3
import player2.ExtendedPlayerListener
import player2.PlayerListener
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter

/**
 * 播放控制层管理：处理播放、暂停、进度、loading、引导等
 */
internal class PlayerControllerLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<ControllerBinding>, ListenerCallbacks,
    PlayerListener, PlayerEventFilter,
    LifecycleObserverCallbacks, NetworkStatusListener {

    /**
     * Resolved through ARouter on first use; only onStop reads it.
     */
    private val appProvider by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }
    /**
     * Fragment-scoped managers, created lazily; the interact manager's isResumed decides both
     * re-pausing and the app provider reset.
     */
    private val interactManager =
        FragmentLazyValue(VideoFragmentInteractManager::class.java, fragment)
    private val listUiManager = FragmentLazyValue(VideoListUiFragmentManager::class.java, fragment)
    private val goldAgentManager = FragmentLazyValue(GoldAgentManager::class.java, fragment)
    private val tag = "PlayerControllerLayerManager"

    /**
     * Null until updateLayer runs, or when the holder is not a VideoItemBinding, so every UI
     * access goes through safe calls.
     */
    private var binding: ControllerBinding? = null
    private var videoInfo: AfVideoInfo? = null

    /**
     * Stays -1 until bound; used for the visibility check, the preload start index and the
     * position-0 swipe guide.
     */
    private var position: Int = -1

    /**
     * Keeps PreloadFragmentManager.start to at most once per bind; cleared in updateLayer and on
     * detach.
     */
    private var preloadTriggered: Boolean = false
    /**
     * Edge flag so onVideoChanged fires once per crossing of animationStartDuration; cleared
     * whenever playback is back before that point, so it can fire again.
     */
    private var animationShown = false

    /**
     * Re-pauses playback that starts or leaves buffering while the fragment is not resumed; a
     * missing interact manager (null) does not pause.
     */
    private fun resumedStateIsChange() {
        if (getInteractManager()?.isResumed == false) {
            getPlayer()?.pause()
        }
    }

    //判断当前item holder是否可见
    private fun isCurrentHolderVisible(): Boolean {
        // Visible means the position equals the first or last visible item; e.g. with visible
        // range 3..4, positions 3 and 4 are visible and 5 is not. Any other fragment type yields
        // false.
        if (fragment is VideoListFragment) {
            val listFragment: VideoListFragment = fragment
            val recyclerView = listFragment.binding.pager.getChildAt(0) as RecyclerView
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            Logger2.log(
                tag,
                "currentHolderIsVisible position=$position,firstVisiblePosition=$firstVisiblePosition,lastVisiblePosition=$lastVisiblePosition"
            )
            val visible = run {
                when (position) {
                    firstVisiblePosition, lastVisiblePosition -> {
                        true
                    }

                    else -> {
                        false
                    }
                }
            }
            return visible
        }
        return false
    }

    private fun getListFragment(): VideoListFragment? {
        if (_listFragment == null) {
            if (fragment is VideoListFragment) {
                _listFragment = fragment as VideoListFragment
            }
        }
        return _listFragment
    }

    private var _listFragment: VideoListFragment? = null

    private var iPlayer: ExtendedPlayerListener? = null

    /**
     * Muted config picks the single-player manager, otherwise the multi-player one; only a
     * non-null result is cached, so a null lookup is retried on the next call, while a cached
     * player is kept even if the muted flag later changes.
     */
    fun getPlayer(): ExtendedPlayerListener? {
        if (iPlayer == null) {
            iPlayer = if (PlayerConfig.muted) {
                val singlePlayerManager: VideoSinglePlayerLayerManager? by HolderDelegate(
                    VideoSinglePlayerLayerManager::class.java,
                    holder
                )
                singlePlayerManager?.getPlayer()
            } else {
                val multiPlayerManager: VideoMultiPlayerLayerManager? by HolderDelegate(
                    VideoMultiPlayerLayerManager::class.java,
                    holder
                )
                multiPlayerManager?.playerIns
            }
        }
        return iPlayer
    }

    /**
     * Passing null drops the cache so the next getPlayer looks the player up again.
     */
    fun setPlayer(player: ExtendedPlayerListener?) {
        iPlayer = player
    }

    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): ControllerBinding? {
        val binding = holder.binding
        return if (binding is VideoItemBinding) {
            binding.layerPlayController
        } else {
            null
        }
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: ControllerBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Every update refreshes binding and position and rearms preloading; only a full bind (no
        // payload) replaces the video info and rechecks network-based loading.
        this.binding = binding
        this.position = position
        preloadTriggered = false
        if (payload == null) {
            if (multiItem is FeedItem.VideoItem) {
                videoInfo = multiItem.videoItem
            }
            refreshLoadingState()
        }
    }

    fun togglePlayPause() {
        Logger2.log(tag, "pause:playerManager=${getPlayer()}")
        // Pause button is shown while paused and hidden while playing.
        if (getPlayer()?.isPlaying == true) {
            getPlayer()?.pause()
            binding?.pauseButton?.show()
        } else {
            getPlayer()?.start()
            binding?.pauseButton?.hide()
        }
    }

    /**
     * Cover handling is posted to the main thread; the resumed check then may pause the
     * just-started player again.
     */
    override fun onStart(mp: Player3) {
        runOnMainThread { showCover() }
        resumedStateIsChange()
    }

    override fun onPause2(mp: Player3) {
        binding?.seekBar?.progress = 0
    }

    /**
     * Errors reuse the loading icon; it clears on buffering end, detach or a full rebind while
     * connected.
     */
    override fun onError(mp: Player3, code: TnPlayerErrorCode, msg: String) {
        showLoading()
    }

    override fun onBufferingStart(mp: Player3) {
        Logger2.log(tag, "onBufferingStart")
        showLoading()
    }

    override fun onBufferingEnd(mp: Player3) {
        Logger2.log(tag, "onBufferingEnd")
        resumedStateIsChange()
        hideLoadingState()
    }

    /**
     * Progress is posted to the main thread, but the preload check runs on the calling thread.
     * Integer division means at least 3000 ms must be buffered: 2999 gives 2 (no), 3000 gives 3
     * (yes).
     */
    override fun onTimeUpdate(currentMs: Long, bufferedMs: Long, durationMs: Long) {
        runOnMainThread {
            handleProgress(currentMs, durationMs)
        }
        val haveBuffered = (bufferedMs / 1000) > 2
        if (haveBuffered && !preloadTriggered) {
            preloadTriggered = true
            FragmentCache.tryGetObject(
                fragment,
                PreloadFragmentManager::class.java
            )?.start(position)
        }
    }

    override fun onStop(mp: Player3) {
        resumedStateIsChange()
        binding?.pauseButton?.hide()
        // The app provider is reset only when this list page is selected and the fragment is
        // resumed.
        if (getListFragment()?.isPageSelected() == true) {
            if (getInteractManager()?.isResumed == true) {
                getAppProvider()?.reset()
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        binding?.pauseButton?.hide()
    }

    private fun handleProgress(currentMs: Long, durationMs: Long) {
        // Integer division makes this hold for currentMs 4000..4999 on item 0, so every time
        // update in that second can reach showGuide while the player is playing outside PiP on the
        // selected page.
        if (position == 0 && currentMs / 1000 == 4L) {
            if (getPlayer()?.isPlaying == true && !VideoAppUtils.isInPipMode(fragment.context)) {
                if (getListFragment()?.isPageSelected() == true) {
                    GuideManager.showGuide(GuideType.SWIPE)
                }
            }
        }
        // Lead videos notify the list fragment's progress view once playback reaches
        // animationStartDuration.
        videoInfo?.let { videoInfo ->
            if (videoInfo.leadVideo) {
                if (currentMs >= videoInfo.animationStartDuration) {
                    if (!animationShown) {
                        animationShown = true
                        getListFragment()?.videoProgress?.onVideoChanged(videoInfo)
                    }
                } else {
                    animationShown = false
                }
            }
        }
        updateProgress(currentMs, durationMs)
    }

    private fun showCover() {
        binding?.pauseButton?.hide()
    }

    private fun updateProgress(currentMs: Long, durationMs: Long) {
        if (!VideoAppUtils.isInPipMode(fragment.context)) {
            // Float division gives a percentage, e.g. 15000 of 60000 ms gives 25; with durationMs
            // 0 it becomes Infinity (Int.MAX_VALUE) or NaN (0) when currentMs is also 0.
            val progress = ((currentMs.toFloat() / durationMs) * 100).toInt()
            binding?.seekBar?.progress = progress
        }
    }

    private fun refreshLoadingState() {
        // Offline at bind time shows loading right away; otherwise any leftover loading icon is
        // hidden.
        if (NetworkUtils.isConnected()) {
            hideLoadingState()
        } else {
            showLoading()
        }
    }

    fun resetProgress() {
        binding?.seekBar?.progress = 0
        getPlayer()?.seekTo(0L)
    }

    private fun showLoading() {
        // Despite the name, this holds isGone, so the icon and animation start only when it is
        // hidden, and repeat calls don't restart the animation.
        val isLoadingIconVisible = binding?.loadingIcon?.isGone()
        if (isLoadingIconVisible == true) {
            binding?.seekBar?.hide()
            binding?.loadingIcon?.show()
            binding?.loadingIcon?.bringToFront()
            // Animation is skipped in PiP mode; the icon still shows.
            if (!VideoAppUtils.isInPipMode(fragment.activity)) {
                val loadingAnim: Animation =
                    AnimationUtils.loadAnimation(fragment.requireActivity(), VideoAnimRes.video_loading_anim)
                binding?.loadingIcon?.startAnimation(loadingAnim)
            }
        }
    }

    private fun hideLoadingState() {
        // Only acts when the icon is visible, so the seek bar is not re-shown redundantly.
        val isLoadingIconVisible = binding?.loadingIcon?.isVisible()
        if (isLoadingIconVisible == true) {
            binding?.loadingIcon?.hide()
            binding?.seekBar?.show()
            binding?.loadingIcon?.clearAnimation()
        }
    }

    override fun notifyListenerWithData(holder: VideoFeedAdapter.ViewHolder?, multiItem: FeedItem) {
        Logger2.log(tag, "onViewAttachedToWindow position:$position")
    }

    override fun onPause(owner: LifecycleOwner) {
        Logger2.log(tag, "fragment onPause position=$position")
        isCurrentHolderVisible()
    }

    /**
     * On detach, loading is hidden and preloading rearmed so the next attach can trigger it again.
     */
    override fun notifyListener(holder: VideoFeedAdapter.ViewHolder?) {
        Logger2.log(tag, "onViewDetachedFromWindow position:$position")
        hideLoadingState()
        isCurrentHolderVisible()
        preloadTriggered = false
    }

    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
    }

    override fun getLayerIds(): List<Int> {
        // Fixed layer id 2 for this controller layer.
        return mutableListOf(2)
    }

    override fun onNetworkTypeChanged(type: NetworkUtils.NetworkType?) {
        // Off-screen items ignore network changes so hidden players are not prepared.
        if (!isCurrentHolderVisible()) {
            Logger2.log(tag, "onConnected:视频未显示在屏幕")
            return
        }
        val cache = VideoCacheManager.cache
        val url = videoInfo?.url
        if (url.isNullOrEmpty()) return
        val file = cache?.getFile(url)
        if (file != null && file.exists()) {
            val task = DownloadTaskMap.tasks[url]
            // With no download task the source length is 0, so any existing cached file counts as
            // complete and no prepare happens; e.g. file 2 MB, task 5 MB gives prepare.
            val sourceLength = task?.length ?: 0L
            val downloadFileLength = file.length()
            Logger2.log(
                tag,
                "onConnected:downloadFileLength=$downloadFileLength, sourceLength=$sourceLength,url=$url"
            )
            if (downloadFileLength < sourceLength) {
                getPlayer()?.prepare()
            } else {
                Logger2.log(tag, "onConnected:已经下载完成，联网不需要再次下载")
            }
        } else {
            Logger2.log(tag, "onConnected:文件未下载")
            // No cached file at all, so the player is prepared to fetch from the network.
            getPlayer()?.prepare()
        }
    }

    override fun onDisconnected() {
    }

    /**
     * Renames the JVM method so it does not clash with the accessor generated for the delegated
     * appProvider property.
     */
    @JvmName("appProviderOrNull")
    private fun getAppProvider(): IAppProvider? = appProvider

    /**
     * Returns null when the fragment provides no such manager, which callers treat as neither
     * resumed nor paused.
     */
    private fun getInteractManager(): VideoFragmentInteractManager? {
        return interactManager.value
    }
}
