/*
 * Binds a native ad from a feed item into a footer view holder's content container, and releases
 * it when the holder is recycled. updateLayer lets through only full binds of the matching item
 * type. bindAdToLayer then inflates or reuses an ad layout, stretches its media area, pads the
 * container and hands everything to the provider's bindAdView. The provider and binding bound last
 * are kept in adView and currentItem so that onHolderRecycled can release the ad and empty the
 * container. Listener events are reported through a stream ad that is looked up from the fragment
 * each time it is used.
 */
package videoad.layer

import adapter2.LayerBinder
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import logging.Logger2
import app.adapter.FooterViewHolderFactory
import app.video.res.VideoIdRes
import app.ui2.AdContentBinding
import app.ui2.TornetraAdContentBinding
import ad.model.FeedItem
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.tornetra.mediation.ad.TMediaView
import com.tn.libad.AdInfo2
import com.tn.libad.AdProvider
import com.tn.libad.ViewBinderConfig
import com.tn.libad.ViewListener2
import com.tn.module.video.ad.IStreamAd
import com.tn.module.video.manager.fragment.TornetraFragmentManager
import com.tn.sdk.base.cache.FragmentCache
import java.util.Collections

class VideoAdLayerManager(private val fragment: Fragment,private val holder: VideoFeedAdapter.ViewHolder) :LayerBinder<AdContentBinding> {

    /**
     * Provider passed to bindAdToLayer on the last bind, even when that was null; its view is
     * released on recycle.
     */
    private var adView: AdProvider?=null
    /**
     * Binding stored by the last matching updateLayer call; its content container is emptied on
     * recycle.
     */
    private var currentItem:AdContentBinding?=null

    /**
     * Returns a single id, so this binder handles exactly one layer type.
     */
    override fun getLayerIds(): MutableList<Int> {
        // Tornetra ad item type
        return Collections.singletonList(6)
    }




    /**
     * Only footer holders whose binding is an AdContentBinding get a layer; any other holder
     * yields null.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): AdContentBinding? {
        if (holder is FooterViewHolderFactory.FooterViewHolder) {
            return holder.binding as? AdContentBinding
        }
        return null
    }

    /**
     * Releases the provider view first, then removes the children. The container's tag still holds
     * the inflated ad layout, so the next bind reuses it instead of inflating again.
     */
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        adView?.also {
            it.releaseView()
        }
        currentItem?.also {
            it.content?.removeAllViews()
        }
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        layerBinding: AdContentBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Calls with a payload are skipped, so partial refreshes never rebind the ad; only full
        // binds of the matching item type go on.
        if (payload == null && multiItem is FeedItem.TornetraItem) {
            currentItem = layerBinding
            val adInfo = multiItem.adDataInfo.provider.adInfo
            if (adInfo != null) {
                val adContent = multiItem.adDataInfo.provider
                // The non-null assertion throws if no layer binding was created for this holder.
                bindAdToLayer(adInfo, adContent,layerBinding!!)
            }

        }
    }



    private fun bindAdToLayer(adInfo: AdInfo2, adContent: AdProvider?,adContentBinding: AdContentBinding){
        // Assigned before the null check, so a missing provider also drops the earlier reference.
        adView=adContent
        if(adContent==null){
            return
        }
        val adConfig = adContent.adConfig
        val listener = object : ViewListener2{
            override fun onViewHidden() {

            }

            // Each callback reports the priority reduced by one, the advert id and its own event
            // code. If no stream ad is found, nothing is reported.
            override fun onClicked() {
                Logger2.logger.log("VideoAdLayerManager","onClicked")
                streamAd.also {
                    it?.reportAd( adConfig.advertPriority - 1, adConfig.advertId, 2, 0)
                }
            }

            override fun onAdReleased() {
                streamAd.also {
                    it?.reportAd( adConfig.advertPriority - 1, adConfig.advertId, 1, 0)
                }
            }

            override fun onAdClicked() {
                Logger2.logger.log("VideoAdLayerManager","onClosed")
                streamAd.also {
                    it?.reportAd( adConfig.advertPriority - 1, adConfig.advertId, 3, 0)
                }
            }
        }
        // The inflated layout is cached in the container's tag, so each container inflates it at
        // most once and reuses it on later binds.
        var view = adContentBinding.content.tag as View?
        if (view == null) {
            val tornetraAdContentBinding =
                TornetraAdContentBinding.inflate(LayoutInflater.from(adContentBinding.root.context))
            view = tornetraAdContentBinding.root
        }
        val mediaView = view.findViewById<TMediaView>(VideoIdRes.coverview)
        val mediaFrame = view.findViewById<FrameLayout>(VideoIdRes.fl_media_view)
        val mediaViewParams = (mediaView.layoutParams as FrameLayout.LayoutParams)
        val mediaFrameParams = mediaFrame.layoutParams as RelativeLayout.LayoutParams
        // -1 is MATCH_PARENT, so the media view and its frame both fill the layout's height.
        mediaViewParams.height=-1
        mediaFrameParams.height=-1
        mediaView.layoutParams=mediaViewParams
        mediaFrame.layoutParams=mediaFrameParams

        val statusBarHeight = BarUtils.getStatusBarHeight()
        val bottomPadding = ConvertUtils.dp2px(50.0f)
        val topOffset = ConvertUtils.dp2px(45.0f)
        // Top padding is the sum of BarUtils.getStatusBarHeight() and ConvertUtils.dp2px(45.0f); bottom padding is ConvertUtils.dp2px(50.0f).
        adContentBinding.content.setPadding(0,statusBarHeight+topOffset,0,bottomPadding)
        adContentBinding.content.tag=view
        // Maps the layout's view ids to ad fields and attaches the listener; the media id is the
        // same cover view resized above.
        val viewBinderConfig = ViewBinderConfig.Builder(view)
            .setTitleId(VideoIdRes.native_ad_title)
            .setCallToActionId(VideoIdRes.call_to_action)
            .setDescriptionId(VideoIdRes.native_ad_body)
            .setMediaId(VideoIdRes.coverview)
            .setStoreMarkViewId(VideoIdRes.store_mark_view)
            .setAdChoicesViewId(VideoIdRes.adChoicesView)
            .setContextMode(1)
            .setListener(listener)
            .build()

        // The provider binds into the padded content container, together with the config that
        // points at the cached layout.
        adContent.bindAdView(adContentBinding.content, adInfo, viewBinderConfig)
    }


    private val streamAd: IStreamAd?
        /**
         * 流量广告入口
         */
        get() {
            // Looked up on every access, so this returns null whenever the fragment has no cached
            // manager.
            val fm = FragmentCache.tryGetObject(fragment, TornetraFragmentManager::class.java)
            return fm?.streamAd
        }

    companion object
}
