/*
 * Adds pull-up-to-load-more and tap handling to the video pager's inner RecyclerView. onRetry
 * installs a touch listener that stamps VideoDotReport.reportTime on every touch-down. It then
 * either hands events to a GestureDetector, where a single tap toggles play/pause and a double tap
 * likes, or, on the last item with a network connection, drags the list upward with a loading
 * indicator. Releasing past the threshold calls loadData(true) and holds the list at a fixed
 * offset until onResult or onError resets it. onPageSelected keeps currentPosition, which drives
 * the last-item check and the view holder lookups.
 */
package com.tn.module.video.manager.fragment

import logging.Logger2
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import ad.model.FeedItem
import app.adapter.ActionViewHolderFactory
import app.adapter.SectionViewHolderFactory
import app.ui2.VideoListBinding
import callbacks.LoadCallback
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import com.blankj.utilcode.util.NetworkUtils
import com.tn.module.video.dot.VideoDotReport
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.isState1
import com.tn.module.video.ext.isState4
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.guide.DoubleClickGuideManager
import com.tn.module.video.manager.item.RightMenuLikeManager
import com.tn.module.video.manager.item.video.PlayerControllerLayerManager
import com.tn.module.video.util.TouchTracker
import com.tn.sdk.base.cache.FragmentCache
import kotlin.math.abs
import kotlin.math.absoluteValue

