/*
 * Shows an end-of-play overlay for feed items with a replay button and buttons that open the ad's
 * landing page. updateLayer resets the per-item state, reports an impression, and hides any
 * overlay left from an earlier item; the player callbacks onPause2 and onStart then show and hide
 * the overlay. The overlay binding is inflated lazily from a ViewStub and cached in the stub's
 * tag, so later calls read the tag instead of inflating again. The stream-ad service and the
 * player are looked up lazily and kept in fields.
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
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.lifecycle.observer.ListenerCallbacks
import app.ui2.ImageListBinding
import app.ui2.VideoItemBinding
import databinding.VideoLayerAdRepeatBinding
import app.ui2.ViewStubBinding
import app.video.res.VideoStringRes
import ad.model.FeedItem
import adapter2.LayerBinder
import com.bumptech.glide.Glide
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.lib.widget.toast.core.ToastController
import com.tn.module.video.ad.IStreamAd
import com.tn.module.video.ad.RoundBackgroundSpan
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.show
import com.tn.module.video.manager.fragment.TornetraFragmentManager
import com.tn.module.video.manager.item.video.VideoMultiPlayerLayerManager
import com.tn.module.video.manager.item.video.VideoSinglePlayerLayerManager
import com.tn.sdk.base.cache.FragmentCache
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import media.player.Player3
import player2.ExtendedPlayerListener
import player2.PlayerListener
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 信息流广告播放完毕蒙层
 */
