/*
 * Runs the author column of a feed item's right menu: the avatar, the online dot and the follow
 * button, plus the follow and unfollow request behind that button. updateLayer fills the views and
 * click handlers on a full bind; a payload bind only refreshes the follow button. A follow click
 * checks the network and login, then startFollow posts a JSON request in the fragment's
 * lifecycleScope. When the server returns code "0", it flips the item's follow flags and copies
 * the new state to the adapter's other items by the same userId. Player callbacks count views and
 * show guides halfway through; notifyListener resets the per-play flags; onStart binds guide
 * managers using the binding and info saved by the last updateLayer.
 */
package com.tn.module.video.manager.item

import android.animation.Animator
import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.adapte.PayloadType
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.isMainFeed
import com.tn.module.video.ext.runOnMainThread
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.guide.GuideType
import com.tn.module.video.manager.fragment.VideoListUiFragmentManager
import com.tn.module.video.manager.guide.CameraGuideManager
import com.tn.module.video.manager.guide.CommentGuideManager
import com.tn.module.video.manager.guide.DoubleClickGuideManager
import com.tn.module.video.manager.guide.FollowGuideManager
import com.tn.module.video.manager.guide.InspireGuideManager
import com.tn.module.video.util.UserIdUtils
import com.tn.sdk.base.cache.FragmentCache
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import logging.Logger
import app.video.res.VideoDrawableRes
import app.video.res.VideoStringRes
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import app.video.player.VideoApi
import ad.model.FeedItem
import app.toast.ToastUtil2
import app.ui2.ImageListBinding
import app.ui2.VideoAuthorBinding
import app.ui2.VideoItemBinding
import app.hosts.HostUrls
import adapter2.LayerBinder
import app.lifecycle.observer.ListenerCallbacks
import app.data.KvStoreHolder
import player2.PlayerListener
import events.PlayerEventFilter
import media.player.Player3
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// 关注/取关操作
class RightMenuFollowManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
): LayerBinder<VideoAuthorBinding>, PlayerEventFilter, ListenerCallbacks, PlayerListener {

    /**
     * Tag passed to every Logger.log call in this class.
     */
    private val logTag: String = "RightMenuFollowManager"

    /**
     * Resolved through ARouter on first use and nullable, so every use goes through a safe call
     * and does nothing when no provider comes back.
     */
    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    /**
     * Created on first use; followUser gets the host, user id and token passed in explicitly on
     * each call.
     */
    private val api: VideoApi by lazy {
        RetrofitServiceGenerator.getInstance()
            .getPlainService(
                VideoApi::class.java
            )
    }

    //新手引导管理
    private val followGuideManager by lazy {
        // Each guide manager is fetched lazily from FragmentCache by fragment and class and may be
        // null, which is why every use below is null-safe.
        FragmentCache.getGuideObject(fragment, FollowGuideManager::class.java)
    }
    private val commentGuideManager by lazy {
        FragmentCache.getGuideObject(fragment, CommentGuideManager::class.java)
    }
    private val inspireGuideManager by lazy {
        FragmentCache.getGuideObject(fragment, InspireGuideManager::class.java)
    }
    private val cameraGuideManager by lazy {
        FragmentCache.getGuideObject(
            fragment,
            CameraGuideManager::class.java
        )
    }
    private val doubleClickGuideManager by lazy {
        FragmentCache.getGuideObject(
            fragment,
            DoubleClickGuideManager::class.java
        )
    }

    /**
     * Set by updateLayer on each bind; onStart returns early while either this or videoInfo is
     * still null.
     */
    private var binding: VideoAuthorBinding? = null
    private var videoInfo: AfVideoInfo? = null

    /**
     * The running follow request: startFollow ignores clicks while it is active, and
     * updateFollowButton cancels it whenever the button is refreshed.
     */
    private var followJob: Job? = null

    /**
     * Kept so the next bind can remove the old listener before adding a new one; without that, a
     * reused view would collect one listener per bind.
     */
    private var followAnimListener: Animator.AnimatorListener? = null

    /**
     * Set once playback passes half the duration so the guides show once per play; notifyListener
     * clears it.
     */
    private var guideShown = false

    private var pendingFlag = false

    /**
     * Asks GuideManager for the follow-animation guide first and the comment guide second;
     * onTimeUpdate calls it on the main thread.
     */
    private fun showFollowAndCommentGuides() {
        GuideManager.showGuide(GuideType.FOLLOW_ANIM)
        //关注guide触发后显示commentGuide
        GuideManager.showGuide(GuideType.COMMENT)
    }

    /**
     * Makes the see counts go up once per play, after the position passes 500; notifyListener
     * clears it.
     */
    private var seeCountRecorded = false

    /**
     * Toggles the follow state from the item's current follow_status. It returns at once while a
     * request is running or the follow animation is playing, so a double tap cannot send two
     * opposite requests. The tracking event is reported before the request, whatever its outcome.
     */
    private fun startFollow(afVideoInfo: AfVideoInfo){
        if (followJob?.isActive == true) {
            return
        }
        if (binding?.followAnimation?.isAnimating == true) {
            return
        }
        // Read before launching, so the request type and the success branch both use the state at
        // click time.
        val followStatus = afVideoInfo.follow_status
        trackFollowEvent(afVideoInfo)
        followJob = fragment.lifecycleScope.launch {
            // 0 asks to unfollow an author already followed, 1 asks to follow.
            val reqType = if (followStatus) 0 else 1
            request {
                val jsonObject = JSONObject()
                jsonObject.put("userId", afVideoInfo.userId)
                jsonObject.put("reqType", reqType)
                // For example, an author with userId "42" who is not yet followed gives the body
                // {"userId":"42","reqType":1}.
                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                api.followUser(
                    HostUrls.getTestApiHostLegacy(),
                    KvStoreHolder.myUserId,
                    KvStoreHolder.userToken,
                    body
                )
            }.apply {
                when (this) {
                    is ApiResult.Success -> {
                        Logger.log(logTag ,"follow doSuccess ${this.data?.code},data:{${this.data?.data}}")
                        // Only code "0" changes any state; any other code, or a null body, leaves
                        // the item as it was and is only logged.
                        if (this.data?.code == "0") {
                            // The animator listener added in updateLayer hides the button when
                            // this animation ends.
                            binding?.followAnimation?.playAnimation()
                            afVideoInfo.mUserinfo.setFollowed()

                            // Every flag is written to the opposite of the value read at click
                            // time, so follow_status, myFollowing and mUserinfo stay in step.
                            if (followStatus) {
                                appProvider?.setLiked(afVideoInfo, false)
                                afVideoInfo.follow_status = false
                                afVideoInfo.myFollowing = false
                                afVideoInfo.mUserinfo.setFollowStatus(false)
                            } else {
                                appProvider?.setLiked(afVideoInfo, true)
                                afVideoInfo.follow_status = true
                                afVideoInfo.myFollowing = true
                                afVideoInfo.mUserinfo.setFollowStatus(true)
                            }
                            //推荐关注，关注成功
                            val guidBean = followGuideManager?.getFollowGuideBean()
                            guidBean?.let {
                                it.isFollow = true
                                followGuideManager?.updateFollowGuideBean(it)
                            }
                            hideFollowAnim()

                            // The current vid is excluded because this item was already updated
                            // above.
                            syncOtherVideoFollowState(afVideoInfo.userId, reqType, afVideoInfo.vid)
                        }
                    }
                    is ApiResult.Fail -> {
                        // Failures are only logged; no flag changes and no message is shown to the
                        // user.
                        Logger.log(logTag, "follow doFail  msg:${this.msg}")
                    }
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Click handlers
    // ═══════════════════════════════════════════════════════════════════

    private fun navigateToUserProfile(afVideoInfo: AfVideoInfo) {
        // Outside the main feed, a fragment argument "resourecefromme" set to true makes the
        // avatar click close the activity instead of opening a profile.
        val state = isInVideoList()
        if (!state) {
            val bundle = fragment.arguments
            if (bundle != null) {
                if (bundle.getBoolean("resourecefromme", false)) {
                    fragment.activity?.finish()
                    return
                }
            }
        }
        // The third argument is true only when sceneType is 2.
        appProvider?.openUserProfile(
            fragment.requireActivity(),
            afVideoInfo.mUserinfo, afVideoInfo.sceneType == 2
        )
    }

    /**
     * True only for a VideoListFragment whose isMainFeed() returns true; any other fragment type
     * gives false.
     */
    private fun isInVideoList(): Boolean {
        return if (fragment is VideoListFragment) {
            fragment.isMainFeed()
        } else {
            false
        }
    }

    /** Avatar click — open the ad floor page for ads, otherwise the user profile. */
    private fun onAvatarClick(afVideoInfo: AfVideoInfo, holder: VideoFeedAdapter.ViewHolder, view: View) {
        // An ad is recognised by a non-empty avatar URL on adStreamInfo; its floor page opens
        // through the holder's AuthorInfoLayerManager, which may be null.
        if (!afVideoInfo.adStreamInfo?.getAvatar_url().isNullOrEmpty()) {
            val authorInfoLayerManager by HolderDelegate(AuthorInfoLayerManager::class.java, holder)
            authorInfoLayerManager?.openAdFloorPage(false, afVideoInfo)
            return
        }
        // Copies userId into mUserinfo so the profile opens with the item's user id; an empty id
        // leaves mUserinfo unchanged.
        if (!TextUtils.isEmpty(afVideoInfo.userId)) {
            afVideoInfo.mUserinfo.setUserid(afVideoInfo.userId)
        }
        navigateToUserProfile(afVideoInfo)
    }

    /** Follow button click — needs network and login before following. */
    private fun onFollowClick(afVideoInfo: AfVideoInfo, view: View) {
        if (!NetworkUtils.isConnected()) {
            ToastUtil2.showMessage(fragment.getString(VideoStringRes.video_network_unavailable))
            return
        }
        // When the provider says the user is not available, it is handed the activity and no
        // follow starts. A null provider is not false here, so the follow goes ahead.
        if (appProvider?.isAvailable() == false) {
            appProvider?.attachActivity(fragment.requireActivity())
        } else {
            startFollow(afVideoInfo)
        }
    }

    private fun trackFollowEvent(info: AfVideoInfo?) {
        // Reports event 100068 with the fragment's entrance type; item_type is "1" in the main
        // feed and "2" elsewhere.
        val entranceType = (fragment as VideoListFragment).getFromType()
        val event = appProvider?.getPageEvent(100068, entranceType)
        event?.item_type = if (isInVideoList()) "1" else "2"
        event?.video_id = info?.vid
        event?.curvid = info?.mUserinfo?.userid
        event?.let { appProvider?.reportEvent(it, false) }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Animation helpers
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Clear the animation on the author header and hide the follow animation guide.
     */
    private fun hideFollowAnim() {
        // Clears the header animation before GuideManager moves past the follow-animation guide.
        binding?.authorHeaderContainer?.clearAnimation()
        GuideManager.hideAndShowNext(GuideType.FOLLOW_ANIM)
    }

    /**
     * Adds one to the comment guide's seeCount and saves it, for example 3 becomes 4; with no bean
     * nothing is saved.
     */
    private fun updateCommentGuideSeeCount() {
        val bean = commentGuideManager?.getCurrentGuideBean()
        var count = bean?.seeCount ?: 0
        bean?.seeCount = ++count
        bean?.let { commentGuideManager?.saveGuideBean(it) }
    }

    private fun updateFollowGuideSeeCount() {
        val bean = followGuideManager?.getFollowGuideBean()
        var count = bean?.seeCount ?: 0
        bean?.seeCount = ++count
        bean?.let { followGuideManager?.updateFollowGuideBean(it) }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  UI update helpers
    // ═══════════════════════════════════════════════════════════════════

    private fun updateFollowButton(info: AfVideoInfo) {
        // Any running request is cancelled whenever the button is refreshed, for example when the
        // holder is bound to another item.
        if (followJob?.isActive == true) {
            followJob?.cancel()
        }
        val isFollowing = info.myFollowing
        val myUid = KvStoreHolder.myUserId

        val isMyVideo = myUid == info.userId

        // The button shows only when all four hold: the video is not secret, not the viewer's own,
        // not already followed, and its ad info does not ask to hide the tag. Progress 0 resets
        // the animation to its first frame.
        if (!info.isSecretVideo && !isMyVideo && !isFollowing &&
            info.adStreamInfo?.isHideAvatarFollowTag() != true
        ) {
            binding?.followAnimation?.show()
            binding?.followAnimation?.setAnimation("follow_button.json")
            binding?.followAnimation?.progress = 0f
        } else {
            binding?.followAnimation?.cancelAnimation()
            binding?.followAnimation?.hide()
        }
    }

    private fun updateOnlineIndicator(info: AfVideoInfo) {
        // The border and dot show only for another user whose onlineStatus is exactly 1.
        val isLive = !isSelfUser(info.userId) && info.onlineStatus == 1
        if (isLive) {
            binding?.avatarBorder?.show()
            binding?.onlineDot?.show()
        } else {
            binding?.avatarBorder?.hide()
            binding?.onlineDot?.hide()
        }
    }

    private fun isSelfUser(uid: String?): Boolean {
        // Matching ids count as self only while the provider reports isAvailable() as true; with a
        // null provider this is always false.
        return TextUtils.equals(UserIdUtils.getMyUserId(), uid) && appProvider?.isAvailable() == true
    }

    private fun syncOtherVideoFollowState(userId: String?, reqType: Int, exceptVid: String?) {
        // launchWhenResumed holds the update until the fragment is resumed, so the adapter is not
        // changed while the fragment is in the background.
        fragment.lifecycleScope.launchWhenResumed {
            // reqType 1 was a follow request, so the other videos become followed.
            val isFollow = reqType == 1
            val videoListUiFragmentManager =
                FragmentCache.tryGetObject(fragment, VideoListUiFragmentManager::class.java)
            val adapter = videoListUiFragmentManager?.adapter
            val current = adapter?.items as MutableList<FeedItem>
            val otherVideos = current.mapNotNull {
                val info = when (it) {
                    is FeedItem.VideoItem -> it.videoItem
                    is FeedItem.ImageListItem -> it.videoItem
                    else -> null
                }
                // Keeps each video or image-list item by the same author except the one just
                // changed, paired with its AfVideoInfo.
                if (info != null && info.userId == userId && info.vid != exceptVid) it to info else null
            }
            if (otherVideos.isEmpty()) {
                return@launchWhenResumed
            }
            otherVideos.forEach { (item, afVideoInfo) ->
                val index = current.indexOf(item)
                afVideoInfo.follow_status = isFollow
                afVideoInfo.relationTag = 0
                // Sets the lowest bit and keeps the others, for example 2 becomes 3.
                afVideoInfo.followOrLikeStatus = afVideoInfo.followOrLikeStatus or 1
                afVideoInfo.myFollowing = isFollow
                afVideoInfo.mUserinfo.setFollowStatus(isFollow)
                // The FOLLOW payload makes updateLayer run only updateFollowButton, so the avatar
                // is not reloaded.
                adapter?.notifyItemChanged(index, PayloadState().apply { type = PayloadType.FOLLOW })
            }
        }

    }

    /**
     * Both the video layout and the image-list layout expose the same layerRightMenu; any other
     * binding gets no layer.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): VideoAuthorBinding? {
        return when (val binding = holder.binding) {
            is VideoItemBinding -> binding.layerRightMenu
            is ImageListBinding -> binding.layerRightMenu
            else -> null
        }
    }

    override fun getLayerIds(): List<Int> {
        return listOf(
            2,
            3
        )
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        layerBinding: VideoAuthorBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Stored before the item check, so onStart uses the latest binding even when the item has
        // no video info.
        this.binding = layerBinding
        val afVideoInfo = when (multiItem) {
            is FeedItem.VideoItem -> multiItem.videoItem
            is FeedItem.ImageListItem -> multiItem.videoItem
            else -> null
        } ?: return
        this.videoInfo = afVideoInfo

        // Any payload ends the bind here; only FOLLOW and LOGIN_UPDATE refresh the button, and
        // other payloads change nothing.
        if (payload != null) {
            if (payload.type == PayloadType.FOLLOW || payload.type == PayloadType.LOGIN_UPDATE) {
                updateFollowButton(afVideoInfo)
            }
            return
        }

        Glide.with(layerBinding?.avatar!!)
            .load(afVideoInfo.avatarUrl)
            .placeholder(VideoDrawableRes.video_icon_default_avatar)
            .into(layerBinding.avatar)

        updateOnlineIndicator(afVideoInfo)
        updateFollowButton(afVideoInfo)

        layerBinding.followAnimation.setOnClickListener {
            onFollowClick(afVideoInfo, it)
        }
        // Removes the listener added on the previous bind, so only one listener stays on the
        // animation view.
        followAnimListener?.let { layerBinding.followAnimation.removeAnimatorListener(it) }
        val animListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Hides the button when its animation finishes, so after a successful follow it
            // disappears.
            override fun onAnimationEnd(animation: Animator) {
                layerBinding.followAnimation.hide()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }
        followAnimListener = animListener
        layerBinding.followAnimation.addAnimatorListener(animListener)
        layerBinding.avatar.setOnClickListener {
            onAvatarClick(afVideoInfo, holder, it)
        }
    }

    override fun notifyListenerWithData(
        holder: VideoFeedAdapter.ViewHolder?,
        multiItem: FeedItem
    ) {
    }

    /**
     * Resets the per-play flags, so the see counts and guides can fire again on the next play.
     */
    override fun notifyListener(holder: VideoFeedAdapter.ViewHolder?) {
        guideShown = false
        seeCountRecorded = false
        pendingFlag = false
    }

    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
    }

    override fun onTimeUpdate(position: Long, buffered: Long, duration: Long) {
        // For example, a duration of 30000 gives a half of 15000, and the guides fire on the first
        // update at or after position 15000. A duration of 0 or 1 gives a half below 1, so the
        // guides never show.
        val halfDuration = duration / 2
        if (!seeCountRecorded && position > 500) {
            seeCountRecorded = true
            updateFollowGuideSeeCount()
            updateCommentGuideSeeCount()
        }

        // 达到半视频时机，显示 follow/comment guides
        if (halfDuration in 1..position && !guideShown) {
            guideShown = true
            // The guides are shown through runOnMainThread instead of directly on the callback's
            // thread.
            runOnMainThread {
                showFollowAndCommentGuides()
            }
        }
    }

    override fun onStart(mp: Player3) {
        // Uses the binding and info saved by the last updateLayer; before any bind it does
        // nothing.
        val fb = binding ?: return
        val info = videoInfo ?: return
        // The follow guide attaches to the header container and the comment guide to the comment
        // icon, both keyed by the item's realUser.
        followGuideManager?.bindView(fb.authorHeaderContainer, info.realUser)
        commentGuideManager?.bindView(fb.commentIcon, info.realUser)
        inspireGuideManager?.let {
            it.setVideoInfo(info)
        }
        cameraGuideManager?.let {
            it.setVideoInfo(info)
        }
        doubleClickGuideManager?.let {
            it.setVideoInfo(info)
        }
    }
}
