/*
 * Binds one trend list row that shows route details and a native ad. bindItem fills the title,
 * formatted count and tip, and toggles icons by mode type. It then calls bindAd, which takes the
 * provider from the row's ad data, makes the media view fill its frame, and hands the cached or
 * newly inflated ad layout to the provider. An AdEventListener built on each bind forwards click
 * and release callbacks to the StreamAdManager given through setAdManager. Events that arrive
 * before that manager is set go unreported.
 */
package com.talriza.chat.camera.router.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.dialog3.RoundedOutlineProvider
import app.ui.holder.ViewCacheHolder
import com.tornetra.mediation.ad.TMediaView
import com.tn.libad.AdContentView
import com.tn.libad.AdProvider
import com.tn.libad.ViewBinderConfig
import com.tn.libad.ViewListener2
import com.tn.libad.config.room.AdConfigData
import com.talriza.chat.ad.StreamAdManager
import com.talriza.chat.camera.router.bean.RecorderRouterInfo
import com.talriza.chat.net.R
import com.talriza.chat.utils.CommonUtils
import logging.Logger2
import app.util2.AndroidUtils

class TrendAdViewHolder(itemView: View) : ViewCacheHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tv_title)
    private val countView: TextView = itemView.findViewById(R.id.tv_count)
    private val adLabel: TextView = itemView.findViewById(R.id.tv_ad)
    private val joinIcon: ImageView = itemView.findViewById(R.id.join_icon)
    private val countArrow: ImageView = itemView.findViewById(R.id.iv_count_arrow)
    private val joinBg: View = itemView.findViewById(R.id.join_bg)
    /**
     * Public and nullable so outside code can reach it; bindItem shows it only when the row's tip
     * text is non-empty.
     */
    @JvmField
    var tipView: TextView? = itemView.findViewById(R.id.tip)
    private val compareIcon: ImageView = itemView.findViewById(R.id.iv_compare)
    private val joinOrUseText: TextView = itemView.findViewById(R.id.tv_join_or_use)
    private val compareLayout: RelativeLayout = itemView.findViewById(R.id.fl_compare)
    private val adContent: AdContentView = itemView.findViewById(R.id.ad_content)
    private val itemLayout: View = itemView.findViewById(R.id.rl_item)

    public val tag: String = "TrendAdHolder"
    private var adProvider: AdProvider? = null

    /**
     * AdEventListener reads this at the moment each event fires, so while it is null the safe
     * calls drop the report.
     */
    private var adManager: StreamAdManager? = null

    init {
        // Rounds the item outline with a 5 dp radius converted to pixels, and the next line makes
        // the item's content clip to that outline.
        itemLayout.outlineProvider = RoundedOutlineProvider(AndroidUtils.dpToPxInt(itemView.context, 5).toFloat(), 3)
        itemLayout.clipToOutline = true
    }

    fun setAdManager(manager: StreamAdManager) {
        adManager = manager
    }

    /**
     * Keeps the ad config captured at bind time, so each report uses that bind's advertId and
     * priority.
     */
    class AdEventListener(private val data: AdConfigData?, private val holder: TrendAdViewHolder): ViewListener2 {

        override fun onViewHidden() {

        }

        override fun onClicked() {
            Logger2.log(holder.tag,"onClicked");
            // Reports event code 2 with the priority shifted down by one, so advertPriority 1 is
            // sent as 0.
            data?.let { holder.adManager?.reportAdEvent(it.advertPriority - 1, data.advertId, 2, 0, "", null, "3") }
        }

        override fun onAdClicked() {
            Logger2.log(holder.tag,"onClosed");
            // Reports event code 3 for the same advert, with the same priority shift.
            data?.let { holder.adManager?.reportAdEvent(it.advertPriority - 1, data.advertId, 3, 0, "", null, "3") }
        }

        override fun onAdReleased() {
            // Reports event code 1, then asks the manager to refresh its ad cache; both steps are
            // skipped when the config is null.
            data?.run {
                Logger2.log("AD_HYL","show");
                holder.adManager?.reportAdEvent(advertPriority - 1, data.advertId, 1, 0, "", null, "3")
                holder.adManager?.refreshAdCache()
            }
        }

        override fun onAdExposed() {
            super.onAdExposed()
        }
    }

    private fun bindAd(info: RecorderRouterInfo?) {
        adProvider = info?.adDataInfo?.provider
        // Without a provider nothing is bound, and neither the listener nor the ad layout is
        // created.
        if (adProvider == null) {
            return
        }
        val data = adProvider?.adConfig
        val adEventListener = AdEventListener(data, this)
        // Reuse the ad layout cached on the container, or inflate a new one
        val viewBinder = let { adContent.tag as View? } ?: LinearLayout.inflate(itemView.context, R.layout.megaeffect_ad_layout, null)

        // Makes the media view and its frame fill their parents and stretches the media with
        // FIT_XY, which ignores its aspect ratio.
        viewBinder.findViewById<TMediaView>(R.id.item_subtitle_res).let { tm ->
            viewBinder.findViewById<FrameLayout>(R.id.ad_mediaView_layout).let { frm ->
                val lp = tm.layoutParams as FrameLayout.LayoutParams
                val lp1 = frm.layoutParams as RelativeLayout.LayoutParams
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT
                lp1.height = RelativeLayout.LayoutParams.MATCH_PARENT
                tm.setLayoutParams(lp)
                frm.setLayoutParams(lp1)
                tm.scaleType = ImageView.ScaleType.FIT_XY
            }
        }

        // Storing the layout on the container lets the next bind of this recycled holder skip
        // inflation.
        adContent.tag = viewBinder
        val bCfg = ViewBinderConfig.Builder(viewBinder)
            .setMediaId(R.id.item_subtitle_res)
            .setStoreMarkViewId(R.id.btn_download)
            .setContextMode(1)
            .setListener(adEventListener)                   //广告监听
            .build()

        adContent?.run {
            val adInfo = adProvider?.adInfo
            // Binding needs the provider's ad info; if that is null, the layout is prepared but
            // left unbound.
            if (adInfo != null && bCfg != null) {
                adProvider?.bindAdView(adContent, adInfo, bCfg)
            }
        }
    }

    fun bindItem(duetInfo: RecorderRouterInfo, position: Int) {
        titleView.text = duetInfo.mode_title
        CommonUtils.formatCount(duetInfo.activity_view_num).let {
            countView.text = it
        }

        // && binds tighter than ||, so the chartlet_id check applies only to RECORD. An MV row
        // with an empty chartlet_id still shows the count, while a RECORD row with an empty one
        // hides it.
        if ("MV" == duetInfo.mode_type || "DUET" == duetInfo.mode_type ||
            "VIDEO_MV" == duetInfo.mode_type || "RECORD" == duetInfo.mode_type && !TextUtils.isEmpty(duetInfo.chartlet_id)
        ) {
            countArrow.visibility = View.VISIBLE
            joinIcon.visibility = View.VISIBLE
            countView.visibility = View.VISIBLE
        } else {
            countArrow.visibility = View.GONE
            joinIcon.visibility = View.GONE
            countView.visibility = View.GONE
        }
        // Only rows with adType 0 set compareLayout; other rows keep whatever visibility an
        // earlier bind left on the recycled view.
        if (duetInfo.adType == 0) {
            if (duetInfo.cover_type > 0) {
                compareLayout.visibility = View.VISIBLE
            } else {
                compareLayout.visibility = View.GONE
            }
        }

        if (!TextUtils.isEmpty(duetInfo.tip)) {
            tipView?.let {
                it.setText(duetInfo.tip)
                it.visibility = View.VISIBLE
            }
        } else {
            tipView?.visibility = View.GONE
        }

        bindAd(duetInfo)
    }

}