class StreamAdRepeatLayerManager constructor(
    private val fragment: Fragment, private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<ViewStubBinding>, ListenerCallbacks, PlayerListener {
    private val logTag = "StreamAdRepeatLayerManager"
    private var binding: ViewStubBinding? = null
    private var videoInfo: AfVideoInfo? = null
    private var streamAd: IStreamAd? = null
    private var extendedPlayer: ExtendedPlayerListener? = null
    /**
     * Counts onPause2 callbacks since the last reset in updateLayer or notifyListener, so the
     * overlay is built only on the first one.
     */
    private var playCount: Int = 0
    /**
     * Limits reportVideoClick to one call per full bind.
     */
    private var videoClickReported: Boolean = false

    /**
     * Only the two item binding types carry the stub; any other holder gets null, and every later
     * stub access then does nothing through safe calls.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): ViewStubBinding? {
        val h = holder.binding
        return when (h) {
            is VideoItemBinding -> h.layerAdRepeat
            is ImageListBinding -> h.layerAdRepeat
            else -> null
        }
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: ViewStubBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Any non-null payload leaves all state and the overlay untouched, so only a full bind
        // resets them.
        if (payload != null) return
        videoClickReported = false
        this.binding = binding
        val data =
            when (multiItem) {
                is FeedItem.VideoItem -> multiItem.videoItem
                is FeedItem.ImageListItem -> multiItem.videoItem
                else -> null
            }
        if (data != null) {
            this.videoInfo = data
            playCount = 0
            // The same sceneType == 1 check also gates the click report and the overlay.
            if (data.sceneType == 1) {
                resolveStreamAd()?.reportAd(
                    0,
                    data.adStreamInfo?.unitId,
                    1,
                    0,
                    data.adStreamInfo?.bidId ?: ""
                )
            }
        }
        // The holder may still show an overlay inflated for an earlier item, so the cached binding
        // is hidden on every full bind.
        val tag = binding?.stub?.tag
        if (tag is VideoLayerAdRepeatBinding) {
            tag.root.hide()
        }
    }

    override fun notifyListenerWithData(holder: VideoFeedAdapter.ViewHolder?, multiItem: FeedItem) {

    }

    override fun notifyListener(holder: VideoFeedAdapter.ViewHolder?) {
        playCount = 0
        hideAdRepeatLayer()
        val data = this.videoInfo
        // A second notifyListener in the same bind still hides the overlay and resets the count,
        // but sends no report.
        if (data == null || videoClickReported || data.sceneType != 1) return
        videoClickReported = true
        resolveStreamAd()?.reportVideoClick(data)
    }

    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {

    }

    private fun bindAdRepeat() {
        // Without videoInfo, sceneType 1 and isShowAdInfoPage true, it returns before pausing the
        // player.
        val video = this.videoInfo ?: return
        if (video.sceneType != 1) return
        if (video.adStreamInfo?.isShowAdInfoPage != true) return
        val tag = binding?.stub?.tag
        // If inflate yields null, no overlay is filled in, but the player is still paused and the
        // ad is still told play stopped.
        val view = if (tag is VideoLayerAdRepeatBinding) tag else {
            val inflatedView = binding?.stub?.inflate()
            if (inflatedView != null) {
                val adRepeatBinding = VideoLayerAdRepeatBinding.bind(inflatedView)
                binding?.stub?.tag = adRepeatBinding
                adRepeatBinding
            } else null
        }
        view?.also {
            Glide.with(it.adInfoLayout)
                .load(video.adStreamInfo?.adIcon ?: video.mUserinfo?.avatarUrl ?: "")
                .into(it.adIcon)
            it.adName.text = video.adStreamInfo?.name ?: video.mUserinfo?.name ?: ""
            setTitleText(it.adTitle, video.adStreamInfo?.title ?: video.tips ?: "")
            it.adBtn.text = video.adStreamInfo?.adActivityButton ?: ""
            // The action button and the overlay background both go to the landing page; only
            // adRepeat restarts playback, and the resulting onStart hides the overlay.
            it.adBtn.setOnClickListener {
                onRepeatClicked()
            }
            it.adRepeat.setOnClickListener {
                onRepeatClicked(true)
            }
            it.adRepeatLayout.setOnClickListener {
                onRepeatClicked()
            }
            it.root.show()
        }
        resolvePlayer()?.pause()
        resolveStreamAd()?.notifyPlayState(true)
    }

    private fun hideAdRepeatLayer() {
        val tag = binding?.stub?.tag
        if (tag is VideoLayerAdRepeatBinding) {
            tag.root.hide()
        }
        // Runs even when the stub was never inflated, so the ad is always told that playback
        // resumed.
        resolveStreamAd()?.notifyPlayState(false)
    }

    private fun onRepeatClicked(repeat: Boolean = false) {
        if (repeat) {
            resolvePlayer()?.start()
            return
        }
        handleAdFloor(false, videoInfo)
    }

    /**
     * Only a non-null result is cached, so a failed FragmentCache lookup is retried on the next
     * call.
     */
    private fun resolveStreamAd() = if (streamAd == null) {
        val ad = FragmentCache.tryGetObject(fragment, TornetraFragmentManager::class.java)
        streamAd = ad?.streamAd
        streamAd
    } else streamAd

    fun resolvePlayer(): ExtendedPlayerListener? {
        // The choice between the single and multi player follows PlayerConfig.muted only at
        // first resolution; afterwards the cached player is kept unless setExtendedPlayer replaces
        // it.
        if (extendedPlayer == null) {
            extendedPlayer = if (PlayerConfig.muted) {
                val singleLayerManager: VideoSinglePlayerLayerManager? by HolderDelegate(
                    VideoSinglePlayerLayerManager::class.java, holder
                )
                singleLayerManager?.player
            } else {
                val multiLayerManager: VideoMultiPlayerLayerManager? by HolderDelegate(
                    VideoMultiPlayerLayerManager::class.java, holder
                )
                multiLayerManager?.playerIns
            }
        }
        // Stays null when the sibling layer manager is not found, and the lookup is retried next
        // time.
        return extendedPlayer
    }

    private fun handleAdFloor(isShowAdPage: Boolean, data: AfVideoInfo?) {
        if (data == null) return
        // The info report is sent before the floor-page check, so it goes out even when
        // adFloorPage is null.
        sendAdInfo(data)
        data.adStreamInfo?.adFloorPage?.let {
            try {
                val uri = Uri.parse(it)
                val type = uri.getQueryParameter("type")
                // A page whose type parameter is WEB_POP lowercases to web_pop; with isShowAdPage
                // false, as in the only caller, that shows a toast and returns before showAdPage.
                if (type != null && type.lowercase(Locale.getDefault()) == "web_pop") {
                    if (isShowAdPage) {
                        val webViewManager: StreamAdWebViewLayerManager? by HolderDelegate(
                            StreamAdWebViewLayerManager::class.java, holder
                        )
                        webViewManager?.handleAdFloorInfo(
                            data
                        )
                    } else {
                        ToastController.show(VideoStringRes.video_ad_top)
                    }
                    return
                }
                resolveStreamAd()?.showAdPage(fragment.requireActivity(), it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setTitleText(textView: TextView?, title: String) {
        textView ?: return
        val tagText = this.videoInfo?.adStreamInfo?.adTag
        // Null and empty tags both give a plain title.
        if (tagText.isNullOrEmpty()) {
            textView.text = title
            return
        }
        setTagSpannedText(textView, title, tagText)
    }

    /**
     * Worked example, left to right with title "Hi" and tag "Ad": the text is "Hi Ad" and the span
     * covers 3..5, the tag. Right to left, the text is "Ad Hi" and the span covers 0..3, the tag
     * plus the space.
     */
    private fun setTagSpannedText(textView: TextView, title: String, tag: String) {
        val isRtl =
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        val desc = if (isRtl) "$tag $title" else "$title $tag"
        val spannedBuilder = SpannableStringBuilder(desc)
        val iconStart: Int
        val iconEnd: Int
        val flags = if (isRtl) 4 else 0
        if (isRtl) {
            iconStart = 0
            iconEnd = tag.length + 1
        } else {
            iconStart = title.length + 1
            iconEnd = iconStart + tag.length
        }
        if (spannedBuilder.length >= iconEnd) {
            // Translucent white fill with a more opaque white stroke behind the tag.
            val solidColor = Color.parseColor("#33ffffff")
            val strokeColor = Color.parseColor("#99ffffff")
            spannedBuilder.setSpan(
                RoundBackgroundSpan(
                    solidColor, strokeColor, 5, flags, 0
                ),
                iconStart, iconEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // The second argument true makes the size 9 dip.
            spannedBuilder.setSpan(
                AbsoluteSizeSpan(9, true), iconStart, iconEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        textView.text = spannedBuilder
    }

    private fun sendAdInfo(data: AfVideoInfo) {
        resolveStreamAd()?.reportAdInfo(data)
    }

    override fun onPause2(player: Player3) {
        super.onPause2(player)
        // The bindAdRepeat call pauses the player; if that raises onPause2 again, the count is
        // already past 1 and the overlay is not rebuilt.
        if (++playCount == 1) bindAdRepeat()
    }

    override fun onStart(player: Player3) {
        super.onStart(player)
        // The hide is posted to the main dispatcher in the fragment's lifecycleScope, so it
        // touches views on the main thread and is dropped once that scope is cancelled.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            hideAdRepeatLayer()
        }
    }

    fun setExtendedPlayer(player: ExtendedPlayerListener?) {
        // Passing null clears the cached player, so the next resolvePlayer call looks it up again
        // from PlayerConfig.muted.
        this.extendedPlayer = player
    }

    override fun getLayerIds(): List<Int> = listOf(2, 3)

}
