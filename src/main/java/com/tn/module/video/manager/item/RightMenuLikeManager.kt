/*
 * Drives the like control in a feed item's right-hand menu, for both button taps and double taps
 * on the item. updateLayer stores the current binding and AfVideoInfo, which the other methods
 * then read. A tap goes through handleLikeClick and a double tap through onDoubleTap; both end in
 * requestLike, which disables the button, sends the request in the fragment's lifecycleScope and,
 * on success, updates the count and plays the heart and "+1" animations. Every outcome path
 * re-enables the button: the end of the count animation, the unlike branch, a stale item, or a
 * failure.
 */
package com.tn.module.video.manager.item

import adapter2.LayerBinder
import ad.model.FeedItem
import logging.Logger2
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.data.KvStoreHolder
import app.hosts.HostUrls
import app.toast.ToastUtil2
import app.ui2.ImageListBinding
import app.ui2.VideoAuthorBinding
import app.ui2.VideoItemBinding
import app.video.player.VideoApi
import app.video.res.VideoDrawableRes
import app.video.res.VideoStateBus
import app.video.res.VideoStringRes
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.gson.JsonObject
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.adapte.PayloadType
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.guide.DoubleClickGuideManager
import com.tn.module.video.util.AnimatorUtils
import com.tn.module.video.util.DecimalFormats
import com.tn.module.video.util.VideoAppUtils
import com.tn.sdk.base.cache.FragmentCache
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Random
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter

/**
 * 用于处理视频列表中右侧菜单区域的点赞交互动画与网络请求封装逻辑。
 * 该管理器负责创建点赞动画、调用服务端接口、更新列表内的数据状态与引导提示等能力。
 */
class RightMenuLikeManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<VideoAuthorBinding> {

    /** 调试日志使用的 TAG */
    private val logTag: String = "RightMenuLikeManager"

