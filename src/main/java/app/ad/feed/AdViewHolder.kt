/*
 * Binds one ad cell in a two-column feed. bind is the entry point: it sets the background colour
 * and gives adView a column-wide size whose height comes from the item's video aspect ratio. It
 * then inflates or reuses the ad layout and hands it to the AdProvider with a listener that
 * reports clicks and releases to StreamAdManager. Last, it shows the description and view-count
 * row in one of four layouts. The inflated ad layout is kept as adView's tag, so a recycled holder
 * reuses it on the next bind.
 */
package app.ad.feed

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog3.RoundedOutlineProvider
import logging.Logger2
import com.tornetra.mediation.ad.TMediaView
import com.tn.libad.AdContentView
import com.tn.libad.AdProvider
import com.tn.libad.ViewBinderConfig
import com.tn.libad.ViewListener2
import com.talriza.chat.ad.StreamAdManager
import com.talriza.chat.discover.common.bean.AfCataGroyInfo
import com.talriza.chat.net.R
import com.talriza.chat.utils.CommonUtils
import app.util2.AndroidUtils

/**
 * adManager may be null; then no ad events are reported and the cache is never refreshed.
 */
class AdViewHolder(
    itemView: View,
    private val adManager: StreamAdManager?
) : RecyclerView.ViewHolder(itemView) {
    private val logTag: String = "AdTorneTraViewHolder"

    private val adContainer: FrameLayout? = itemView.findViewById(R.id.cl_tornetra_container)
    /**
     * adView takes the background colour, the computed size, the cached layout tag and the
     * provider binding; if it is missing, none of these happen.
     */
    private val adView: AdContentView? = itemView.findViewById(R.id.adviewId)

    private val titleView: TextView? = itemView.findViewById(R.id.tv_title)
    private val viewCountView: TextView? = itemView.findViewById(R.id.view_count)
    private val iconView: ImageView? = itemView.findViewById(R.id.icon)
    private val divider: View? = itemView.findViewById(R.id.bottom_divider)
    private val outlineView: View? = itemView.findViewById(R.id.iv_outline)
    private val badgeView: TextView? = itemView.findViewById(R.id.tv_badge)

    init {
        // Converts 5 dp to pixels so outlineView is clipped to corners of the same radius on any
        // screen density.
        val radius = AndroidUtils.dpToPxInt(itemView.getContext(), 5)
        outlineView?.setOutlineProvider(RoundedOutlineProvider(radius.toFloat()))
        outlineView?.setClipToOutline(true)
    }

    private fun bindAd(provider: AdProvider?) {
        // With no provider nothing is bound, and adView's tag keeps whatever layout an earlier
        // bind left there.
        provider ?: return
        val adConfig = provider.adConfig
        // The inflated ad layout is cached as the tag of the ad view and reused
        var childView: View? = adView?.getTag() as View?
        if (childView == null) {
            // The layout is inflated with no parent, so its views are not attached until the
            // provider binds them into adView.
            childView = LinearLayout.inflate(itemView.getContext(), R.layout.cata_ad_item, null)
        }
        val mediaContainer = childView.findViewById<TMediaView>(R.id.hisavan_media)
        val iconContainer = childView.findViewById<FrameLayout>(R.id.media_icon)

        // These casts require the media view's parent to be a FrameLayout and the icon's parent to
        // be a RelativeLayout; any other parent throws ClassCastException.
        val params = mediaContainer.getLayoutParams() as FrameLayout.LayoutParams
        val iconParams = iconContainer.getLayoutParams() as RelativeLayout.LayoutParams

        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        iconParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mediaContainer.setLayoutParams(params)
        iconContainer.setLayoutParams(iconParams)
        // Stored on every pass, so the next bind of this holder skips inflation.
        adView?.setTag(childView)

        // Every callback passes advertPriority - 1 as the first argument (priority 1 gives 0) and
        // does nothing when the provider has no adConfig.
        val viewListener: ViewListener2 = object : ViewListener2 {
            override fun onViewHidden() {
            }

            // Reports event type 2.
            override fun onClicked() {
                Logger2.log(logTag, "onClicked")
                if (adConfig != null) {
                    adManager?.reportAdEvent(
                        adConfig.advertPriority - 1,
                        adConfig.advertId,
                        2,
                        0,
                        "",
                        null,
                        "2"
                    )
                }
            }

            // Reports event type 3.
            override fun onAdClicked() {
                Logger2.log(logTag, "onClosed")
                if (adConfig != null) {
                    adManager?.reportAdEvent(
                        adConfig.advertPriority - 1,
                        adConfig.advertId,
                        3,
                        0,
                        "",
                        null,
                        "2"
                    )
                }
            }

            // Reports event type 1 and then asks the manager to refresh its ad cache, in that
            // order.
            override fun onAdReleased() {
                if (adConfig != null) {
                    adManager?.reportAdEvent(
                        adConfig.advertPriority - 1,
                        adConfig.advertId,
                        1,
                        0,
                        "",
                        null,
                        "2"
                    )
                    adManager?.refreshAdCache()
                }
            }
        }

        // The ids given here must exist inside childView, because the config is built from that
        // view.
        val viewBinderConfig = ViewBinderConfig.Builder(childView)
            .setMediaId(R.id.hisavan_media)
            .setAdChoicesViewId(2131361911)
            .setContextMode(1)
            .setStoreMarkViewId(R.id.tag_adaptive)
            .setListener(viewListener)
            .build()

        if (adView != null) {
            val adInfo = provider.adInfo
            // The provider binds only when adView exists and it has both ad info and a config.
            if (adInfo != null && viewBinderConfig != null) {
                provider.bindAdView(adView, adInfo, viewBinderConfig)
            }
        }
    }

    private fun sizeAdContainer(info: AfCataGroyInfo?) {
        val screenWidth: Int = AndroidUtils.getScreenWidth(itemView.getContext())
        // Half the screen minus 15 dp: on a 1080 px screen at density 3, this is 540 - 45 = 495
        // px.
        val columnWidth: Int = screenWidth / 2 - AndroidUtils.dpToPxInt(itemView.getContext(), 15)
        val videoInfo = info?.video_info
        val videoHeight = videoInfo?.heigh
        val imageWidth: Int
        val imageHeight: Int
        // Video dimensions are used only when both are positive; otherwise the 3:4 fallback
        // applies.
        if (videoInfo != null && videoHeight!! > 0 && videoInfo.width > 0) {
            imageWidth = videoInfo.width
            imageHeight = videoHeight
            Logger2.log("TestDouble", "getTornetraEntity if width:" + imageWidth + ",height:" + imageHeight)
        } else {
            // Fall back to a 3:4 cell when the video size is unknown
            imageWidth = columnWidth
            // Integer division comes first: 495 / 3 = 165, times 4 gives 660.
            imageHeight = imageWidth / 3 * 4
            Logger2.log("TestDouble", "getTornetraEntity else width:" + imageWidth + ",height:" + imageHeight)
        }
        val targetHeight = computeImageHeight(columnWidth, imageWidth, imageHeight)
        // New params replace any earlier ones, so a recycled holder never keeps the previous
        // item's height.
        val adLayoutParams = FrameLayout.LayoutParams(columnWidth, targetHeight)
        adView?.setLayoutParams(adLayoutParams)
    }

    // Scales the source aspect ratio to the target width; the height is never less than the width
    private fun computeImageHeight(targetWidth: Int, srcWidth: Int, srcHeight: Int): Int {
        val ratio = srcWidth.toDouble() / srcHeight.toDouble()
        val computedHeight = Math.round(targetWidth.toDouble() / ratio).toInt()
        return if (computedHeight < targetWidth) targetWidth else computedHeight
    }

    private fun bindInfo(info: AfCataGroyInfo?, localIndex: Int) {
        var desc = info?.simple_desc ?: ""
        // The literal text "none" is treated the same as no description.
        if (TextUtils.equals("none", desc)) {
            desc = ""
        }
        val viewCount = info?.view_num ?: 0L

        // Four cases on empty description and zero count. With neither, the whole row hides. Count
        // only shows icon and count. Description only shows the title with 8 dp bottom padding.
        // Otherwise all show. A negative count with an empty description fails the first three
        // tests and lands in the last branch.
        if (TextUtils.isEmpty(desc) && viewCount == 0L) {
            titleView?.setVisibility(View.GONE)
            iconView?.setVisibility(View.GONE)
            viewCountView?.setVisibility(View.GONE)
            divider?.setVisibility(View.GONE)
            titleView?.setPadding(0, 0, 0, AndroidUtils.dpToPxInt(itemView.getContext(), 0))
        } else if (TextUtils.isEmpty(desc) && viewCount > 0L) {
            titleView?.setVisibility(View.GONE)
            viewCountView?.setVisibility(View.VISIBLE)
            iconView?.setVisibility(View.VISIBLE)
            titleView?.setPadding(0, 0, 0, AndroidUtils.dpToPxInt(itemView.getContext(), 0))
            viewCountView?.setText(CommonUtils.formatCount(viewCount))
            divider?.setVisibility(View.VISIBLE)
        } else if (!TextUtils.isEmpty(desc) && viewCount == 0L) {
            titleView?.setVisibility(View.VISIBLE)
            viewCountView?.setVisibility(View.GONE)
            iconView?.setVisibility(View.GONE)
            titleView?.setText(desc)
            titleView?.setPadding(0, 0, 0, AndroidUtils.dpToPxInt(itemView.getContext(), 8))
            divider?.setVisibility(View.VISIBLE)
        } else {
            titleView?.setVisibility(View.VISIBLE)
            viewCountView?.setVisibility(View.VISIBLE)
            iconView?.setVisibility(View.VISIBLE)
            titleView?.setText(desc)
            viewCountView?.setText(CommonUtils.formatCount(viewCount))
            titleView?.setPadding(0, 0, 0, AndroidUtils.dpToPxInt(itemView.getContext(), 0))
            divider?.setVisibility(View.VISIBLE)
        }

        // In debug mode the badge shows localIndex. This method only ever makes the badge visible
        // and never hides it.
        if (CataGroyAdapter.debugMode) {
            if (badgeView == null || badgeView.getVisibility() != View.VISIBLE) {
                badgeView?.setVisibility(View.VISIBLE)
            }
            badgeView?.setText(localIndex.toString())
        }
    }

    /**
     * A null item or missing adDataInfo returns before any view changes, so the holder keeps its
     * previous content. A null provider still gets colour, size and text.
     */
    fun bind(info: AfCataGroyInfo?, containerColor: Int, localIndex: Int) {
        if (info == null) return
        val adDataInfo = info.adDataInfo ?: return
        val provider = adDataInfo.provider
        setContainerColor(containerColor)
        sizeAdContainer(info)
        bindAd(provider)
        bindInfo(info, localIndex)
    }

    private fun setContainerColor(color: Int) {
        // The colour goes on adView, not on adContainer.
        adView?.setBackgroundColor(color)
    }
}
