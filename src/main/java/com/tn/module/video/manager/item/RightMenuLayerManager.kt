/*
 * Drives the right-side share and comment column of a feed item, for both video and image-list
 * items. updateLayer does a full bind when no payload is given and otherwise only refreshes one
 * count. The share icon animation is a chain: the first onPause2 after a reset shrinks the icon, a
 * delayed runnable swaps in another drawable and grows it back, and the end of that growth starts
 * an endless pulse. notifyListener resets that chain and restores the plain icon, while recycling
 * and destroy only cancel it.
 */
package com.tn.module.video.manager.item

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.video.CpuBlacklist
import app.video.res.VideoDrawableRes
import app.video.res.VideoIdRes
import app.video.feed.VideoFeedContract
import video.feed.VideoInfoProvider
import app.ui2.ImageListBinding
import app.ui2.VideoAuthorBinding
import app.ui2.VideoItemBinding
import app.lifecycle.observer.LifecycleObserverCallbacks
import app.lifecycle.observer.ListenerCallbacks
import adapter2.LayerBinder
import ad.model.FeedItem
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.adapte.PayloadType
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.item.image.ImageListLayerManager
import com.tn.module.video.util.DecimalFormats
import com.tn.sdk.base.cache.getPageObject
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import media.player.Player3
import player2.PlayerListener
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter

class RightMenuLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder,
) : LayerBinder<VideoAuthorBinding>, PlayerListener,
    ListenerCallbacks, LifecycleObserverCallbacks {

    private val tag = "RightMenuLayerManager"
    private var viewBinding: VideoAuthorBinding? = null
    private var scaleAnimator: ObjectAnimator? = null
    /**
     * Counts onPause2 callbacks since the last notifyListener. Only the step from 0 to 1 starts
     * the animation chain, so repeated callbacks don't restart it, and cancelAnimations leaves
     * this count untouched.
     */
    private var startCount: Int = 0

    /**
     * Item from the latest bind, read later by the animation guard and by the comment click
     * report.
     */
    private var videoInfo: AfVideoInfo? = null

    /**
     * Kotlin's lazy caches its first result, null included, so a page object missing on first use
     * stays null for this manager's life and share taps then do nothing.
     */
    private val shareService: VideoFeedContract? by lazy {
        fragment.getPageObject("IShare") as VideoFeedContract?
    }

    private val commentService: VideoInfoProvider? by lazy {
        fragment.getPageObject("IComment") as VideoInfoProvider?
    }

    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance()
            .navigation(IAppProvider::class.java)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun getShareWhatsappIcon(): Drawable? =
        fragment.context?.resources?.getDrawable(VideoDrawableRes.video_ic_share_whatsapp)

    /**
     * Both supported item layouts expose the same right-menu layer. Any other binding type yields
     * null, so later binds skip every view update.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): VideoAuthorBinding? {
        return when (val value = holder.binding) {
            is VideoItemBinding -> {
                value.layerRightMenu
            }
            is ImageListBinding -> {
                value.layerRightMenu
            }
            else -> null
        }
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: VideoAuthorBinding?,
        position: Int,
        multiItem: FeedItem,
        payloadState: PayloadState?
    ) {
        viewBinding = binding
        // Only video and image-list items carry video info. For any other item nothing is bound,
        // though viewBinding has already been replaced.
        val itemBean: AfVideoInfo? = when (multiItem) {
            is FeedItem.VideoItem -> {
                multiItem.videoItem
            }
            is FeedItem.ImageListItem -> {
                multiItem.videoItem
            }
            else -> null
        }
        itemBean?.let { videoInfo ->
            this.videoInfo = videoInfo
            // A null payload means a full bind, so the listeners are reinstalled and capture this
            // position and item.
            if (payloadState == null) {
                val buttonListener: View.OnClickListener = View.OnClickListener {
                    when (multiItem) {
                        is FeedItem.ImageListItem -> {
                            // For image lists the current page is stored on the item before
                            // sharing. It falls back to 0 when no ImageListLayerManager is
                            // attached to the holder.
                            val manager = HolderDelegate(ImageListLayerManager::class.java, holder).value
                            videoInfo.imageListPosition = manager?.getCurrentPage() ?: 0
                        }
                        else -> Unit
                    }
                    shareService?.onItemSelected(videoInfo, position)
                }
                val commentListener: View.OnClickListener = View.OnClickListener {
                    // The label is read at click time from a TextView in the parent of this
                    // layer's root. It is an empty string when either of them is absent.
                    val buttonName = (binding?.root?.parent as? ViewGroup)?.findViewById<TextView>(
                        VideoIdRes.tv_out_edit)?.text?.toString() ?: ""
                    reportClickEvent(this.videoInfo)
                    commentService?.onShare(videoInfo, position, "", buttonName)
                }
                binding?.commentText?.setOnClickListener(commentListener)
                binding?.commentIcon?.setOnClickListener(commentListener)
                binding?.shareText?.setOnClickListener(buttonListener)
                binding?.shareIcon?.setOnClickListener(buttonListener)
                binding?.shareText?.text = DecimalFormats.formatCount(videoInfo.sharecount)
                binding?.commentText?.text = DecimalFormats.formatCount(videoInfo.comment_count)
                // Secret videos hide the follow, like and comment views. The else branch shows
                // them again because holders are reused for other items.
                if (videoInfo.isSecretVideo()) {
                    binding?.followAnimation?.hide()
                    binding?.likeText?.hide()
                    binding?.commentText?.hide()
                    binding?.commentIcon?.hide()
                } else {
                    binding?.followAnimation?.show()
                    binding?.likeText?.show()
                    binding?.commentText?.show()
                    binding?.commentIcon?.show()
                }
            } else {
                // Partial payloads only rewrite one formatted count, and other payload types leave
                // the layer untouched.
                when (payloadState.type) {
                    PayloadType.SHARE -> {
                        binding?.shareText?.text = DecimalFormats.formatCount(videoInfo.sharecount)
                    }
                    PayloadType.COMMENT -> {
                        binding?.commentText?.text = DecimalFormats.formatCount(videoInfo.comment_count)
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Zeroing startCount lets the next onPause2 animate again. Removing the runnable drops a
     * pending scale-in, and the default share drawable replaces the swapped one.
     */
    override fun notifyListener(holder: VideoFeedAdapter.ViewHolder?) {
        startCount = 0
        viewBinding?.shareIcon?.removeCallbacks(scaleInRunnable)
        viewBinding?.shareIcon?.clearAnimation()
        scaleAnimator?.cancel()
        viewBinding?.shareIcon?.setImageResource(VideoDrawableRes.video_ic_share)
    }

    override fun notifyListenerWithData(holder: VideoFeedAdapter.ViewHolder?, multiItem: FeedItem) = Unit

    override fun onPause2(mp: Player3) {
        if (++startCount == 1) {
            startScaleOutAnimation()
        }
    }

    private fun cancelAnimations() {
        viewBinding?.shareIcon?.clearAnimation()
        scaleAnimator?.cancel()
        scaleAnimator = null
        viewBinding?.shareIcon?.removeCallbacks(scaleInRunnable)
    }

    private fun reportClickEvent(videoInfo: AfVideoInfo?) {
        // Precondition: the fragment must be a VideoListFragment, otherwise this cast throws on
        // the first comment tap.
        val type = (fragment as VideoListFragment).fromType
        val eventBean = appProvider?.getPageEvent(100067, type)
        videoInfo?.let {
            eventBean?.video_id = it.vid
            eventBean?.alg = it.recommendAlgorithm
            eventBean?.rec_id = it.recommendId
            eventBean?.scene = it.scene
        }
        eventBean?.let { appProvider?.reportEvent(it, true) }
    }

    private fun startScaleOutAnimation() {
        if (!CpuBlacklist.isBlacklistedHardware()) {
            val info = videoInfo
            // Secret videos, sceneType 1 items and items with a nativeWebAd never animate. Because
            // this return comes after startCount was already raised, they stay unanimated until
            // notifyListener resets the count.
            if (info?.isSecretVideo() == true || info?.sceneType == 1 || info?.nativeWebAd != null) {
                return
            }
            // 缩小动画
            val scaleAnimation = ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            // fillAfter keeps the icon at 10% scale after the 800 ms shrink. It stays small until
            // the scale-in is posted 850 ms after the start, a 50 ms gap.
            scaleAnimation.fillAfter = true
            scaleAnimation.duration = 800L
            viewBinding?.shareIcon?.startAnimation(scaleAnimation)
            // 850ms 后启动放大动画
            viewBinding?.shareIcon?.postDelayed(scaleInRunnable, 850)
        }
    }

    /**
     * Held as a single instance so that removeCallbacks in notifyListener and cancelAnimations can
     * drop the exact pending post.
     */
    private var scaleInRunnable = Runnable {
        runScaleInAnimation(this)
    }

    private fun runScaleInAnimation(manager: RightMenuLayerManager) {
        // The new drawable is set before the icon grows from 10% to full size, so it shows during
        // the 800 ms scale-in. Adding the shrink and the delay, the pulse begins about 1650 ms
        // after the chain started.
        manager.viewBinding?.shareIcon?.setImageDrawable(getShareWhatsappIcon())
        val scaleAnimation = ScaleAnimation(0.1f, 1f, 0.1f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 800
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    manager.viewBinding?.shareIcon?.setImageDrawable(getShareWhatsappIcon())
                    manager.startPulseAnimation()
                }

                override fun onAnimationStart(animation: Animation) {}
            })
        }
        manager.viewBinding?.shareIcon?.startAnimation(scaleAnimation)
    }

    private fun startPulseAnimation() {
        // Five evenly spaced keyframes over 2000 ms give four 500 ms legs: shrink to 91%, back to
        // 100%, grow to 110%, back to 100%. This repeats until the animator is cancelled.
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.91f, 1f, 1.1f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.91f, 1f, 1.1f, 1f)
        // The share icon must exist at this point. The animator is stored so that notifyListener
        // and cancelAnimations can stop it.
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(viewBinding?.shareIcon!!, scaleX, scaleY).apply {
            duration = 2000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun getItemView() = viewBinding?.authorHeaderContainer

    /**
     * Recycling stops the animations but keeps startCount and the swapped drawable, and only
     * notifyListener restores them.
     */
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        cancelAnimations()
    }

    override fun getLayerIds() = listOf(2, 3)
    override fun onDestroy(owner: LifecycleOwner) {
        cancelAnimations()
    }

}
