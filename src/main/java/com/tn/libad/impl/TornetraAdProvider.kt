/*
 * Wraps one Tornetra mediation ad object, chosen from the config's position type, then loads it,
 * draws it into an AdContentView and passes SDK callbacks on to the app's listeners. The
 * constructor picks a native, splash or video ad, or none. loadAd stores the load listener and
 * registers this provider as the SDK listener. The SDK then calls onLoad or onError, which build
 * adInfo or report the error. bindAdView later places the SDK view and stores the show listener.
 * release tears down the ad, listeners and adInfo, while releaseView drops only the view.
 */
package com.tn.libad.impl

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.tornetra.common.bean.AdNativeInfo
import com.tornetra.common.bean.TAdErrorCode
import com.tornetra.common.bean.TAdNativeInfo
import com.tornetra.common.bean.TAdRequestBody
import com.tornetra.common.interfacz.Iad
import com.tornetra.common.interfacz.OnSkipListener
import com.tornetra.common.interfacz.TAdListener
import com.tornetra.mediation.ad.TAdNativeView
import com.tornetra.mediation.ad.TBaseAd
import com.tornetra.mediation.ad.TNativeAd
import com.tornetra.mediation.ad.TSplashAd
import com.tornetra.mediation.ad.TSplashView
import com.tornetra.mediation.ad.TVideoAd
import com.tornetra.mediation.ad.ViewBinder
import com.tn.libad.AdContentView
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.AdProvider
import com.tn.libad.ViewBinder2
import com.tn.libad.ViewBinderConfig
import com.tn.libad.ViewListener2
import com.tn.libad.config.room.AdConfigData
import java.util.Collections

/**
 *推广通道
 */
