/*
 * Schedules a dialog-based guide for an image list, and can drive a bound ViewPager2 with a fake
 * drag to demonstrate swiping. show posts a runnable that, 3 s later, adds a GuideDialogFragment
 * to the fragment's child manager, unless it is already present or the interact manager is paused.
 * When the drag animation ends, the dialog is told through onLeftAnimationEnd or
 * onRightAnimationEnd. Whether the guide may show comes from a boolean in an MMKV store that
 * setShownFlag writes. dismiss and destroy remove the pending runnable, end any drag and release
 * references, and GuideCallback hears before-show and dismiss events.
 */
package com.tn.module.video.manager.guide

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ScreenUtils
import com.tencent.mmkv.MMKV
import com.tn.module.video.guide.Guide
import com.tn.module.video.guide.GuideType
import com.tn.module.video.manager.fragment.VideoFragmentInteractManager
import com.tn.module.video.manager.item.image.ImageListLayerManager
import com.tn.sdk.base.cache.FragmentCache
import dialog.GuideDialogFragment
import kotlin.jvm.internal.Ref
import logging.Logger

class ImageListGuideManager(private val fragment: Fragment) :
    Guide {
    private var showRunnable: Runnable? = null
    private var guideView: View? = null
    private var shown = false

    /**
     * This init block runs before the later property initializers, so showRunnable exists from
     * construction and captures this manager.
     */
    init {
        ensureShowRunnable()
    }

    private fun ensureShowRunnable() {
        if (showRunnable == null) {
            // showDialog lives in the companion object and reads this manager's private fields
            // through the passed reference.
            showRunnable = Runnable { showDialog(this) }
        }
    }

    private var layerManager: ImageListLayerManager? = null
    private var callback: GuideCallback? = null
    private var interactManager: VideoFragmentInteractManager? = null

    /**
     * The store is opened only on first access to kv.
     */
    private val kvLazy: Lazy<MMKV> = lazy { MMKV.mmkvWithID("kv_guide_manager") }
    val kv: MMKV
        get() = kvLazy.value

    fun setLayerManager(layerManager: ImageListLayerManager) {
        this.layerManager = layerManager
    }

    fun bind(view: View?, guideCallback: GuideCallback) {
        this.guideView = view
        this.callback = guideCallback
    }

    fun startPagerAnimation(left: Boolean) {
        animatePager(left)
    }

    private var animator: ValueAnimator? = null

    /**
     * Ends a fake drag left open by a stopped animation. The isFakeDragging check keeps
     * endFakeDrag from being called when no drag is active.
     */
    private fun endPagerFakeDrag() {
        val view = guideView
        if (view is ViewPager2 && view.isFakeDragging) {
            view.endFakeDrag()
        }
    }

    private fun animatePager(left: Boolean) {
        // The pager is captured once in a holder shared by both listeners. It is null when the
        // bound view is not a ViewPager2, and the animation still runs and the end callbacks still
        // fire.
        val pager = Ref.ObjectRef<ViewPager2?>()
        pager.element = if (guideView is ViewPager2) {
            guideView as ViewPager2
        } else {
            null
        }
        // The drag distance is a quarter of ScreenUtils.getScreenWidth(), negated when left is false. For example, 1000
        // gives 250 or -250.
        var start = ScreenUtils.getScreenWidth() / 4f
        if (!left) {
            start = -start
        }
        // Cancelling the previous animator keeps two drags from running at once.
        animator?.cancel()
        // The animator waits 300 ms, then moves from 0 to the signed distance over 1000 ms.
        animator = ValueAnimator.ofFloat(0f, start)
        animator?.setDuration(1000)
        animator?.setStartDelay(300)
        animator?.addUpdateListener(PagerDragUpdateListener(pager))
        animator?.addListener(PagerDragAnimatorListener(pager, left, this))
        animator?.start()
    }

    fun onLeftSwipeEnd() {
        dialogFragment?.onLeftAnimationEnd()
    }

    fun onRightSwipeEnd() {
        dialogFragment?.onRightAnimationEnd()
    }

    private var dialogFragment: GuideDialogFragment? = null

    /**
     * This block runs after dialogFragment's initializer, so each manager creates one dialog and
     * links the dialog back to itself.
     */
    init {
        dialogFragment = GuideDialogFragment()
        dialogFragment?.setGuideManager(this)
    }

    override fun isShowable(): Boolean {
        if (interactManager == null) {
            interactManager =
                FragmentCache.tryGetObject(fragment, VideoFragmentInteractManager::class.java)
        }
        // A known interact manager that is not resumed blocks showing. If FragmentCache returns
        // none, this check is skipped.
        interactManager
            ?.takeIf { !it.isResumed }
            ?.let { return false }
        // Showable only when the stored flag is true. The flag defaults to false when it was never
        // written.
        return readShownFlag()
    }

    fun notifyDismissed() {
        endPagerFakeDrag()
        callback?.onDismiss()
    }

    fun cancelShowRunnable() {
        guideView?.removeCallbacks(showRunnable)
    }

    override fun show() {
        // The dialog opens 3000 ms later unless cancelShowRunnable, dismiss or destroy removes the
        // runnable first. Nothing is posted when no view is bound.
        guideView?.postDelayed(showRunnable, 3000L)
    }

    /**
     * Unlinks the dialog from this manager but does not dismiss it.
     */
    override fun destroy() {
        guideView?.removeCallbacks(showRunnable)
        guideView = null
        layerManager = null
        dialogFragment?.setGuideManager(null)
        dialogFragment = null
        callback = null
        interactManager = null
    }

    /**
     * retreat only controls whether the callback hears onDismiss. The dialog is dismissed if it is
     * added or showing, with state loss allowed.
     */
    fun dismiss(retreat: Boolean) {
        guideView?.removeCallbacks(showRunnable)
        animator?.cancel()
        endPagerFakeDrag()
        if (retreat) {
            callback?.onDismiss()
        }
        dialogFragment
            ?.takeIf { it.isAdded || it.isDialogShowing() }
            ?.dismissAllowingStateLoss()
    }

    override fun getLevel() = 1

    override fun getType() = GuideType.IMAGE_LIST

    /**
     * shown is set only in showDialog and cleared only by hide.
     */
    override fun isShowing() = shown

    override fun hide() {
        shown = false
    }

    fun setShownFlag(flag: Boolean) {
        kv.putBoolean(showKey, flag)
    }

    private fun readShownFlag(): Boolean {
        return kv.getBoolean(showKey, false)
    }

    private class PagerDragAnimatorListener(
        private val pager: Ref.ObjectRef<ViewPager2?>,
        private val left: Boolean,
        private val manager: ImageListGuideManager
    ) :
        Animator.AnimatorListener {
        /**
         * Closes the fake drag, then tells the dialog which direction the swipe took.
         */
        override fun onAnimationEnd(animation: Animator) {
            val viewPager = pager.element
            if (viewPager?.isFakeDragging == true) {
                viewPager.endFakeDrag()
            }
            Logger.d(TAG, "onAnimationEnd: left:$left")
            if (left) {
                manager.onLeftSwipeEnd()
            } else {
                manager.onRightSwipeEnd()
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        /**
         * The fake drag begins only when the animation actually starts, after the start delay.
         */
        override fun onAnimationStart(animation: Animator) {
            val viewPager = pager.element
            viewPager?.beginFakeDrag()
        }
    }

    private class PagerDragUpdateListener(private val pager: Ref.ObjectRef<ViewPager2?>) :
        ValueAnimator.AnimatorUpdateListener {
        /**
         * Holds the last applied value so each frame drags only the difference. For example,
         * values 0, 100 and 250 give drags of 100 and then 150, which add up to the target.
         */
        private var lastValue = 0f
        override fun onAnimationUpdate(animation: ValueAnimator) {
            (animation.animatedValue as Float).let { value ->
                pager.element?.let { pager ->
                    if (pager.isFakeDragging) {
                        pager.fakeDragBy(value - lastValue)
                        lastValue = value
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ImageListGuideDialog"
        /**
         * The key is shared by all instances, so every manager reads and writes the same flag in
         * the store.
         */
        private var showKey = "guide_image_list_show"
        private fun showDialog(manager: ImageListGuideManager) {
            val fragmentManager = manager.fragment.childFragmentManager
            // Flushing pending transactions first lets findFragmentByTag see a dialog added
            // moments ago, so a second copy is not shown.
            fragmentManager.executePendingTransactions()
            if (manager.dialogFragment?.isAdded != true) {
                if (fragmentManager.findFragmentByTag(TAG) == null) {
                    // shown is set, and onBeforeShow fires, only when all three checks pass.
                    if (manager.interactManager == null || manager.interactManager!!.isResumed) {
                        manager.layerManager?.resumeWithDialogType()
                        manager.callback?.onBeforeShow()
                        manager.shown = true
                        manager.dialogFragment?.show(fragmentManager, TAG)
                    }
                }
            }
        }
    }

    interface GuideCallback {
        fun onBeforeShow()

        fun onDismiss()
    }

    override fun priority() = 2
}