    /** 应用层能力提供者，用于页面统计 */
    private val appProvider: IAppProvider? by lazy {
        // Resolved lazily and may be null; trackLike then reports nothing.
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    /** 双击引导管理器 */
    private val doubleClickGuideManager: DoubleClickGuideManager? by lazy {
        // May be null, in which case a successful request simply skips incrementLikeCount.
        FragmentCache.getGuideObject(fragment, DoubleClickGuideManager::class.java)
    }

    /** 调用点赞接口的 Retrofit service */
    private val likeApi: VideoApi by lazy {
        RetrofitServiceGenerator.instance.getPlainService(VideoApi::class.java)
    }

    /** 当前视图绑定的布局对象 */
    private var binding: VideoAuthorBinding? = null

    /** 当前绑定的视频实体 */
    private var videoInfo: AfVideoInfo? = null

    /** 记录最近两次双击的时间戳 */
    private val clickTimes = LongArray(2)

    /** 随机摇摆角度数组，用于飘心动画的旋转效果 */
    private val swayAngles = floatArrayOf(
        -30f,
        -20f,
        0f,
        20f,
        30f
    )

    /**
     * 在双击位置插入一颗随机角度的大爱心，缩放、上飘并淡出后移除。
     */
    private fun showFloatingLike(event: MotionEvent) {
        // The cast is non-null, so a binding must be set and its root's parent must be a
        // FrameLayout, otherwise this throws.
        val rootContainer = (binding?.root?.parent) as FrameLayout
        // Shifts the two-slot window left, so index 0 keeps the previous tap time and index 1
        // receives the newest.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1)
        clickTimes[clickTimes.size - 1] = SystemClock.uptimeMillis()

        val likeView = AppCompatImageView(fragment.requireContext())
        // A fixed 360 px square whose margins are the touch point minus half its size, which
        // centres it on the tap: a tap at (500, 800) gives margins 320 and 620.
        val lp = ConstraintLayout.LayoutParams(360, 360)
        lp.leftToLeft = 0
        lp.topToTop = 0
        lp.leftMargin = (event.x - 180).toInt()
        lp.topMargin = (event.y - 180).toInt()
        likeView.setImageDrawable(
            fragment.context?.resources?.getDrawable(VideoDrawableRes.video_big_like)
        )
        likeView.layoutParams = lp
        rootContainer.addView(likeView)

        val animatorSet = AnimatorSet()
        // All pieces start together in one set. The last two numbers given to each piece (100, 0
        // versus 50, 150 versus 800, 400) stagger the pop-in, the settle, and the final rise, fade
        // and growth.
        animatorSet.play(AnimatorUtils.animateProperty(likeView, "scaleX", 2f, 0.9f, 100, 0))
            .with(AnimatorUtils.animateProperty(likeView, "scaleY", 2f, 0.9f, 100, 0))
            .with(AnimatorUtils.rotate(likeView, 0, 0, swayAngles[Random().nextInt(swayAngles.size)]))
            .with(AnimatorUtils.fadeAlpha(likeView, 0f, 1f, 100, 0))
            .with(AnimatorUtils.animateProperty(likeView, "scaleX", 0.9f, 1f, 50, 150))
            .with(AnimatorUtils.animateProperty(likeView, "scaleY", 0.9f, 1f, 50, 150))
            .with(AnimatorUtils.translateY(likeView, 0f, -600f, 800, 400))
            .with(AnimatorUtils.fadeAlpha(likeView, 1f, 0f, 300, 400))
            .with(AnimatorUtils.animateProperty(likeView, "scaleX", 1f, 3f, 700, 400))
            .with(AnimatorUtils.animateProperty(likeView, "scaleY", 1f, 3f, 700, 400))
        animatorSet.start()
        // Added after start but still fires at the end, and removing the view keeps repeated
        // double taps from piling hearts into the container.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                rootContainer.removeView(likeView)
            }
        })
    }

    /**
     * 点赞数量的增长动画：显示“数量+1”文字，上移淡入后再淡出，结束时恢复点赞按钮。
     */
    @SuppressLint("SetTextI18n")
    private fun animateLikeCount() {
        // Runs only after updateLikeState has already added one, so likecount - 1 is the old
        // value: a count going from 42 to 43 shows the formatted 42 followed by "+1". A null
        // videoInfo shows 0.
        binding?.likeCountText?.text =
            DecimalFormats.formatCount(videoInfo?.let { it.likecount - 1 } ?: 0L) + "+1"
        binding?.likeCountText?.show()
        // Rises 20 dp while fading in over 900 ms. Both animators are played together at 177.
        val upAnim = ObjectAnimator.ofFloat(
            binding?.likeCountText,
            "translationY",
            0f,
            -SizeUtils.dp2px(20f).toFloat()
        )
        upAnim.duration = 900
        val alphaAnim = ObjectAnimator.ofFloat(binding?.likeCountText, "alpha", 0f, 1f)
        alphaAnim.duration = 900
        val alphaAnim0 = ObjectAnimator.ofFloat(binding?.likeCountText, "alpha", 1f, 0f)
        alphaAnim0.duration = 600
        alphaAnim0.startDelay = 1500
        // Both end and cancel re-enable the like button, closing the disable done in requestLike
        // for the like path.
        alphaAnim0.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                binding?.likeAnimation?.isEnabled = true
                binding?.likeCountText?.hide()
            }

            override fun onAnimationCancel(animation: Animator) {
                binding?.likeAnimation?.isEnabled = true
                binding?.likeCountText?.hide()
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        val animSet = AnimatorSet()
        // alphaAnim0 starts only after the first pair ends, and its own 1500 ms delay adds on top,
        // so the text lasts about 900 + 1500 + 600 = 3000 ms.
        animSet.play(alphaAnim).with(upAnim).before(alphaAnim0)
        animSet.start()
    }

    /**
     * 播放点赞动画，并在 300ms 后触发点赞数字动画。
     */
    private fun playLikeAnimation() {
        binding?.likeAnimation?.playAnimation()
        // Posted on the animation view, so the count text appears 300 ms after the heart starts.
        binding?.likeAnimation?.postDelayed({ animateLikeCount() }, 300)
    }

    /**
     * 上报埋点后发起点赞/取消点赞的网络请求，并根据结果更新 UI。
     */
    private fun requestLike(itemBean: AfVideoInfo, type: Int) {
        // Offline returns before tracking and disabling, so the button stays usable.
        if (!NetworkUtils.isConnected()) {
            ToastUtil2.showMessage(fragment.getString(VideoStringRes.video_network_unavailable))
            return
        }
        // Tracked before the status changes, so the reported state is the one before this request.
        trackLike(itemBean)
        // Blocks repeat requests while one is pending. onDoubleTap also checks this flag.
        binding?.likeAnimation?.isEnabled = false
        fragment.lifecycleScope.launch {
            // type is 1 for like and 2 for unlike, as chosen by the callers, and is sent as
            // req_type.
            val result = request {
                val param = JsonObject()
                param.addProperty("token", KvStoreHolder.userToken)
                param.addProperty("user_id", itemBean.userId)
                param.addProperty("video_id", itemBean.vid)
                param.addProperty("req_type", type)
                val body = param.toString().toRequestBody("application/json".toMediaTypeOrNull())
                likeApi.likeVideo(HostUrls.getTestApiHostLegacy(), body)
            }
            when (result) {
                is ApiResult.Success -> {
                    Logger2.log(
                        logTag,
                        "follow doSuccess ${result.data?.code},data:{${result.data?.data}}"
                    )
                    // Only the string code "0" counts as success. Any other code in a Success
                    // result is handled like a failure.
                    if (result.data?.code == "0") {
                        // The holder may have been rebound to another item while the request ran.
                        // In that case only the original item's data changes, and no animation
                        // plays on views that now show something else.
                        if (itemBean === videoInfo) {
                            updateLikeState(type)
                        } else {
                            // A like on count 10 gives 11 and status true. Any other type gives 9
                            // and false.
                            itemBean.likecount += if (type == 1) 1 else -1
                            itemBean.like_status = type == 1
                            binding?.likeAnimation?.isEnabled = true
                        }
                    } else {
                        onLikeFailed(type)
                    }
                    // Runs for every Success result, including those with a non-zero code.
                    doubleClickGuideManager?.incrementLikeCount()
                    // Posts the item's status as it stands now. After a non-zero code that is the
                    // unchanged status.
                    itemBean.vid?.let {
                        VideoStateBus.postVideoState(it, itemBean.like_status)
                    }
                }

                is ApiResult.Fail -> {
                    // A failed call changes no data. It only re-enables the button and shows the
                    // toast.
                    onLikeFailed(type)
                }
            }
        }
    }

    /**
     * 切换点赞按钮状态（心形动画与计数），并更新 UI 状态。
     */
    private fun updateLikeState(type: Int) {
        // Type 1 adds one and any other type subtracts one. The !! holds because this is reached
        // only when videoInfo is the non-null requested item.
        if (type == 1) {
            videoInfo?.likecount = videoInfo?.likecount!! + 1
            videoInfo?.like_status = true
            binding?.likeText?.text =
                DecimalFormats.formatCount(videoInfo?.likecount ?: 0)
            playLikeAnimation()
        } else {
            videoInfo?.likecount = videoInfo?.likecount!! - 1
            videoInfo?.like_status = false
            binding?.likeText?.text =
                DecimalFormats.formatCount(videoInfo?.likecount ?: 0)
            // Unlike snaps the heart back to its first frame and re-enables the button at once,
            // with no count animation.
            binding?.likeAnimation?.progress = 0f
            binding?.likeAnimation?.isEnabled = true
        }
    }

    /**
     * Shared failure path for a non-zero code and a failed call. The type argument does not affect
     * it.
     */
    private fun onLikeFailed(type: Int) {
        binding?.likeAnimation?.isEnabled = true
        ToastUtil2.showMessage("like failed")
    }

    /**
     * 将点赞事件上报至数据统计体系，包含视频 ID、算法信息与当前状态。
     */
    private fun trackLike(info: AfVideoInfo?) {
        // The cast requires the owning fragment to be a VideoListFragment; any other fragment
        // throws here.
        val fromType = (fragment as VideoListFragment).fromType
        val event1Min = appProvider?.getPageEvent(100066, fromType)
        if (info != null) {
            event1Min?.video_id = info.vid
            event1Min?.alg = info.recommendAlgorithm
            event1Min?.rec_id = info.recommendId
            event1Min?.scene = info.scene
        }
        // "1" when the item is liked at tracking time, "0" when it is not liked or info is null.
        event1Min?.item_type = if (info?.like_status == true) "1" else "0"
        if (event1Min != null) {
            appProvider?.reportEvent(event1Min, true)
        }
    }

    /**
     * 根据 like_status 设置动画当前帧。
     */
    private fun updateLikeProgress(info: AfVideoInfo) {
        // Jumps to the last frame for liked and the first frame for not liked, with no playback.
        if (info.like_status) {
            binding?.likeAnimation?.progress = 1f
        } else {
            binding?.likeAnimation?.progress = 0f
        }
    }

    /**
     * 处理双击触发的快速点赞，非私密且未点赞时发起点赞请求。
     */
    fun onDoubleTap(event: MotionEvent) {
        // The floating heart shows on every double tap, even for secret or already-liked videos.
        showFloatingLike(event)
        if (videoInfo?.isSecretVideo == true) return
        // Requires an explicit false status, so a null videoInfo never reaches the !!. A missing
        // binding does not block the request.
        if (videoInfo?.like_status == false && binding?.likeAnimation?.isEnabled != false) {
            requestLike(videoInfo!!, 1)
        }
    }

    /**
     * Kept in the companion, so it receives the manager instance to reach the private requestLike.
     */
    companion object {
        /**
         * 按钮点击的前置拦截，随后触发接口请求。
         */
        private fun handleLikeClick(
            binding: VideoAuthorBinding,
            itemBean: AfVideoInfo,
            instance: RightMenuLikeManager,
            view: View
        ) {
            // Returns with no request when VideoAppUtils.isDoubleClick() reports true.
            if (VideoAppUtils.isDoubleClick()) return
            binding.authorHeaderContainer.clearAnimation()
            // Toggles the state: a liked item sends 2 and an unliked one sends 1.
            instance.requestLike(
                itemBean,
                if (itemBean.like_status) 2 else 1
            )
        }
    }

    /**
     * Only VideoItemBinding and ImageListBinding carry this layer. Other holder bindings give
     * null.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): VideoAuthorBinding? {
        return when (val binding = holder.binding) {
            is VideoItemBinding -> binding.layerRightMenu
            is ImageListBinding -> binding.layerRightMenu
            else -> null // 不支持的类型返回 null
        }
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: VideoAuthorBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Stored even when null, so later animation calls become no-ops.
        this@RightMenuLikeManager.binding = binding
        val itemBean = when (multiItem) {
            is FeedItem.VideoItem -> multiItem.videoItem
            is FeedItem.ImageListItem -> multiItem.videoItem
            else -> null
        }
        // Feed items of other kinds leave the previous videoInfo in place while the binding is
        // still replaced.
        itemBean?.let { item ->
            videoInfo = item
            val self = this@RightMenuLikeManager
            // A payload bind refreshes only the count and the heart frame, and only for LIKE or
            // LOGIN_UPDATE. Other payload types change nothing.
            payload?.let {
                if (it.type == PayloadType.LIKE || payload.type == PayloadType.LOGIN_UPDATE) {
                    binding?.likeText?.text =
                        DecimalFormats.formatCount(item.likecount)
                    binding?.likeAnimation?.progress = if (item.like_status) 1f else 0f
                }
            } ?: run {
                binding?.likeText?.text =
                    DecimalFormats.formatCount(item.likecount)
                // A full bind loads the animation assets, which payload binds reuse.
                binding?.likeAnimation?.setImageAssetsFolder("images/")
                binding?.likeAnimation?.setAnimation("video_like.json")
                binding?.likeAnimation?.progress = if (item.like_status) 1f else 0f
                // The listener captures this bind's item and is replaced only on the next full
                // bind.
                binding?.likeAnimation?.setOnClickListener { view ->
                    handleLikeClick(binding, item, self, view)
                }
                // Sets the same frame as the line above.
                updateLikeProgress(item)
            }
        }
    }

    /**
     * Nothing is released when the holder is recycled.
     */
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {}

    override fun getLayerIds(): List<Int> {
        // A fixed list that does not depend on the holder or the item.
        return listOf(2, 3)
    }
}
