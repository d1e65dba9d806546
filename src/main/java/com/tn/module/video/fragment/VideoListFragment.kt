/*
 * Holds the feed fragment's few fields and wires a fixed list of twelve managers into it. onCreate
 * reads the arguments and builds the managers in order. onViewCreated subscribes them to lifecycle
 * and page events and calls their onRetry, and the first resume triggers lazyInit once per
 * fragment. onDestroyView undoes the subscriptions. The VideoListCallback methods forward to the
 * interaction manager looked up in FragmentCache, and the page and play helpers post delayed work
 * on the pager.
 */
package com.tn.module.video.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import app.ui2.VideoListBinding
import app.video.player.PlaybackListener
import app.video.player.VideoListCallback
import callbacks.OnPageChangeListener
import callbacks.BundleCallback
import callbacks.Reloadable
import com.tn.module.video.manager.fragment.GoldAgentManager
import com.tn.module.video.manager.fragment.NetworkFragmentManager
import com.tn.module.video.manager.fragment.PlayerListFragmentManager
import com.tn.module.video.manager.fragment.PlayerScrollFragmentManager
import com.tn.module.video.manager.fragment.PreloadFragmentManager
import com.tn.module.video.manager.fragment.TornetraFragmentManager
import com.tn.module.video.manager.fragment.VideoExtFragmentManager
import com.tn.module.video.manager.fragment.VideoFragmentInteractManager
import com.tn.module.video.manager.fragment.VideoListUiFragmentManager
import com.tn.module.video.manager.fragment.VideoStatusFragmentManager
import com.tn.module.video.manager.fragment.ViewPage2FragmentManager
import com.tn.module.video.manager.fragment.WebAdStatusManager
import com.tn.sdk.base.cache.FragmentCache

/**
 * The vertical video feed: a ViewPager2 of video and image items. The fragment only holds the
 * page state read from its arguments and hands every job to the fragment managers beside it:
 * each is kept in FragmentCache under this fragment, gets the lifecycle events, the pager's
 * page events, and the initial (onRetry) and deferred (lazyInit) setup.
 *
 * Arguments: "pageType" (1 home feed, 2 a user's list, 3 one incentive video, 4 one video from a
 * notice; 1 when absent), "source_for_videos" (the list's source), "from_type" (report page id).
 */
class VideoListFragment : Fragment(), VideoListCallback {

    lateinit var binding: VideoListBinding
        private set

    var pageType: Int = 1
        private set

    var source: String? = null
        private set

    var fromType: Int = 1
        /**
         * The property getter gets another JVM name because the explicit getFromType below would
         * clash with it; Java callers use getFromType.
         */
        @JvmName("fromTypeValue") get
        private set

    fun getFromType(): Int = fromType

    /** Told the play progress of the current video; set through setPlaybackListener. */
    var videoProgress: PlaybackListener? = null

    /** Whether the host shows this feed (its tab is selected and visible). */
    var isPageVisible: Boolean = true
        private set

    /**
     * Keeps creation order, so every broadcast below reaches the managers in the order they are
     * listed in onCreate; each broadcast picks its managers with filterIsInstance.
     */
    private val managers = mutableListOf<Any>()
    /**
     * A fragment field, not tied to the view, so lazyInit runs once per fragment instance even
     * when the view is destroyed and created again.
     */
    private var lazyInitDone = false