class TornetraAdProvider(private val context: Context, override val adConfig: AdConfigData) :
    TAdListener(), AdProvider {
    private val TAG = "TornetraAdProvider"
    /**
     * Set by loadAd and cleared by release; it receives onStart, onAdLoaded and onError.
     */
    private var loadListener: AdListener2? = null
    /**
     * Set in bindAdView from the binder and cleared by release.
     */
    private var showListener: ViewListener2? = null
    /**
     * Holds the result of the latest onLoad; only this provider's callbacks and release change it.
     */
    override var adInfo: AdInfo2? = null
        private set

    /**
     * Fixed at construction and null for unlisted position types; then load, preload and destroy
     * do nothing and bindAdView matches no branch.
     */
    private val tAd: TBaseAd<out Iad>?
    private var tAdView: View? = null

    init {
        // For example "START" gives a TSplashAd, "INFO_STREAM_DETAIL" a TNativeAd, and a null
        // positionType falls to else and gives null.
        tAd = when (adConfig.positionType) {
            "INFO_STREAM", "EXPLORE_COVER", "TRENDING_COVER", "INFO_STREAM_DETAIL" -> {
                TNativeAd(context, adConfig.advertId)
            }

            "START" -> {
                TSplashAd(context, adConfig.advertId)
            }

            "POSITION_TASK_VIDEO" -> {
                TVideoAd(context, adConfig.advertId)
            }

            else -> {
                null
            }
        }
    }

    override fun bindAdView(contentView: AdContentView, adInfo: AdInfo2, viewBinder: ViewBinder2) {


        // Cleared first so a repeated bind leaves only the new ad view.
        contentView.removeAllViews()
        when (tAd) {
            is TNativeAd -> {
                tAdView = TAdNativeView(contentView.context)
                val stories = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )

                contentView.addView(tAdView, stories)

                showListener = viewBinder.listener

                // A ready view wins; layoutId is used only when view is null.
                val builder = if (viewBinder.view != null) {
                    ViewBinder.Builder(viewBinder.view!!)
                } else {
                    ViewBinder.Builder(viewBinder.layoutId)
                }

                // 处理 ViewBinder 的属性映射
                if (viewBinder is ViewBinderConfig) {
                    // Ids are mapped only for a ViewBinderConfig; any other binder supplies just
                    // the view or layout.
                    builder.titleId(viewBinder.titleId)
                        .iconId(viewBinder.iconId)
                        .callToActionId(viewBinder.callToActionId)
                        .descriptionId(viewBinder.descriptionId)
                        .mediaId(viewBinder.mediaId)
                        .sponsoredId(viewBinder.sponsoredId)
                        .ratingId(viewBinder.ratingId)
                        .priceId(viewBinder.priceId)
                        .likesId(viewBinder.likesId)
                        .downloadsId(viewBinder.downloadsId)
                        .contextMode(viewBinder.contextMode)
                        .adChoicesView(viewBinder.adChoicesViewId)
                        .storeMarkView(viewBinder.storeMarkViewId)

                    // Only the first entry of actionIds is passed on; the rest are ignored.
                    if (viewBinder.actionIds.isNullOrEmpty() == false) {
                        builder.actionIds(
                            viewBinder.actionIds!![0],
                        )
                    }

                }

                // Requires a TAdNativeInfo at index 0 of adInfo.content, as delivered by the list
                // form of onLoad.
                tAd.bindNativeView(
                    tAdView as TAdNativeView,
                    adInfo.content[0] as TAdNativeInfo,
                    builder.build()
                )
            }

            is TSplashAd -> {
                tAdView = TSplashView(contentView.context)
                val stories = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                contentView.addView(tAdView, stories)
                showListener = viewBinder.listener
                tAd.setOnSkipListener(object : OnSkipListener {
                    override fun onTimeReach() {
                        showListener?.onAdClicked()
                    }

                    override fun onClick() {
                        showListener?.onViewHidden()
                    }
                })

                // Order of choice: the given view, then the layout inflated with no parent when
                // layoutId is non-zero, else the SDK's own splash layout.
                if (viewBinder.view != null) {
                    tAd.showAd(tAdView as TSplashView, viewBinder.view)
                } else if (viewBinder.layoutId != 0) {
                    tAd.showAd(
                        tAdView as TSplashView,
                        LayoutInflater.from(context).inflate(viewBinder.layoutId, null)
                    )
                } else {
                    tAd.showAd(tAdView as TSplashView)
                }
            }

            is TVideoAd -> {
                showListener = viewBinder.listener
                // No view is added for video; the content view's context must be an Activity for
                // this cast to succeed.
                tAd.show(contentView.context as Activity)
            }
        }

    }

    override fun onClicked(platForm: Int) {
        showListener?.onClicked()
    }

    override fun onClosed(platForm: Int) {
        showListener?.onAdClicked()
    }

    override fun onShow(platForm: Int) {
        showListener?.onAdReleased()
    }

    /**
     * Checks the splash cache by advertId whatever ad type this provider holds; a null advertId
     * gives false.
     */
    fun hasCache(): Boolean {
        return adConfig.advertId?.let {
            TSplashAd.hasCache(it)
        } ?: false
    }

    /**
     * Only splash ads report readiness; native, video and null ads always give false here.
     */
    override fun isReady(): Boolean {
        return if (tAd is TSplashAd) {
            tAd.isReady()
        } else {
            false
        }
    }

    override fun loadAd(listener: AdListener2) {
        loadListener = listener

        // Registering this provider as listener routes SDK events to the overridden callbacks
        // below.
        val requestBody = TAdRequestBody.AdRequestBodyBuild()
            .setAdListener(this)
            .build()
        tAd?.setRequestBody(requestBody)
        tAd?.loadAd()
    }


    /**
     * The listener passed in is not stored, so results reach only a listener set earlier by
     * loadAd.
     */
    override fun preloadAd(listener: AdListener2) {
        tAd?.preload()
    }

    override fun release() {
        tAd?.destroy()
        if (tAdView != null && tAdView is TAdNativeView) {
            (tAdView as TAdNativeView).release()
        }
        showListener = null
        loadListener = null
        // Only the first content item is released, and only if it is an AdNativeInfo; adInfo is
        // cleared only when content is non-null.
        adInfo?.apply {
            if (content != null) {
                if (content.isNotEmpty()) {
                    val adInfo = content[0]
                    if (adInfo is AdNativeInfo) {
                        adInfo.release()
                    }
                }
                this@TornetraAdProvider.adInfo = null
            }
        }
    }


    /**
     * Unlike release, this keeps the ad object, listeners and adInfo, so a later bindAdView can
     * build a fresh view.
     */
    override fun releaseView() {
        super.releaseView()
        if (tAdView != null) {
            if (tAdView is TAdNativeView) {
                (tAdView as TAdNativeView).release()
            }
            tAdView = null
        }
    }

    override fun onLoad(platForm: Int) {
        super.onLoad(platForm)
        // Uses the same type code 2 as the list form but with empty content, so this adInfo cannot
        // be bound as a native ad.
        val info = AdInfo2(adConfig, 2, Collections.emptyList())
        adInfo = info
        loadListener?.onAdLoaded(info)
    }

    override fun onStart(platForm: Int) {
        super.onStart(platForm)
        loadListener?.onStart()
    }

    override fun onRewarded() {
        super.onRewarded()
        showListener?.onAdExposed()
    }


    /**
     * The SDK's list becomes the content that bindAdView reads at index 0.
     */
    override fun onLoad(tAdNativeInfos: MutableList<out TAdNativeInfo>, platForm: Int) {
        val info = AdInfo2(adConfig, 2, tAdNativeInfos)
        adInfo = info
        loadListener?.onAdLoaded(info)
    }

    /**
     * Forwards the SDK's code and message; nothing happens before loadAd has set a listener.
     */
    override fun onError(errorCode: TAdErrorCode) {
        loadListener?.let {
            it.onError(errorCode.errorCode, errorCode.errorMessage)
        }
    }

    /**
     * Left empty, so updates passed in are ignored and adInfo keeps its last loaded value.
     */
    override fun updateAdInfo(adInfo: AdInfo2) {
    }

}
