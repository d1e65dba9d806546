/*
 * Binds the back-button layer of a feed item by taking the layerBack placeholder from either a
 * video or an image-list item binding. On each update, it continues only when the item carries
 * video info and the hosting fragment is a VideoListFragment whose isState2() returns true. In
 * that case it inflates a close button once and wires it to the activity's back press.
 */
package com.tn.module.video.manager.item

import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import adapter2.LayerBinder
import ad.model.FeedItem
import com.blankj.utilcode.util.BarUtils
import app.ui2.CloseButtonBinding
import app.ui2.ImageListBinding
import app.ui2.PlaceholderBinding2
import app.ui2.VideoItemBinding
import com.tn.module.video.ext.isState2
import com.tn.module.video.fragment.VideoListFragment
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter

class BackLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder,
) : LayerBinder<PlaceholderBinding2> {

    private val tag = "BackLayerManager"
    private var binding: PlaceholderBinding2? = null
    private var videoInfo: AfVideoInfo? = null

    /**
     * Both supported item bindings expose a layerBack placeholder; any other binding type yields
     * null, so no back layer is bound for it.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): PlaceholderBinding2? = when (holder.binding) {
        is VideoItemBinding -> (holder.binding as? VideoItemBinding)?.layerBack
        is ImageListBinding -> (holder.binding as? ImageListBinding)?.layerBack
        else -> null
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: PlaceholderBinding2?,
        position: Int,
        item: FeedItem,
        payload: PayloadState?
    ) {
        this.binding = binding
        // Only video and image-list items carry video info; for any other item the binding is
        // stored but nothing is inflated or wired.
        val videoInfo = when (item) {
            is FeedItem.VideoItem -> item.videoItem
            is FeedItem.ImageListItem -> item.videoItem
            else -> null
        }
        if (videoInfo != null) {
            this.videoInfo = videoInfo
            if (fragment is VideoListFragment && fragment.isState2()) {
                val viewStub = binding?.stub
                // The inflated CloseButtonBinding is cached in the stub's tag, so the stub is
                // inflated only on the first qualifying update and later updates reuse that
                // binding.
                val backBind: CloseButtonBinding? = if (viewStub?.tag != null) {
                    viewStub.tag as CloseButtonBinding
                } else {
                    val inflated = viewStub?.inflate()?.let { view ->
                        CloseButtonBinding.bind(view)
                    }?.also {
                        viewStub?.tag = it
                    }
                    val closeButton = inflated?.closeButton
                    // Moving the button down by the status bar height keeps it clear of the status
                    // bar; this runs only on first inflation because the margin stays on the view.
                    val layoutParams = closeButton?.layoutParams as FrameLayout.LayoutParams?
                    layoutParams?.topMargin = BarUtils.getStatusBarHeight()
                    closeButton?.layoutParams = layoutParams
                    inflated
                }
                // The click listener is set again on every qualifying update, replacing the
                // previous one.
                backBind?.closeButton?.setOnClickListener {
                    (fragment as VideoListFragment).activity?.onBackPressed()
                }
            }
        }
    }

    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
    }

    override fun getLayerIds(): List<Int> {
        return listOf(2, 3)
    }

}