    private val lazyInitObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            if (!lazyInitDone) {
                lazyInitDone = true
                managers.filterIsInstance<Reloadable>().forEach { it.lazyInit() }
            }
        }
    }

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            pageListeners().forEach { it.onPageScrolled(position, positionOffset, positionOffsetPixels) }
        }

        override fun onPageSelected(position: Int) {
            pageListeners().forEach { it.onPageSelected(position) }
        }

        override fun onPageScrollStateChanged(state: Int) {
            pageListeners().forEach { it.onPageScrollStateChanged(state) }
            // Focus is reported only once scrolling settles, using the pager's current item, after
            // the state change itself was forwarded; listeners can then act on the settled page
            // rather than on each page passed.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                val position = binding.pager.currentItem
                pageListeners().forEach { it.onPageFocused(position) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Null arguments and a missing key both give 1, the home feed.
        pageType = args?.getInt("pageType", 1) ?: 1
        source = args?.getString("source_for_videos")
        // from_type falls back to pageType, e.g. a notice page (4) without from_type reports 4.
        fromType = args?.getInt("from_type", pageType) ?: pageType
        FragmentCache.observeLifecycle(this)
        // Order matters: the list UI (adapter, data) first, the player next, the rest after.
        listOf(
            VideoListUiFragmentManager(this),
            PlayerListFragmentManager(this),
            ViewPage2FragmentManager(this),
            VideoStatusFragmentManager(this),
            NetworkFragmentManager(this),
            PreloadFragmentManager(this),
            PlayerScrollFragmentManager(this),
            TornetraFragmentManager(this),
            VideoExtFragmentManager(this),
            WebAdStatusManager(this),
            GoldAgentManager(this),
            VideoFragmentInteractManager(this)
        ).forEach { manager ->
            managers.add(manager)
            // Registered in FragmentCache under this fragment so interact() and
            // refreshPlayPosition can find the managers by class.
            FragmentCache.putObject(this, manager)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = VideoListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These observers go on the fragment's lifecycle, which is already created here; a
        // LifecycleRegistry replays the missed events to a newly added observer, so the managers
        // still get onCreate. They are added per view and removed in onDestroyView, so a new view
        // does not register them twice.
        managers.filterIsInstance<DefaultLifecycleObserver>().forEach { lifecycle.addObserver(it) }
        lifecycle.addObserver(lazyInitObserver)
        binding.pager.registerOnPageChangeCallback(pageCallback)
        // onRetry runs on every view creation; saved bundles reach BundleCallback managers only
        // after it, and only when there is saved state.
        managers.filterIsInstance<Reloadable>().forEach { it.onRetry() }
        savedInstanceState?.let { saved -> managers.filterIsInstance<BundleCallback>().forEach { it.onBundleReceived(saved) } }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A feed whose tab was not shown stays paused when it is restored.
        outState.putInt(TAB_SAVE_INSTANCE, if (isPageVisible) TAB_STATE_PLAYING else TAB_STATE_PAUSED)
    }

    override fun onDestroyView() {
        // Unregistered before super so the pager stops sending page events to the managers once
        // the view goes away.
        binding.pager.unregisterOnPageChangeCallback(pageCallback)
        managers.filterIsInstance<DefaultLifecycleObserver>().forEach { lifecycle.removeObserver(it) }
        lifecycle.removeObserver(lazyInitObserver)
        super.onDestroyView()
    }

    private fun pageListeners() = managers.filterIsInstance<OnPageChangeListener>()

    /**
     * Null when FragmentCache holds no such manager for this fragment; the forwarding methods
     * below then do nothing.
     */
    private fun interact(): VideoFragmentInteractManager? =
        FragmentCache.tryGetObject(this, VideoFragmentInteractManager::class.java)

    fun getPageFrom(): String? = source

    /** Key of this feed's view holders in HolderCache. */
    fun holderCacheKey(): Context? = context

    /** Moves the pager to index after delay ms. */
    fun selectPage(index: Int, smoothScroll: Boolean, delay: Long = 0L) {
        // Checked before posting and again inside the runnable, since the view can be destroyed
        // during the delay. The index must fall within the adapter's item count: with 5 items, 5
        // is ignored, and with no adapter the count is 0 so the pager does not move.
        if (view == null) return
        binding.pager.postDelayed({
            if (view != null && index >= 0 && index < (binding.pager.adapter?.itemCount ?: 0)) {
                binding.pager.setCurrentItem(index, smoothScroll)
            }
        }, delay)
    }

    fun scrollToPosition(position: Int, smoothScroll: Boolean, delay: Long = 0L) =
        selectPage(position, smoothScroll, delay)

    /** Starts playing the item at index again after delay ms, without moving the pager. */
    fun refreshPlayPosition(index: Int, delay: Long = 0L) {
        if (view == null) return
        binding.pager.postDelayed({
            // Calls the player manager's onPageSelected directly, so only playback restarts; the
            // other page listeners and the pager position are left alone.
            FragmentCache.tryGetObject(this, PlayerListFragmentManager::class.java)?.onPageSelected(index)
        }, delay)
    }

    override fun onRefreshRequested() {
        interact()?.onRefreshRequested()
    }

    override fun onLoadMoreRequested() {
        interact()?.onLoadMoreRequested()
    }

    override fun setLoadingState(state: Boolean) {
        interact()?.setLoadingState(state)
    }

    override fun onSwipeStarted() {
        interact()?.onSwipeStarted()
    }

    override fun reportVideoEvent(eventType: String, videoId: String, videoUrl: String, videoTitle: String) {
        interact()?.reportVideoEvent(eventType, videoId, videoUrl, videoTitle)
    }

    override fun setPlaybackListener(listener: PlaybackListener) {
        // Also kept on the fragment, so videoProgress is set even when the interaction manager is
        // not found.
        videoProgress = listener
        interact()?.setPlaybackListener(listener)
    }

    override fun onPageSelected2() {
        interact()?.onPageSelected2()
    }

    override fun setMuted(muted: Boolean) {
        interact()?.setMuted(muted)
    }

    override fun onLogin() {
        interact()?.onLogin()
    }

    override fun updateVideoStatus(videoId: String, favoriteStatus: Int) {
        interact()?.updateVideoStatus(videoId, favoriteStatus)
    }

    override fun setVisible(visible: Boolean) {
        // Recorded before forwarding because onSaveInstanceState reads it to save the playing or
        // paused tab state.
        isPageVisible = visible
        interact()?.setVisible(visible)
    }

    companion object {
        /**
         * Bundle key and its two values, written in onSaveInstanceState.
         */
        const val TAB_SAVE_INSTANCE = "tab_save_instance"
        const val TAB_STATE_PLAYING = 0
        const val TAB_STATE_PAUSED = 1

        @JvmStatic
        fun newInstance(arguments: Bundle?): VideoListFragment = VideoListFragment().apply {
            // The bundle is set as given; onCreate later reads pageType, source_for_videos and
            // from_type from it.
            this.arguments = arguments
        }
    }
}
