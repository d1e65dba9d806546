/*
 * Runs video and audio playback for the pages of a ViewPager2 feed inside VideoListFragment.
 * Page-selection and scroll-idle callbacks stop the previously selected page and start the new
 * one. Each page is reached through its view holder and the layer manager attached to it, which
 * holds the player. Fragment lifecycle callbacks pause and resume only the selected page, with
 * isPause and isStop keeping those transitions from repeating. Each pause or stop closes the
 * player's gathered dot events with a finish event, filters them and reports them against the
 * matching feed item.
 */
package com.tn.module.video.manager.fragment

import app.adapter.ActionViewHolderFactory.ActionViewHolder
import app.adapter.ProgressViewHolderFactory.ProgressViewHolder
import app.adapter.SectionViewHolderFactory.SectionViewHolder
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.audio.AudioLayerManager
import callbacks.BundleCallback
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import com.alibaba.android.arouter.launcher.ARouter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.snail.sdk.player.core.bean.MediaDotEventName
import com.snail.sdk.player.core.config.PlayerConfig
import com.snail.sdk.player.view.TnVideoView
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.cache.HolderCache
import com.tn.module.video.dot.VideoDotEvents
import com.tn.module.video.dot.VideoDotReport
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.isState1
import com.tn.module.video.ext.isState2
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.item.video.PlayerControllerLayerManager
import com.tn.module.video.manager.item.video.VideoMultiPlayerLayerManager
import com.tn.module.video.manager.item.video.VideoSinglePlayerLayerManager
import com.tn.module.video.util.ScreenSizeUtils
import com.tn.module.video.util.VideoSizeUtils
import com.tn.sdk.base.cache.FragmentLazyValue
import com.tn.sdk.base.cache.tryGetObject
import media.dot.MediaDotBean
import media.dot.MediaDotEvent
import logging.Logger2
import ad.model.FeedItem
import player.factory.PlayerManagerFactory
import player2.ExtendedPlayerListener
import app.video.CpuBlacklist
import java.util.concurrent.CopyOnWriteArrayList

