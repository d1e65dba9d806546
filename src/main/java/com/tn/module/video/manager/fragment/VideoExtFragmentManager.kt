/*
 * Shows and hides guide popups for a video list fragment, acting as both its lifecycle observer
 * and its page-change listener. onPageSelected stores the index, and onPageFocused then reads that
 * stored index rather than its own argument to pick the adapter item. The item's scene type
 * decides whether the inspire guide is dismissed or shown. Resume starts a 20-second stay timer
 * that flags the inspire guide and shows it, and pause cancels the timer.
 */
package com.tn.module.video.manager.fragment

import logging.Logger2
import ad.model.FeedItem
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.guide.GuideType
import com.tn.module.video.manager.guide.CameraGuideManager
import com.tn.module.video.manager.guide.InspireGuideManager
import com.tn.module.video.manager.guide.SwipeGuideManager
import com.tn.sdk.base.cache.FragmentLazyValue
import com.tn.sdk.base.cache.getGuideObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import callbacks.OnPageChangeListener

class VideoExtFragmentManager(val fragment: VideoListFragment) : DefaultLifecycleObserver,

    OnPageChangeListener {
    private val tag = "VideoExtFragmentManager"

    private val uiFragmentManager: VideoListUiFragmentManager? by FragmentLazyValue(VideoListUiFragmentManager::class.java, fragment)

    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    /**
     * Starts at 0 and changes only in onPageSelected, so focus before any selection uses the first
     * item.
     */
    private var pageIndex = 0

    /**
     * Holds the single running stay timer; it is cancelled before each resume replaces it.
     */
    private var timerJob: Job? = null

    private var inspireGuideManager: InspireGuideManager? = null

    /**
     * Caches the lookup, but a null result is not cached, so the lookup is retried on the next
     * call.
     */
    private fun getInspireGuideManager(): InspireGuideManager? {
        if (inspireGuideManager == null) {
            inspireGuideManager =
                fragment.getGuideObject(InspireGuideManager::class.java)
        }
        return inspireGuideManager
    }

    /**
     * Same lazy caching as getInspireGuideManager, including the retry after a null lookup.
     */
    private var guide: CameraGuideManager? = null
        get() {
            if (field == null) {
                field = fragment.getGuideObject(CameraGuideManager::class.java)
            }
            return field
        }

    override fun onPageFocused(position: Int) {
        val uiFragmentManager = uiFragmentManager
        val itemList = uiFragmentManager?.adapter?.items
        // A null adapter or list counts as size 0, so it always returns here; with 3 items, index
        // 3 also returns early.
        if (pageIndex < 0 || pageIndex >= (itemList?.size ?: 0)) return
        val feedItem = itemList?.get(pageIndex)
        if (feedItem is FeedItem.VideoItem) {
            val videoItem = feedItem.videoItem
            // Scene types 3, 4, 5 and 6 hide the inspire guide; any other type shows it only if
            // isShowable is true.
            if (videoItem.sceneType == 4
                || videoItem.sceneType == 5
                || videoItem.sceneType == 3
                || videoItem.sceneType == 6
            ) {
                Logger2.log(tag, "onPageSelectedDelayed dismiss")
                getInspireGuideManager()?.dismiss()
            } else {
                Logger2.log(tag, "onPageSelectedDelayed show")
                if (getInspireGuideManager()?.isShowable() == true) {
                    GuideManager.showGuide(GuideType.INSPIRE)
                }
            }
        }
        // Runs for any in-range item, including items that are not videos.
        guide?.reportClose()
    }

    override fun onPageSelected(position: Int) {
        pageIndex = position
        // Landing on the first page does not count as swiping, so only later pages mark the swipe
        // guide shown.
        if (position != 0) {
            fragment.getGuideObject(SwipeGuideManager::class.java)?.markShown()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // After 20 seconds on the page, mark the inspire guide as eligible and try to show it
        timerJob?.cancel()
        timerJob = fragment.lifecycleScope.launchWhenResumed {
            var failed = false
            flow<String> {
                Logger2.log(tag, "携程开启定时任务")
                delay(20000)
            }.flowOn(Dispatchers.IO).catch {
                Logger2.log(tag, "catch ${it.cause}")
                failed = true
            }.onCompletion { cause ->
                if (cause != null || failed) return@onCompletion
                Logger2.log(tag, "计时结束 ")
                fragment.getGuideObject(InspireGuideManager::class.java)
                    ?.getInspireGuideBean()?.isStayEnoughTime = true
                GuideManager.showGuide(GuideType.INSPIRE)
            }.launchIn(this)
        }
        // Logs an event on every resume, whether or not the timer completes.
        appProvider?.logEvent(fragment.getFromType(), fragment.javaClass.simpleName)
    }

    override fun onPause(owner: LifecycleOwner) {
        // The next resume starts the full 20 seconds again from zero.
        timerJob?.cancel()
        timerJob = null
    }
}