class ViewPage2FragmentManager(val fragment: VideoListFragment) :
    Reloadable,
    LoadCallback<Any>,
    OnPageChangeListener,
    DefaultLifecycleObserver {
    /**
     * Accumulated vertical drag in pixels; negative values mean the list is pulled up.
     */
    private var translationOffset = 0f
    private var lastTouchY = 0f
    /**
     * Y of the last touch-down, compared with the release Y to detect a net downward drag.
     */
    private var touchDownY = 0f
    private val tag = "ViewPage2Manager"
    private var recyclerView: RecyclerView? = null
    private val interpolator: Interpolator = DecelerateInterpolator()

    /**
     * 当前位置
     */
    private var currentPosition: Int = -1

    companion object {
        /**
         * Pull distance past which the indicator shows and a release starts loading; its negative
         * is the offset the list rests at while loading.
         */
        private const val LOAD_MORE_THRESHOLD = 260f
        /**
         * Upper bound of the pull, so a drag totalling -500 is clamped to -460.
         */
        private const val LOADING_THRESHOLD = 460f
        private const val LOAD_MORE_THRESHOLD_NEGATIVE = -LOAD_MORE_THRESHOLD
    }

    /**
     * True when any adapter item is a FeedItem.NoNetItem with isNonePage set; false when the
     * manager or its adapter cannot be obtained.
     */
    private fun hasLikeGuideItem(): Boolean {
        return FragmentCache
            .tryGetObject(
                fragment,
                VideoListUiFragmentManager::class.java,
            )
            ?.adapter
            ?.items
            ?.firstOrNull { it is FeedItem.NoNetItem && it.isNonePage } != null
    }

    private fun isLastItem(): Boolean {
        val size =
            FragmentCache
                .tryGetObject(
                    fragment,
                    VideoListUiFragmentManager::class.java,
                )?.adapter
                ?.itemCount ?: 0
        // Without an adapter the size is 0, so this is true only while currentPosition is still
        // -1.
        return currentPosition == size - 1
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onRetry() {
        val gestureDetector =
            GestureDetector(
                fragment.requireActivity(),
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        Logger2.d(tag, "onSingleTapConfirmed")
                        pauseCurrentPlayer()
                        return true
                    }

                    override fun onDoubleTap(event: MotionEvent): Boolean {
                        handleDoubleTap(event)
                        return true
                    }
                },
            )

        // The pager's first child is cast to RecyclerView; each onRetry call builds a new detector
        // and replaces the previous touch listener.
        recyclerView = (fragment.binding as VideoListBinding).pager.getChildAt(0) as RecyclerView
        val touchTracker = TouchTracker()
        recyclerView?.setOnTouchListener(
            object : View.OnTouchListener {
                override fun onTouch(
                    v: View,
                    event: MotionEvent,
                ): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Stamped before any early return so PlayerScrollFragmentManager can
                            // measure from this touch to the settled page.
                            VideoDotReport.reportTime = System.currentTimeMillis()
                        }
                    }
                    // The checks down to the network test pass the event only to the gesture
                    // detector, leaving normal paging and taps alone. Pull handling is reached
                    // only on the last item, with a connection and without a none-page item.
                    if (fragment.isState4()) {
                        return gestureDetector.onTouchEvent(event)
                    }
                    if (!fragment.isState1() && !isNearbySource() && isLastItem()) {
                        return gestureDetector.onTouchEvent(event)
                    }
                    val hasLike = hasLikeGuideItem()
                    val lastItem = isLastItem()
                    if (hasLike || lastItem.not()) {
                        return gestureDetector.onTouchEvent(event)
                    }
                    if (NetworkUtils.isConnected().not()) {
                        return gestureDetector.onTouchEvent(event)
                    }

                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            touchDownY = event.y
                        }

                        MotionEvent.ACTION_MOVE -> {
                            lastTouchY = event.y
                            // 拦截判断
                            if (!touchTracker.onVerticalMove(v, event)) return true
                            // deltaY is added whatever its sign, but the list is translated only
                            // while the total stays negative.
                            translationOffset += touchTracker.deltaY
                            if (translationOffset < 0) {
                                // Example: a total of -300 exceeds 260 and shows the indicator; a
                                // total of -500 is clamped to -460 before it is applied.
                                if (abs(translationOffset) > LOAD_MORE_THRESHOLD) {
                                    setLoadingVisible(true)
                                }
                                if (abs(translationOffset) > LOADING_THRESHOLD) {
                                    translationOffset = -LOADING_THRESHOLD
                                }
                                recyclerView?.translationY = translationOffset
                            }
                        }

                        MotionEvent.ACTION_UP -> {
                            lastTouchY = event.y
                            // 如果是向下拉动的话立马中断
                            if (lastTouchY > touchDownY) {
                                resetTranslation()
                                return false
                            }
                            // A pull past 260 starts a load and animates to -260, so the indicator
                            // stays visible until onResult or onError calls resetTranslation;
                            // shorter pulls spring back to 0.
                            if (abs(translationOffset) > LOAD_MORE_THRESHOLD) {
                                FragmentCache
                                    .tryGetObject(
                                        fragment,
                                        VideoListUiFragmentManager::class.java,
                                    )?.loadData(true)
                                // 松手后固定偏移
                                animateTranslation(
                                    translationOffset,
                                    LOAD_MORE_THRESHOLD_NEGATIVE,
                                    v,
                                )
                            } else {
                                resetTranslation()
                            }
                            // While still on the last item the release also reaches the gesture
                            // detector so taps are recognized; otherwise the release is consumed
                            // here.
                            if (isLastItem()) {
                                return gestureDetector.onTouchEvent(event)
                            }
                            return true
                        }
                    }
                    return gestureDetector.onTouchEvent(event)
                }
            },
        )
    }

    private fun isNearbySource() = fragment.source == "nearby_video_source"

    /**
     * 单击时交给当前页的播放控制层处理
     */
    private fun pauseCurrentPlayer() {
        // Uses the position set by onPageSelected; both holder types forward to their
        // PlayerControllerLayerManager, and a null holder or any other holder type does nothing.
        val currentViewHolder = recyclerView?.findViewHolderForAdapterPosition(currentPosition)

        (currentViewHolder as? ActionViewHolderFactory.ActionViewHolder)?.let { viewHolder ->
            HolderDelegate(PlayerControllerLayerManager::class.java, viewHolder).value?.togglePlayPause()
        }
        (currentViewHolder as? SectionViewHolderFactory.SectionViewHolder)?.let { viewHolder ->
            HolderDelegate(PlayerControllerLayerManager::class.java, viewHolder ).value?.togglePlayPause()
        }
    }

    private fun animateTranslation(
        start: Float,
        end: Float,
        view: View,
    ) {
        createTranslationAnimator(view, start, end) {
            translationOffset = end
            recyclerView?.translationY = end
        }.start()
    }

    private fun setLoadingVisible(visible: Boolean) {
        (fragment.binding as VideoListBinding).apply {
            if (visible) {
                loadingMore.show()
                loadingMore.playAnimation()
            } else {
                loadingMore.hide()
                loadingMore.cancelAnimation()
            }
        }
    }

    /**
     * Animates back to 0 only if both the tracked offset and the list's actual translation are
     * non-zero. The tracked offset is cleared and the indicator hidden in every case.
     */
    private fun resetTranslation() {
        val rv = recyclerView
        if (translationOffset.absoluteValue > 0 &&
            (rv?.translationY?.absoluteValue ?: 0f) > 0
        ) {
            // rv cannot be null here, because a null rv makes the second check compare 0f against
            // 0.
            animateTranslation(translationOffset, 0f, rv!!)
        }
        translationOffset = 0f
        setLoadingVisible(false)
    }

    private fun createTranslationAnimator(
        view: View,
        start: Float,
        end: Float,
        onEnd: () -> Unit,
    ): ObjectAnimator =
        ObjectAnimator
            .ofFloat(view, "translationY", start, end)
            .apply {
                duration = 300
                interpolator = this@ViewPage2FragmentManager.interpolator
                // The callback is attached as an update listener, so it runs on every animation
                // frame rather than once at the end.
                addUpdateListener { onEnd() }
            }

    private fun handleDoubleTap(event: MotionEvent) {
        // Only ActionViewHolder rows react to a double tap: their like manager receives the event,
        // then the double-click guide is marked liked.
        val currentViewHolder = recyclerView?.findViewHolderForAdapterPosition(currentPosition)
        (currentViewHolder as? ActionViewHolderFactory.ActionViewHolder)?.let { viewHolder ->
            HolderDelegate(RightMenuLikeManager::class.java, viewHolder).value?.onDoubleTap(event)
            FragmentCache
                .getGuideObject(fragment, DoubleClickGuideManager::class.java)
                ?.markLiked()
        }
    }

    override fun onError(
        code: Int?,
        msg: String?,
    ) {
        // Both load outcomes release the held pull offset and hide the indicator.
        resetTranslation()
    }

    override fun onResult(
        isLoadMore: Boolean,
        feed: Any?,
    ) {
        resetTranslation()
    }

    override fun onPageSelected(position: Int) {
        // Read by isLastItem and by the tap handlers to find the current view holder.
        currentPosition = position
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}