class PlayerListFragmentManager(
    private val fragment: VideoListFragment
) : OnPageChangeListener, Reloadable, DefaultLifecycleObserver, BundleCallback {

    companion object {
        private const val TAG = "PlayerListFragmentManager"
    }

    //当前选择的item
    private var currentSelectedPosition = -1
    /**
     * Page that was last started and must be stopped on the next selection; -1 before any page was
     * selected.
     */
    private var lastSelectedPosition = -1
    /**
     * Time in milliseconds of the last selection the debounce accepted; an event is accepted only
     * once 400 ms have passed since this value.
     */
    private var lastAcceptedTime = 0L
    private var lastEventTime = 0L

    /**
     * Set by pausePlayByLife and cleared by resumePlayByLife, so a second pause or resume in a row
     * does nothing.
     */
    private var isPause = false
    /**
     * Set by onStopped; while it stays true, onResume does not restart playback, and only a direct
     * resumePlayByLife call clears it.
     */
    private var isStop = false
    /**
     * Value restored from the bundle; when it equals TAB_STATE_PAUSED, the next play of an item is
     * paused at once, and the value is then set to -1 so this happens only once.
     */
    private var saveState = 0

    /**
     * Resolved through ARouter on first use; every call on it is null-safe, so without a provider
     * the tab and interstitial calls are skipped.
     */
    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    /**
     * Gives access to the feed adapter, whose items are matched by position when finish dots are
     * reported.
     */
    private val videoListUiManager by FragmentLazyValue(VideoListUiFragmentManager::class.java, fragment)

    override fun onRetry() {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager2.SCROLL_STATE_IDLE -> {
                Logger2.debug(
                    TAG,
                    "onPageScrollStateChanged SCROLL_STATE_IDLE " +
                            "lastSelectedPosition=$lastSelectedPosition,currentSelectedPosition=$currentSelectedPosition"
                )
                // Page 0 is skipped because onPageSelected already plays it at once, and playing
                // it again here would start it twice.
                if (currentSelectedPosition != 0) {
                    playPosition(currentSelectedPosition)
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        Logger2.debug(
            TAG,
            "onPageSelected: position=$position,lastSelectedPosition=$lastSelectedPosition,currentSelectedPosition=$currentSelectedPosition"
        )
        currentSelectedPosition = position
        // Position 0 stops the previous item and plays at once. Other positions only stop the
        // previous item here, and playback waits for onPageScrollStateChanged to reach idle,
        // unless the pager is idle already: an immediate change sends no scroll state, and its page
        // plays once it is laid out.
        if (currentSelectedPosition == 0) {
            // Example: going from page 3 to page 0 stops page 3, sets both positions to 0 and
            // starts page 0 without waiting for the pager to settle.
            stopPosition(lastSelectedPosition)
            lastSelectedPosition = 0
            currentSelectedPosition = 0
            playPosition(currentSelectedPosition)
        } else {
            currentSelectedPosition = position
            if (lastSelectedPosition != currentSelectedPosition) {
                // Example: selecting page 4 after page 3 stops page 3 and records 4, so the next
                // selection stops page 4.
                stopPosition(lastSelectedPosition)
                lastSelectedPosition = currentSelectedPosition
            }
            if (fragment.binding.pager.scrollState == ViewPager2.SCROLL_STATE_IDLE) fragment.binding.pager.post { playPosition(position) }
        }
        if (!isDebounceElapsed()) return
    }

    override fun onPause(owner: LifecycleOwner) {
        Logger2.debug(TAG, "onPause position=$currentSelectedPosition")
        pausePlayByLife()
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger2.debug(TAG, "onResume position=$currentSelectedPosition  isStop:$isStop")
        if (isStop) return
        resumePlayByLife()
    }

    override fun onBundleReceived(bundle: Bundle) {
        saveState = bundle?.run { getInt(VideoListFragment.TAB_SAVE_INSTANCE, -1) } ?: 0
    }

    /**
     * Sets isStop before pausing, so a later onResume leaves the page paused.
     */
    fun onStopped(removeCache: Boolean) {
        isStop = true
        pausePlayByLife()
    }

    fun resumePlayByLife() {
        // The screen is kept on before the guards run, so this applies even when nothing is
        // resumed.
        ScreenSizeUtils.setKeepScreenOn(fragment.requireActivity(), true)
        Logger2.debug(TAG, "resumePlayByLife isPause=$isPause")
        // Nothing is resumed unless a page was selected, the fragment is attached and an earlier
        // pausePlayByLife set isPause.
        if (currentSelectedPosition < 0 || fragment.context == null) return
        if (!isPause) return
        isPause = false
        isStop = false
        Logger2.debug(TAG, "onResume: currentSelectedPosition=$currentSelectedPosition")
        // ViewPager2 holds its pages in a RecyclerView that is its first child; only holders bound
        // there are found.
        val holder = (fragment.binding.pager.getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(currentSelectedPosition)
        if (holder is ProgressViewHolder) {
            val audioLayer by HolderDelegate(AudioLayerManager::class.java, holder)
            // An audio page whose layer reports no background music stays paused; a missing layer
            // counts as having music.
            val noMusic = audioLayer?.hasBackgroundMusic() == false
            if (noMusic) {
                Logger2.debug(TAG, "no music not resume play")
                return
            }
            getPlayer(currentSelectedPosition)?.start()
        }

        if (holder is ActionViewHolder) {
            if (PlayerConfig.isSinglePlayer()) {//单播
                val singleLayer by HolderDelegate(VideoSinglePlayerLayerManager::class.java, holder)
                // With a texture view and no surface, the player has nothing to draw on, so
                // playback is rebuilt with startPlay; blacklisted hardware on a surface view is
                // rebuilt the same way; any other case resumes the existing player.
                if (singleLayer?.surface == null && PlayerConfig.renderType == PlayerConfig.Render.TEXTURE_VIEW) {
                    singleLayer?.startPlay()
                } else if (PlayerConfig.renderType == PlayerConfig.Render.SURFACE_VIEW && CpuBlacklist.isBlacklistedHardware()) {
                    singleLayer?.startPlay()
                } else {
                    getPlayer(currentSelectedPosition)?.start()
                }
            } else {//多播
                val multirLayer by HolderDelegate(VideoMultiPlayerLayerManager::class.java, holder)
                // The multi-player path restarts only when a texture view has lost its surface and
                // otherwise resumes the player.
                if (multirLayer?.surface == null && PlayerConfig.renderType == PlayerConfig.Render.TEXTURE_VIEW) {
                    multirLayer?.restartPlayer()
                } else {
                    getPlayer(currentSelectedPosition)?.start()
                }
            }
        }

        if (holder is SectionViewHolder) {
            if (PlayerConfig.isSinglePlayer()) {//单播
                val singleLayer by HolderDelegate(VideoSinglePlayerLayerManager::class.java, holder)
                if (singleLayer?.surface == null && PlayerConfig.renderType == PlayerConfig.Render.TEXTURE_VIEW) {
                    singleLayer?.startPlay()
                } else if (PlayerConfig.renderType == PlayerConfig.Render.SURFACE_VIEW && CpuBlacklist.isBlacklistedHardware()) {
                    singleLayer?.startPlay()
                } else {
                    getPlayer(currentSelectedPosition)?.start()
                }
            } else {//多播
                val multirLayer by HolderDelegate(VideoMultiPlayerLayerManager::class.java, holder)
                if (multirLayer?.surface == null && PlayerConfig.renderType == PlayerConfig.Render.TEXTURE_VIEW) {
                    multirLayer?.restartPlayer()
                } else {
                    getPlayer(currentSelectedPosition)?.start()
                }
            }
        }
    }

    fun pausePlayByLife() {
        ScreenSizeUtils.setKeepScreenOn(fragment.requireActivity(), false)
        Logger2.debug(
            TAG,
            "pausePlayByLife isPause=" + isPause + ",currentSelectedPosition=" + currentSelectedPosition
        )
        if (fragment.context == null) return
        // The guard makes onPause followed by onStopped pause and report only once.
        if (isPause) return
        isPause = true
        if (currentSelectedPosition >= 0) {
            getPlayer(currentSelectedPosition)?.pause(true, true)
            //for 对当前播放的正在播放的视频暂停播放一次性补充埋点数据
            sendPlayerFinishDot(currentSelectedPosition, true)
        }
    }

    /**
     * Adds a finish event to the player's live dot bean, then reports a filtered clone of it while
     * the live bean is reset for the next session. Exceptions go to Crashlytics and are swallowed,
     * so stopping and pausing carry on even when reporting fails.
     */
    private fun sendPlayerFinishDot(position: Int, stop: Boolean) {
        try {
            val player = getPlayer(position)
            val dotBean = player?.getRenderView()
            dotBean?.eventList?.add(
                MediaDotEvent(
                    MediaDotEventName.ON_PLAYER_FINISH
                )
            )
            if (dotBean != null) {
                // The clone is taken before reset, so the report keeps the events that reset
                // clears from the live bean.
                val mCopyDotBean = dotBean.clone() as MediaDotBean
                fixDotBeanEvents(mCopyDotBean)
                dotBean.reset(stop)
                //取当前位置对应的AfVideoInfo
                val items = videoListUiManager?.adapter?.items
                // Positions past the end of the adapter list have no item to report against, so
                // nothing is sent.
                if (position >= (items?.size ?: 0)) {
                    return
                }
                val item = items?.get(position)
                if (item is FeedItem.VideoItem) {
                    Logger2.debug(TAG, "onPlayerFinishDot addPlayerFinishDot--------->")
                    VideoDotReport.reportPlayerFinish(
                        item.videoItem,
                        mCopyDotBean,
                        dotBean,
                        pageId = fragment.fromType,
                        byForce = stop
                    )
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Starts the page through the layer that matches its holder type and the single or multi
     * player mode. Only action and audio pages notify the provider of the shown page, and only
     * action pages apply the saved paused state.
     */
    private fun playPosition(position: Int) {
        Logger2.debug(TAG, "playPosition: position=$position")
        val holder = getViewHolder(position)
        if (holder is ActionViewHolder) {
            if (PlayerConfig.isSinglePlayer()) {//单播
                Logger2.debug(
                    TAG,
                    "singlePlayPosition: position=$position , viewHolder=" + holder
                )
                val singleLayer by HolderDelegate(VideoSinglePlayerLayerManager::class.java, holder)
                singleLayer?.startPlay()
                pauseAfterSavedInstance()
            } else {//多播
                Logger2.debug(
                    TAG,
                    "MultiPlayPosition: position=$position , viewHolder=" + holder
                )
                val multiLayer by HolderDelegate(VideoMultiPlayerLayerManager::class.java, holder)
                multiLayer?.startPlay()
                pauseAfterSavedInstance()
            }
            notifyPageDisplayed(position)
        }

        if (holder is SectionViewHolder) {
            if (PlayerConfig.isSinglePlayer()) {//单播
                val singleLayer by HolderDelegate(VideoSinglePlayerLayerManager::class.java, holder)
                singleLayer?.startPlay()
            } else {//多播
                val multiLayer by HolderDelegate(VideoMultiPlayerLayerManager::class.java, holder)
                multiLayer?.startPlay()
            }
        }

        if (holder is ProgressViewHolder) {
            val audioLayer by HolderDelegate(AudioLayerManager::class.java, holder)
            audioLayer?.startPlayback()
            notifyPageDisplayed(position)
        }
    }


    /**
     * 页面播放时通知appProvider，满足条件时展示插屏广告
     */
    private fun notifyPageDisplayed(position: Int) {
        // Example: with 10 items on position 9, the third showInterstitial argument is false
        // because the page is the last one.
        val pageListenerWrapper = fragment.binding.pager.getChildAt(0)
        (pageListenerWrapper as RecyclerView).adapter?.let {
            appProvider?.setPageTab(position, it.itemCount)
            if (fragment.isState1()) {
                val fragmentManager = fragment.childFragmentManager
                appProvider?.showInterstitial(
                    fragmentManager,
                    currentSelectedPosition,
                    currentSelectedPosition < it.itemCount - 1,
                    1
                )
            }
        }
        // The provider cache is cleared in either state, even when no adapter is attached.
        if (fragment.isState1() || fragment.isState2()) {
            appProvider?.clearCache()
        }
    }

    /**
     * Reports the finish dot first, while the player's events are still intact, then pauses the
     * player and detaches the player factory's callbacks from the context.
     */
    private fun stopPosition(position: Int) {
        Logger2.debug(TAG, "stopPosition: position=$position")
        sendPlayerFinishDot(position, false)
        getPlayer(position)?.pause(true, false)
        fragment.context?.run {
            PlayerManagerFactory.detachCallbacks(fragment.requireContext())
        }
        val holder = getViewHolder(lastSelectedPosition)

        if (holder is ActionViewHolder) {
            val control by HolderDelegate(PlayerControllerLayerManager::class.java, holder)
            control?.resetProgress()
        }
        // In single-player mode, the TnVideoView found for this fragment is taken off the page by
        // clearing every child of its parent.
        if (PlayerConfig.isSinglePlayer()) {
            val con: FrameLayout? = tryGetObject(fragment, TnVideoView::class.java)
            con?.run {
                if (parent is ViewGroup) {
                    (parent as ViewGroup).removeAllViews()
                }
            }
        }
    }

    /**
     * Prefers the holder bound in the pager's RecyclerView and falls back to HolderCache for the
     * same context and position, so pages that are no longer bound can still be reached.
     */
    private fun getViewHolder(position: Int): RecyclerView.ViewHolder? {
        var holder: RecyclerView.ViewHolder? =
            (fragment.binding.pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)
        if (holder == null) holder = HolderCache.getHolder(fragment.context, position)
        if (holder is ActionViewHolder) return holder
        return holder
    }

    /**
     * Rebuilds the event list: after a pause event only start events are kept, and after a buffer
     * start only buffer end events are kept. Example: [pause, progress, start, seek] becomes
     * [pause, start, seek], because progress neither follows a start nor is one.
     */
    private fun fixDotBeanEvents(newDotBean: MediaDotBean) {
        Logger2.debug(TAG, "newDotBean=$newDotBean")
        val eventList = CopyOnWriteArrayList<MediaDotEvent>()
        newDotBean.eventList.forEach {
            val lastEvent = if (eventList.isNotEmpty()) eventList.last() else null
            if (lastEvent?.name == VideoDotEvents.playerPauseEvent) {
                if (it.name in VideoDotEvents.playerStartEvents) {
                    eventList.add(it)
                }
            } else if (lastEvent?.name == VideoDotEvents.bufferStartEvent) {
                if (it.name in VideoDotEvents.bufferEndEvents) {
                    eventList.add(it)
                }
            } else {
                eventList.add(it)
            }
        }
        newDotBean.eventList = eventList
        Logger2.debug(TAG, "fixNewDotBean=$newDotBean")
    }

    /**
     * Returns the player of the layer that matches the holder type and player mode, or null for a
     * missing holder or any other holder type.
     */
    fun getPlayer(position: Int): ExtendedPlayerListener? {
        val holder = getViewHolder(position)
        if (holder is ActionViewHolder) {
            if (PlayerConfig.isSinglePlayer()) {
                val singleLayer by HolderDelegate(VideoSinglePlayerLayerManager::class.java, holder)
                return singleLayer?.getPlayer()
            }
            val multiLayer by HolderDelegate(VideoMultiPlayerLayerManager::class.java, holder)
            return multiLayer?.playerIns
        }

        if (holder is SectionViewHolder) {
            if (PlayerConfig.isSinglePlayer()) {
                val singleLayer by HolderDelegate(VideoSinglePlayerLayerManager::class.java, holder)
                return singleLayer?.getPlayer()
            }
            val multiLayer by HolderDelegate(VideoMultiPlayerLayerManager::class.java, holder)
            return multiLayer?.playerIns
        }

        if (holder is ProgressViewHolder) {
            val audioLayer by HolderDelegate(AudioLayerManager::class.java, holder)
            return audioLayer?.obtainPlayer()
        }
        return null
    }

    /** Applies the page's mute switch to the player of the selected position. */
    fun onMuteChanged(mute: Boolean) {
        if (currentSelectedPosition >= 0) getPlayer(currentSelectedPosition)?.setMuted(mute)
    }

    /**
     * for debounce
     * @return true 接收回调 false 忽略回调
     */
    private fun isDebounceElapsed(): Boolean {
        val currentTime = System.currentTimeMillis()
        lastEventTime = currentTime
        val diffTime = (currentTime - lastAcceptedTime)
        return if (diffTime < 400) {
            Logger2.debug(TAG, "diffTime=${diffTime}")
            false
        } else {
            lastAcceptedTime = currentTime
            true
        }
    }

    /**
     * Plays whatever page is recorded as selected; at -1 the holder lookup decides whether
     * anything starts.
     */
    fun playCurrentPosition() {
        playPosition(currentSelectedPosition)
    }

    /**
     * 保存的状态匹配时，暂停当前播放器一次
     */
    private fun pauseAfterSavedInstance() {
        Logger2.debug(TAG, "pauseAfterSavedInstance saveState=$saveState")
        if (saveState == VideoListFragment.TAB_STATE_PAUSED) {
            saveState = -1
            // VideoSizeUtils is reset together with this one-time pause.
            getPlayer(currentSelectedPosition)?.pause()
            VideoSizeUtils.reset()
        }
    }
}
