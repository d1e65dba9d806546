/*
 * Binds the author layer of a feed item: the author name, description, relation and nearby labels,
 * hashtags, MV button, deeplink title and ad button. The adapter calls updateLayer for each bind.
 * It stores the binding, item and position in fields, and the private update methods then read
 * those fields rather than taking them as arguments. The hashtag list is one shared mutable list
 * that is cleared and rebuilt on every full bind. Click handlers send the user to profiles, MV
 * pages, duet or invest pages, web pages or stream-ad floor pages, mostly through IAppProvider.
 * Player callbacks re-style the MV button, and recycling resets the width of the hashtag list.
 */
package com.tn.module.video.manager.item

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.video.player.VideoApi
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SizeUtils
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.lib.widget.toast.core.ToastController
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.isPopularFeed
import com.tn.module.video.ext.runOnMainThread
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.fragment.TornetraFragmentManager
import com.tn.module.video.util.DecimalFormats
import com.tn.module.video.util.DistanceUtils
import com.tn.module.video.util.ScreenSizeUtils
import com.tn.module.video.util.VideoAppUtils
import com.tn.module.video.widget.hashtag.HashtagRecyclerview
import com.tn.sdk.base.cache.FragmentCache
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import app.ui2.AdButtonBinding
import app.ui2.ImageListBinding
import app.ui2.VideoDetailBinding
import app.ui2.VideoItemBinding
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import events.PlayerEventFilter
import app.hashtag2.HashTagAdapter
import app.hashtag2.HashTagClickListener
import app.hosts.HostUrls
import java.util.Locale
import kotlinx.coroutines.launch
import adapter2.LayerBinder
import logging.Logger2
import ad.model.FeedItem
import player2.PlayerListener
import app.video.res.VideoDrawableRes
import app.video.res.VideoStringRes
import app.span2.RoundedBackgroundSpan

class AuthorInfoLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<VideoDetailBinding>, PlayerEventFilter, PlayerListener {
    /**
     * Resolved lazily through ARouter and nullable, so every provider call here is a safe call and
     * does nothing when no provider is found.
     */
    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }
    private val api: VideoApi by lazy {
        RetrofitServiceGenerator.getInstance().getPlainService(VideoApi::class.java)
    }
    /**
     * The binding, video and position of the last updateLayer call; the click handlers and the
     * playback callback act on whatever item was bound most recently.
     */
    private var viewBinding: VideoDetailBinding? = null
    private var videoInfo: AfVideoInfo? = null
    private var position: Int = 0
    private var hashTagAdapter: HashTagAdapter? = null
    /**
     * Cleared in updateByVideoType on each full bind and then refilled from the video's tags, plus
     * the scene-specific chip for scenes 4 and 5.
     */
    private var hashTagList: MutableList<HashTagInfo> = mutableListOf()
    private val logTag: String = "AuthorInfoLayerManager"

    override fun getLayerIds(): List<Int> = listOf(2, 3)

    /**
     * Both the video item layout and the image list layout contain the same author layer; any
     * other holder layout gets no layer.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): VideoDetailBinding? =
        when (val binding = holder.binding) {
            is VideoItemBinding -> binding.layerAuthor
            is ImageListBinding -> binding.layerAuthor
            else -> null
        }

    /**
     * Only video and image-list items are handled. A non-null payload means a partial update, and
     * it changes nothing here. On a full bind, updateByVideoType runs after the listeners above
     * are set, so for scene type 1 it replaces the author-name and description click handlers. It
     * also hides the hashtag list again, whatever the show/hide step just before it did.
     */
    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: VideoDetailBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        viewBinding = binding
        this.position = position
        val itemBean = when {
            multiItem is FeedItem.VideoItem -> (multiItem as FeedItem.VideoItem).videoItem
            multiItem is FeedItem.ImageListItem -> (multiItem as FeedItem.ImageListItem).videoItem
            else -> null
        }
        if (itemBean != null) {
            videoInfo = itemBean
            if (payload == null) {
                binding?.videoDesc?.setOnClickListener {
                    toggleExpand(binding!!, it)
                }
                binding?.relationText?.setOnClickListener(null)
                binding?.authorName?.setOnClickListener {
                    onAuthorClicked(itemBean, it)
                }
                // An ad stream name, when present, replaces the uploader's user name.
                val name = if (itemBean.adStreamInfo?.name != null) itemBean.adStreamInfo.name else itemBean.userName
                binding?.authorName?.text = name
                // The root may have been shifted horizontally while bound to an earlier item, so
                // it is put back at 0 on every full bind.
                binding?.root?.translationX = 0f
                updateDescriptionView()
                updateRelationTag(itemBean)
                updateNearbyInfo(itemBean)
                val list = itemBean.hashTags
                if (list != null && !list.isEmpty()) {
                    binding?.hashtagList?.show()
                } else {
                    binding?.hashtagList?.hide()
                }
                updateByVideoType(itemBean)
                updateDeeplinkTitle()
                if (itemBean.isSecretVideo) {
                    binding?.secretView?.show()
                } else {
                    binding?.secretView?.hide()
                }
            }
        }
    }

    private fun hasNativeWebLink(info: AfVideoInfo?): Boolean =
        !info?.nativeWebAd?.link.isNullOrEmpty()

    /**
     * Prefers the ad title when there is a non-empty one, otherwise the video tips. A null video
     * yields an empty string, which makes the caller hide the description.
     */
    private fun resolveDisplayTitle(info: AfVideoInfo?): String? {
        if (info == null) return ""
        return if (info.adStreamInfo != null && !TextUtils.isEmpty(info.adStreamInfo.title)) {
            info.adStreamInfo?.title
        } else {
            info.tips
        }
    }

    /**
     * Mention data and the hashtag click listener are cleared first because the view is reused
     * across items. Non-ad videos show mentions and have trailing line breaks stripped, so
     * "Hi\n\r\n" becomes "Hi". Ads are shown only with a non-empty ad tag; otherwise the
     * description is hidden.
     */
    private fun updateDescriptionView() {
        viewBinding?.videoDesc?.setMentionList(null)
        viewBinding?.videoDesc?.setOnClickHashTagListener(null)
        val description = resolveDisplayTitle(videoInfo)
        val adTag = videoInfo?.adStreamInfo?.adTag
        val isNonAd = videoInfo?.adStreamInfo == null
        if (TextUtils.isEmpty(description)) {
            viewBinding?.videoDesc?.hide()
            return
        }
        viewBinding?.videoDesc?.apply {
            // Items with a native web-ad link get a single non-collapsible ellipsized line. All
            // other items can expand and collapse on tap through toggleExpand.
            if (hasNativeWebLink(videoInfo)) {
                setCollapseEnable(false)
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END
            } else {
                setCollapseEnable(true)
                setSingleLine(false)
                ellipsize = null
            }
        }
        if (isNonAd) {
            viewBinding?.videoDesc?.setMentionList(videoInfo?.mentionList)
            viewBinding?.videoDesc?.setOnClickHashTagListener { uid, name ->
                openUserInfo(uid, name)
            }
            setDescription(description?.replace("[\\r\\n]+$".toRegex(), ""))
            return
        }
        if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(adTag)) {
            setDescriptionText(description!!, adTag!!)
        } else {
            viewBinding?.videoDesc?.hide()
        }
    }

    // Shows the ad tag as a small rounded label next to the description; in RTL the tag comes first.
    private fun setDescriptionText(descriptionText: String, adTag: String) {
        if (TextUtils.isEmpty(descriptionText)) {
            viewBinding?.videoDesc?.hide()
        } else {
            viewBinding?.videoDesc?.show()
        }
        val isRtl = VideoAppUtils.isRtl()
        val displayText = if (isRtl) "$adTag $descriptionText" else "$descriptionText $adTag"
        val displaySpannable = SpannableStringBuilder(displayText)
        // Worked example with description "Hello" and tag "Ad": in LTR the text is "Hello Ad" and
        // the span runs from 6 to 8, covering just the tag. In RTL the text is "Ad Hello" and the
        // span runs from 0 to 3, so it includes the separating space.
        val start: Int
        val end: Int
        if (isRtl) {
            start = 0
            end = adTag.length + 1
        } else {
            start = descriptionText.length + 1
            end = start + adTag.length
        }
        val paddingDp = if (isRtl) 4 else 0
        val fontSize = 9
        // Guards the span range against the text length before both spans are applied; the size
        // span uses 9 in dip units.
        if (displaySpannable.length >= end) {
            val backgroundColor = Color.parseColor("#33ffffff")
            val textColor = Color.parseColor("#99ffffff")
            val span = RoundedBackgroundSpan(
                backgroundColor,
                textColor,
                5,
                paddingDp,
                0
            )
            displaySpannable.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            val sizeSpan = AbsoluteSizeSpan(fontSize, true)
            displaySpannable.setSpan(sizeSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        setDescription(displaySpannable)
    }

    /**
     * Details count as complete only when the type is positive and every listed string field is
     * non-empty. Only complete details let onMvClick open the MV page without a network request.
     */
    private fun isMvDetailComplete(mvDetailInfo: MvDetailInfo?): Boolean {
        return mvDetailInfo != null && !TextUtils.isEmpty(mvDetailInfo.mv_id)
                && mvDetailInfo.type > 0
                && !TextUtils.isEmpty(mvDetailInfo.min_android_version)
                && !TextUtils.isEmpty(mvDetailInfo.md5)
                && !TextUtils.isEmpty(mvDetailInfo.material_url)
                && !TextUtils.isEmpty(mvDetailInfo.video_url)
                && !TextUtils.isEmpty(mvDetailInfo.picture_url)
                && !TextUtils.isEmpty(mvDetailInfo.title)
    }

    /**
     * Runs in the fragment's lifecycle scope. Only a successful result opens the MV page, taking
     * the inner data out of the BaseDto wrapper; a failed request has no visible effect.
     */
    private fun requestMvDetail(mAfVideoInfo: AfVideoInfo) {
        fragment.lifecycleScope.launch {
            val mvId = mAfVideoInfo.getMvId()
            val result =
                request { api.getMvDetail(HostUrls.getTestApiHostLegacy(), mvId) }
            if (result is ApiResult.Success) {
                openMvPage(
                    if (result.data != null) (result.data as BaseDto<MvDetailInfo>).data else null
                )
            }
        }
    }

    // Returns true when the current video is not an MV scene; otherwise highlights the MV button.
    private fun updateMvButtonStyle(): Boolean {
        // Scene types 3 and 6 are the ones that show the MV button in updateByVideoType. The
        // selected background is picked according to whether the MV is the cut type.
        if (videoInfo?.sceneType == 3 ||
            videoInfo?.sceneType == 6
        ) {
            val mAfVideoInfo = videoInfo?.mv_detail
            val isCutType = mAfVideoInfo?.isMvCutType ?: false
            if (isCutType) {
                viewBinding?.mvButtonLayout?.setBackgroundResource(VideoDrawableRes.video_bg_mv_cut_btn_selected)
            } else {
                viewBinding?.mvButtonLayout?.setBackgroundResource(VideoDrawableRes.video_bg_mv_btn_selected)
            }
            return false
        }
        return true
    }

    /**
     * With no nearby info the whole location row is hidden. Otherwise the relation label is hidden
     * in favour of location. mutate() is called before changing alpha so the change applies only
     * to this view's drawable; 255 * 0.2 gives 51 here, and 255 * 0.7 gives 178 for the "very
     * close" badge.
     */
    private fun updateNearbyInfo(info: AfVideoInfo) {
        val nearbyInfo = info.nearbyInfo
        if (nearbyInfo == null) {
            viewBinding?.locationLayout?.hide()
            return
        }
        viewBinding?.relationText?.hide()
        val background = viewBinding?.distanceLayout?.background
        val veryCloseBg = background?.mutate()
        veryCloseBg?.alpha = (255 * 0.2f).toInt()
        // A distance of exactly "0" shows only the city, and hides the row if there is no city.
        if (TextUtils.equals(nearbyInfo.distance, "0")) {
            if (TextUtils.isEmpty(nearbyInfo.city)) {
                viewBinding?.locationLayout?.hide()
            } else {
                viewBinding?.locationLayout?.show()
                viewBinding?.locationText?.text = nearbyInfo.city
                viewBinding?.veryCloseText?.hide()
            }
            return
        }
        var distanceText: String? = null
        nearbyInfo.distance?.let {
            distanceText = DistanceUtils.formatDistance(it)
        }
        viewBinding?.locationLayout?.show()
        // When the formatted distance is empty, the code falls back to the city, hiding the row if
        // the city is empty too. Otherwise the distance is shown, with the "very close" badge only
        // when DistanceUtils.isNearby accepts the raw distance.
        if (TextUtils.isEmpty(distanceText)) {
            if (TextUtils.isEmpty(nearbyInfo.city)) {
                viewBinding?.locationLayout?.hide()
            } else {
                viewBinding?.locationText?.text = nearbyInfo.city
                viewBinding?.veryCloseText?.hide()
            }
        } else {
            viewBinding?.locationText?.text = distanceText
            if (DistanceUtils.isNearby(nearbyInfo.distance)) {
                viewBinding?.veryCloseText?.show()
                val veryCloseBg = viewBinding?.veryCloseText?.background?.mutate()
                veryCloseBg?.alpha = (255 * 0.7f).toInt()
            } else {
                viewBinding?.veryCloseText?.hide()
            }
        }
    }

    private fun updateRelationTag(info: AfVideoInfo) {
        // Native web ads never show a relation label.
        if (info.nativeWebAd != null) {
            viewBinding?.relationText?.hide()
            return
        }
        val tag = info.relationTag
        val text = when (tag) {
            1 -> fragment.getString(VideoStringRes.video_relation_friend)
            2 -> fragment.getString(VideoStringRes.video_relation_following)
            3 -> fragment.getString(VideoStringRes.video_relation_may_know)
            else -> null
        }
        if (TextUtils.isEmpty(text)) {
            viewBinding?.relationText?.hide()
        } else {
            viewBinding?.relationText?.text = text
            viewBinding?.relationText?.show()
        }
    }

    private fun appendVideoHashTags() {
        videoInfo?.hashTags?.let { hashTagList.addAll(it) }
    }

    /**
     * Scene 4 adds the chartlet chip only when the app provider reports a new message. The first
     * tag that either has the chartlet's id or already has showType 1 is marked showType 1 and
     * moved to the front. Example: [A, B(id = chartlet)] becomes [B, A]. If no tag matches, a new
     * showType 1 tag is inserted at index 0.
     */
    private fun buildHashTagList(info: AfVideoInfo) {
        info.hashTags?.let { hashTagList.addAll(it) }
        when (info.sceneType) {
            4 -> {
                if (info.chartlet_detail != null &&
                    appProvider?.hasNewMessage() == true
                ) {
                    val mChartlet = info.chartlet_detail
                    val addhasTagId = mChartlet.chartletId
                    val addhasTagName = mChartlet.name
                    var findIndex = -1
                    for (index in hashTagList.indices) {
                        val hashTagInfo = hashTagList[index]
                        val isInsert = TextUtils.equals(addhasTagId, hashTagInfo.id)
                        if (isInsert || hashTagInfo.showType == 1) {
                            findIndex = index
                            break
                        }
                    }
                    if (findIndex >= 0) {
                        hashTagList.get(findIndex).showType = 1
                        hashTagList.add(0, hashTagList.removeAt(findIndex))
                    } else {
                        hashTagList.add(
                            0,
                            HashTagInfo(addhasTagId, addhasTagName, 0, 1)
                        )
                    }
                }
            }
            // Scene 5 removes any existing showType 2 tags and then puts one duet chip with an
            // empty id and the duet title at the front, so the list holds exactly one duet chip.
            5 -> {
                val iterator = hashTagList.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().showType == 2) {
                        iterator.remove()
                    }
                }
                hashTagList.add(0, HashTagInfo("", getDuetTitle(info), 0, 2))
            }
        }
    }

    /**
     * Without a deeplink, the details label is hidden and the hashtag list goes back to
     * wrap_content. With one, the label is shown, and it keeps its previous text if the title is
     * empty. Its width is measured in a posted runnable, after layout. The click listener is
     * attached in both cases, but openDeeplink does nothing when there is no deeplink.
     */
    private fun updateDeeplinkTitle() {
        val deeplinkTitle = videoInfo?.deeplinkTitle
        if (TextUtils.isEmpty(videoInfo?.deeplink)) {
            viewBinding?.authorDetails?.hide()
            viewBinding?.hashtagList?.setLayoutParams(
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        } else {
            if (!TextUtils.isEmpty(deeplinkTitle)) {
                viewBinding?.authorDetails?.text = deeplinkTitle
            }
            viewBinding?.authorDetails?.show()
            viewBinding?.authorDetails?.post {
                adjustHashTagLayout()
            }
        }
        viewBinding?.authorDetails?.setOnClickListener {
            openDeeplink(it)
        }
    }

    /**
     * A new adapter is created on every call and handed the shared hashTagList. The list is hidden
     * when empty. Touch-state changes from the horizontal list are forwarded to
     * appProvider.setEnabled.
     */
    private fun setupHashTagList(info: AfVideoInfo) {
        hashTagAdapter = HashTagAdapter()
        hashTagAdapter?.setHashTags(hashTagList)
        hashTagAdapter?.listener = object : HashTagClickListener {
            override fun onItemClick(scene: Int, type: Int, extra: Any?) {
                onHashTagClick(scene, type, extra)
            }
        }
        viewBinding?.hashtagList?.layoutManager = LinearLayoutManager(fragment.requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        viewBinding?.hashtagList?.setHasFixedSize(true)
        viewBinding?.hashtagList?.setAdapter(hashTagAdapter)
        if (hashTagList.size == 0) {
            viewBinding?.hashtagList?.hide()
        } else {
            viewBinding?.hashtagList?.show()
        }
        viewBinding?.hashtagList?.setHashtagTouchListener(object : HashtagRecyclerview.HashtagTouchListener {
            override fun onTouchStateChanged(enabled: Boolean) {
                appProvider?.setEnabled(enabled)
            }
        })
    }

    private fun getDuetTitle(afVideoInfo: AfVideoInfo): String? =
        if (!TextUtils.isEmpty(afVideoInfo.duet_title)) {
            afVideoInfo.duet_title
        } else if (afVideoInfo.mDuetViedoinfo != null &&
            afVideoInfo.mDuetViedoinfo.mUserinfo != null
        ) {
            fragment.getString(VideoStringRes.video_duet_with) + " " +
                    fragment.getString(VideoStringRes.video_string_at) +
                    afVideoInfo.mDuetViedoinfo.userName
        } else if (afVideoInfo.duet_join_num > 1) {
            fragment.getString(VideoStringRes.video_users_duet, afVideoInfo.duet_join_num)
        } else if (afVideoInfo.duet_join_num == 1L) {
            DecimalFormats.formatCount(1) + " " +
                    fragment.getString(VideoStringRes.video_users_duet)
        } else {
            ""
        }

    /**
     * showType 0 opens an invest page by the tag id. showType 1 opens the id of the first list
     * entry as a URL, which buildHashTagList makes the chartlet chip for scene 4. showType 2 opens
     * the duet page, using the source video's id when there is one and this video's id otherwise.
     */
    private fun onHashTagClick(scene: Int, type: Int, extra: Any?) {
        val hashTag = extra as HashTagInfo
        when (hashTag.showType) {
            0 -> {
                val id = hashTag.id
                openInvestPage(id!!)
            }
            1 -> {
                val url = hashTagList[0].id
                appProvider?.openUrl(fragment.requireContext(), url)
            }
            2 -> {
                if (isDuetVideo()) {
                    val duetInfo = AfDuetInfo()
                    if (videoInfo?.mDuetViedoinfo != null) {
                        duetInfo.duetVideoid = videoInfo?.mDuetViedoinfo?.vid
                    } else {
                        duetInfo.duetVideoid = videoInfo?.vid
                    }
                    appProvider?.openDuet(fragment.requireContext(), duetInfo)
                }
            }
        }
    }

    /**
     * A video counts as a duet if it has a duet source video, a duet title or a positive join
     * count.
     */
    private fun isDuetVideo(): Boolean {
        if (videoInfo == null ||
            videoInfo?.mDuetViedoinfo == null &&
            TextUtils.isEmpty(videoInfo?.duet_title) &&
            videoInfo?.duet_join_num!! <= 0) {
            return false
        }
        return true
    }

    private fun openInvestPage(activityId: String) {
        val investInfo = AfInvestInfo()
        investInfo.invest_id = activityId
        appProvider?.openInvest(fragment.requireContext(), investInfo)
    }

    /**
     * Runs after authorDetails is laid out. A zero list width or a video without tags leaves the
     * label without a left margin. Otherwise the available width is the screen width minus 89dp
     * minus the label's measured width. Example at density 3 on a 1080px screen with a 300px
     * label: 1080 - 267 - 300 = 513, so a list 600px wide is narrowed to 513.
     */
    private fun adjustHashTagLayout() {
        val screenWidth = viewBinding?.hashtagList?.width ?: 0
        val authorDetailParams = viewBinding?.authorDetails?.layoutParams as LinearLayout.LayoutParams
        if (screenWidth <= 0 || videoInfo == null ||
            videoInfo?.hashTags == null || videoInfo?.hashTags!!.isEmpty()
        ) {
            authorDetailParams.leftMargin = 0
            return
        }
        authorDetailParams.leftMargin = SizeUtils.dp2px(4.0f)
        var contentWidth =
            ScreenSizeUtils.widthOrLoad() - SizeUtils.dp2px(12.0f + 77.0f)
        contentWidth -= SizeUtils.getMeasuredWidth(viewBinding?.authorDetails)
        if (screenWidth >= contentWidth) {
            viewBinding?.hashtagList?.setLayoutParams(
                LinearLayout.LayoutParams(
                    contentWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * The adapter position is stored as the view tag before the title is set. An empty text hides
     * the view.
     */
    private fun setDescription(charSequence: CharSequence?) {
        viewBinding?.videoDesc?.setTag(position)
        viewBinding?.videoDesc?.setTitle(charSequence)
        if (TextUtils.isEmpty(charSequence)) {
            viewBinding?.videoDesc?.hide()
        } else {
            viewBinding?.videoDesc?.show()
        }
    }

    /**
     * Every bind starts by hiding the MV button, the hashtag list and any ad button inflated
     * earlier, and by clearing the tag list. Scenes other than 4 and 5 only show the video's own
     * tags.
     */
    private fun updateByVideoType(info: AfVideoInfo) {
        Logger2.i("AuthorInfoLayerManager", "updateByVideoType type=" + info.sceneType)
        viewBinding?.mvButtonLayout?.hide()
        viewBinding?.hashtagList?.hide()
        val adButtonBinding =
            viewBinding?.stub?.getTag() as? AdButtonBinding
        adButtonBinding?.root?.hide()
        hashTagList.clear()
        if (info.sceneType != 4 &&
            info.sceneType != 5) {
            appendVideoHashTags()
            setupHashTagList(info)
        }
        when (info.sceneType) {
            3, 6 -> {
                if (info.mv_detail == null) {
                    viewBinding?.mvButtonLayout?.hide()
                } else {
                    viewBinding?.mvButtonLayout?.show()
                    if (info.mv_detail.isMvCutType) {
                        viewBinding?.mvIcon?.setImageResource(VideoDrawableRes.video_ic_mv_cut)
                        viewBinding?.mvButtonText?.text =
                            fragment.getString(VideoStringRes.video_personalize_your_videos)
                    } else {
                        viewBinding?.mvIcon?.setImageResource(VideoDrawableRes.video_ic_video_mv)
                        viewBinding?.mvButtonText?.text =
                            fragment.getString(VideoStringRes.video_personalize_your_photos)
                    }
                    viewBinding?.mvButtonLayout?.setOnClickListener {
                        onMvClick(info, it)
                    }
                }
            }
            // For these scenes the adapter is set up only when the built list is non-empty, so an
            // empty list stays hidden from the reset above.
            4, 5 -> {
                buildHashTagList(info)
                if (hashTagList.isNotEmpty()) {
                    setupHashTagList(info)
                }
            }
            // The ad button stub is inflated once, and its binding is cached in the stub's tag so
            // later binds reuse it. A stub with no parent has already been inflated, so the root
            // is bound instead. Description, relation and author-name taps then all open the ad
            // floor page.
            1 -> {
                viewBinding?.stub?.let {
                    val bindingView = adButtonBinding ?: run {
                        val view = if (it.parent == null) viewBinding?.root else it.inflate()
                        val bind = AdButtonBinding.bind(view!!)
                        viewBinding?.stub?.tag = bind
                        bind
                    }
                    val activityButton = info.adStreamInfo?.adActivityButton
                    if (activityButton != null) {
                        bindingView.root.show()
                        bindingView.adBtnLayout.setOnClickListener {
                            onAdButtonClick(info, it)
                        }
                        bindingView.adBtnText.setText(activityButton)
                    } else {
                        bindingView.root.hide()
                    }
                }
                viewBinding?.videoDesc?.setOnClickListener {
                    onDescriptionClick(it)
                }
                viewBinding?.relationText?.setOnClickListener {
                    onDescriptionClick(it)
                }
                viewBinding?.authorName?.setOnClickListener {
                    onDescriptionClick(it)
                }
            }
        }
    }

    fun getAuthorNameView(): View? = viewBinding?.authorName

    /**
     * When the MV has a bound hashtag id, the name of the matching video hashtag becomes the
     * activity title. Cut-type MVs open the share flow and other MVs open video play; the source
     * string depends on whether this is the popular feed list.
     */
    private fun openMvPage(mvDetailInfo: MvDetailInfo?) {
        if (mvDetailInfo != null) {
            if (!TextUtils.isEmpty(mvDetailInfo.bindHashTagId)) {
                videoInfo?.hashTags?.let {
                    for (hashTagInfo in it) {
                        if (mvDetailInfo.bindHashTagId == hashTagInfo.id) {
                            mvDetailInfo.setActivity_title(hashTagInfo.name)
                            break
                        }
                    }
                }
            }
            val isCutType = videoInfo?.mv_detail?.isMvCutType ?: false
            if (isCutType) {
                appProvider?.openMvShare(
                    fragment.requireContext(),
                    mvDetailInfo,
                    if (isInVideoList()) "from_popular" else "VideoDetailFragment",
                    null,
                    ComeFrom.MAIN_POPULAR_MS
                )
            } else {
                appProvider?.openVideoPlay(
                    fragment.lifecycle,
                    fragment.requireContext(),
                    mvDetailInfo,
                    if (isInVideoList()) "from_popular" else "VideoDetailFragment",
                    "",
                    ComeFrom.RECORD_SAME_MV
                )
            }
        }
    }

    private fun isInVideoList(): Boolean {
        return fragment is VideoListFragment && fragment.isPopularFeed()
    }

    /**
     * Outside the popular feed list, when the fragment arguments have the "resourecefromme" flag,
     * the hosting activity is finished instead of a profile being opened. The last argument is
     * true only for scene type 2.
     */
    private fun openAuthorProfile(afVideoInfo: AfVideoInfo) {
        if (!isInVideoList()) {
            val args = fragment.arguments
            if (args != null && args.getBoolean("resourecefromme", false)) {
                if (fragment.activity != null) {
                    fragment.activity?.finish()
                }
                return
            }
        }
        appProvider?.openUserProfile(
            fragment.requireActivity(),
            afVideoInfo.mUserinfo,
            afVideoInfo.sceneType == 2
        )
    }

    /**
     * Used for mention taps in the description; it builds a profile request from just the uid and
     * the shown text.
     */
    private fun openUserInfo(uid: String, text: String) {
        val userInfo = AfUserInfo().apply {
            userid = uid
            name = text
        }
        appProvider?.openUserProfile(fragment.requireContext(), userInfo, false)
    }

    /**
     * The ad info is always reported first. A floor-page URI whose type parameter is "web_pop"
     * (any case) opens in the stream web-view layer for ad-button taps, and only shows a toast for
     * description taps. Any other URI goes to the fragment's stream ad. Exceptions from parsing or
     * opening are printed and swallowed.
     */
    fun openAdFloorPage(isStreamImage: Boolean, itemBean: AfVideoInfo?) {
        if (itemBean == null) {
            return
        }
        notifyStreamAdInfo(itemBean)
        val adFloorPage = itemBean.adStreamInfo?.adFloorPage
        if (adFloorPage != null) {
            try {
                val uri = Uri.parse(adFloorPage)
                val type = uri.getQueryParameter("type")
                if (type != null && "web_pop" == type.lowercase(Locale.getDefault())) {
                    if (isStreamImage) {
                        val managerDelegate = HolderDelegate(StreamAdWebViewLayerManager::class.java, holder)
                        val webViewManager = managerDelegate.value
                        webViewManager?.handleAdFloorInfo(itemBean)
                    } else {
                        ToastController.show(VideoStringRes.video_ad_top)
                    }
                } else {
                    val manager = FragmentCache.tryGetObject(
                        fragment,
                        TornetraFragmentManager::class.java
                    )
                    if (manager != null) {
                        val ad = manager.streamAd
                        ad?.showAdPage(fragment.requireActivity(), adFloorPage)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Looks up the fragment's TornetraFragmentManager and does nothing when there is none or it
     * has no stream ad.
     */
    private fun notifyStreamAdInfo(itemBean: AfVideoInfo) {
        val manager = FragmentCache.tryGetObject(
            fragment,
            TornetraFragmentManager::class.java
        )
        if (manager != null) {
            val ad = manager.streamAd
            ad?.reportAdInfo(itemBean)
        }
    }

    private fun toggleExpand(binding: VideoDetailBinding, view: View) {
        binding.videoDesc.toggle()
    }

    /**
     * Copies the item's user id into its user info before opening the profile, so the profile
     * request carries that id.
     */
    private fun onAuthorClicked(itemBean: AfVideoInfo, view: View) {
        if (!TextUtils.isEmpty(itemBean.userId)) {
            itemBean.mUserinfo.userid = itemBean.userId
        }
        openAuthorProfile(itemBean)
    }

    private fun onMvClick(itemBean: AfVideoInfo, view: View) {
        if (isMvDetailComplete(itemBean.mv_detail)) {
            openMvPage(itemBean.mv_detail)
            return
        }
        // When NetworkUtils.isConnected() is false, the MV page opens with only the id and onlyMvId set,
        // instead of fetched details.
        if (NetworkUtils.isConnected()) {
            requestMvDetail(itemBean)
        } else {
            val mvId = itemBean.getMvId()
            val detail = MvDetailInfo().apply {
                mv_id = mvId
                setOnlyMvId(true)
            }
            openMvPage(detail)
        }
    }

    private fun onAdButtonClick(itemBean: AfVideoInfo, view: View) {
        openAdFloorPage(true, itemBean)
    }

    private fun onDescriptionClick(view: View) {
        openAdFloorPage(false, videoInfo)
    }

    /**
     * Does nothing once the fragment is detached from its activity or when the bound video has no
     * deeplink.
     */
    private fun openDeeplink(view: View) {
        if (fragment.activity != null) {
            val deeplink = videoInfo?.deeplink
            if (deeplink != null) {
                appProvider?.openWebPage(
                    fragment.requireActivity(),
                    deeplink
                )
            }
        }
    }

    // Highlights the MV button once a quarter of the video has played.
    override fun onTimeUpdate(position: Long, bufferedPosition: Long, duration: Long) {
        // Example: position 30,000 of 100,000 gives 30, so the style is applied; 20,000 gives 20
        // and the method returns. This runs on every update past that point and ignores the
        // boolean result.
        val ratio = (position / duration.toFloat()) * 100
        if (ratio.toInt() < 25) {
            return
        }
        runOnMainThread { updateMvButtonStyle() }
    }

    /**
     * Undoes the fixed width that adjustHashTagLayout may have set, so the next item bound to this
     * holder starts at wrap_content.
     */
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        viewBinding?.hashtagList?.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }
}
