/*
 * Binds a single-image feed item to its layer and loads the picture with Glide. updateLayer stores
 * the binding, position and ImageUrl and sizes the view, and notifyListenerWithData later starts
 * the actual load from that stored state, so updateLayer must run first. When the image for
 * position 0 is ready, one render-frame step is posted that finds the holder at the currently
 * selected page and passes the URL to its ImageListLayerManager. notifyListener clears the bound
 * and render flags so the next bind can repeat that step.
 */
package com.tn.module.video.manager.item.image

import logging.Logger
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.loader.LoaderFactory
import com.tn.module.video.util.VideoSizeUtils
import com.tn.sdk.base.cache.FragmentCache
import com.talriza.chat.ui.activity.home.bean.ImageUrl
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import ad.model.FeedItem
import app.ui2.ImageItemBinding
import com.bumptech.glide.request.transition.Transition
import app.adapter.EmptyViewHolderFactory
import app.adapter.ProgressViewHolderFactory
import app.metadata.proto.LazyValue
import adapter2.LayerBinder
import app.lifecycle.observer.LifecycleObserverCallbacks
import app.lifecycle.observer.ListenerCallbacks

/**
 * 单图图层：加载图片，首屏图片渲染后通知 ImageListLayerManager
 */
class ImageSingleLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<ImageItemBinding>,
    LifecycleObserverCallbacks,
    ListenerCallbacks {

    /**
     * Set only when the image at position 0 finishes loading, and cleared again by notifyListener.
     */
    private var frameRendered = false
    private var isBound = false
    private var lastDisposeTime = 0L
    private var position = -1

    private var imageUrl: ImageUrl? = null
    var boundItem: ImageItemBinding? = null
        private set

    companion object {
        private fun unwrapManager(c: LazyValue<ImageListLayerManager>): ImageListLayerManager? {
            return c.value
        }
    }

    /**
     * This manager claims a single layer id, 4.
     */
    override fun getLayerIds(): List<Int> = listOf(4)

    /**
     * Clears all three flags, so after a rebind addRenderFrameDot can post the render-frame step
     * again.
     */
    override fun notifyListener(holder: VideoFeedAdapter.ViewHolder?) {
        isBound = false
        renderFrameDone = false
        frameRendered = false
    }

    /**
     * Loading waits for this call; loadCurrentImage does nothing until updateLayer has stored both
     * the binding and the ImageUrl.
     */
    override fun notifyListenerWithData(holder: VideoFeedAdapter.ViewHolder?, multiItem: FeedItem) {
        isBound = true
        loadCurrentImage()
    }

    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): ImageItemBinding? {
        // Returns a binding only for an EmptyViewHolder whose binding is an ImageItemBinding, and
        // null for any other holder.
        return if (holder is EmptyViewHolderFactory.EmptyViewHolder && holder.binding is ImageItemBinding) holder.binding as ImageItemBinding else null
    }

    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        if (holder is EmptyViewHolderFactory.EmptyViewHolder) {
            boundItem?.loadingView?.cancelAnimation()
        }
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: ImageItemBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Stored even when the item is not an ImageItem, so a later load uses this binding
        // together with the last ImageUrl that was stored.
        boundItem = binding
        if (multiItem is FeedItem.ImageItem) {
            Logger.log("ImageSingleLayerManager", "onBindViewHolder: position=$position , url=${multiItem.image}")
            this.position = position
            imageUrl = multiItem.image
            // Uses the !! operator, which throws if the item carries a null image.
            applyLayoutParams(boundItem?.imageView, imageUrl!!)
            reportImageExposure()
        }

    }

    private fun reportImageExposure() {
        // Only the item at position 0 hands its own URL to the loader here; later items reach the
        // loader through reportNextItem.
        if (position == 0) {
            if (!TextUtils.isEmpty(imageUrl?.url)) {
                imageUrl?.url?.let {
                    LoaderFactory.createLoader(222).load(it, 1)
                }
            }
        }
    }

    private fun loadCurrentImage() {
        // Copies the property into a local value so that the null check and the call both use the
        // same value.
        val imageUrl = imageUrl
        val imageView = boundItem?.imageView
        if (imageView == null || imageUrl == null) {
            return
        }
        loadImage(imageView, imageUrl)
    }

    private fun applyLayoutParams(imageView: ImageView?, imageUrl: ImageUrl) {
        val context = fragment.activity
        // Missing dimensions fall back to 540 by 960. For example, an ImageUrl with null width and
        // height gets layout params computed for 540x960.
        val layoutParams = VideoSizeUtils.getVideoLayoutParamsWithMargin(context, imageUrl.width ?: 540, imageUrl.height ?: 960)
        imageView?.layoutParams = layoutParams
    }

    private fun loadImage(imageView: ImageView?, imageUrl: ImageUrl) {
        // Glide decodes the image at the same fallback size, 540x960, that applyLayoutParams uses,
        // when the dimensions are missing.
        var requestOptions = RequestOptions()
            .override(imageUrl.width ?: 540, imageUrl.height ?: 960)
        if (imageView == null || imageView.context == null) {
            return
        }
        Glide.with(imageView.context)
            .load(imageUrl.url)
            .apply(requestOptions)
            .into(object : ImageViewTarget<Drawable>(imageView) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Skip when fragment.isAdded is false or fragment.activity is destroyed, so
                    // no view is touched after teardown.
                    if (!fragment.isAdded || (fragment.activity?.isDestroyed == true)) {
                        return
                    }
                    // The position field is read when the load finishes, so it reflects the most
                    // recent updateLayer call on this manager.
                    if (position == 0) {
                        frameRendered = true
                    }

                    boundItem?.loadingView?.cancelAnimation()
                    imageView.setImageDrawable(resource)

                    // Hands the following adapter item's URL to the loader once this image is
                    // shown.
                    reportNextItem(holder, position)
                    addRenderFrameDot(imageUrl.url, 2000L)
                }

                // Left empty so that base-class calls to setResource change nothing; the drawable
                // is set only in onResourceReady.
                protected override fun setResource(placeholder: Drawable?) {
                }

                // The loading animation runs until onResourceReady or onLoadFailed cancels it.
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    boundItem?.loadingView?.playAnimation()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    boundItem?.loadingView?.cancelAnimation()
                }
            })
    }

    private var renderFrameDone = false

    private fun addRenderFrameDot(url: String?, delayTime: Long) {
        // The step runs at most once per bind: renderFrameDone blocks repeats until notifyListener
        // clears it.
        if (position != 0 || renderFrameDone) {
            return
        }

        Logger.log("ImageSingleLayerManager", "addRenderFrameDot start")
        try {
            postDisposeRenderFrame(url)
        } catch (e: Exception) {
            e.message?.let { Logger.log("ImageSingleLayerManager", it) }
        }
    }

    private fun postDisposeRenderFrame(url: String?) {
        val imageView = boundItem?.imageView ?: return
        // Posting to the view queue runs disposeRenderFrame on the main thread after the current
        // frame.
        imageView.post { disposeRenderFrame(url) }
    }

    /**
     * 将图片地址交给当前选中位置的 ImageListLayerManager，并标记渲染帧已处理。
     */
    private fun disposeRenderFrame(url: String?) {
        // Reads the selected page position from the fragment's page cache, with -1 as the default.
        val position = FragmentCache.getPageObject(fragment, "key_current_selected_position", -1)
        val videoListFragment: VideoListFragment = fragment as? VideoListFragment ?: return
        // -1 means no page is selected, so nothing is handed over and renderFrameDone stays false.
        if (position != null && position == -1) {
            return
        }

        // Assumes the pager's first child is its RecyclerView, so the cast throws if it is not.
        val recyclerView: RecyclerView = videoListFragment.binding.pager.getChildAt(0) as RecyclerView
        val holder = recyclerView.findViewHolderForAdapterPosition(position!!)
        // Only a ProgressViewHolder at the selected position can hold the ImageListLayerManager.
        if (holder == null || holder !is ProgressViewHolderFactory.ProgressViewHolder) {
            return
        }
        Logger.log("process-ab", "disposeRenderFrame position$position")
        // Looks up the ImageListLayerManager through a HolderDelegate keyed by its class on that
        // holder. unwrapManager reads its value, and the result may be null.
        val manager: HolderDelegate<ImageListLayerManager> = HolderDelegate(ImageListLayerManager::class.java, holder)
        Logger.log("ImageSingleLayerManager", "addRenderFrameDot:$url")
        Logger.log("ImageListDotManager", "disposeRenderFrame. position:$position")
        if (url != null) {
            val resolve = unwrapManager(manager)
            resolve?.onVideoUrlReady(url, position!!)
        }
        lastDisposeTime = System.currentTimeMillis()
        // Once set, later loads of image 0 skip the render-frame step until notifyListener clears
        // the flag.
        renderFrameDone = true
    }

    private fun reportNextItem(holder: VideoFeedAdapter.ViewHolder, position: Int) {
        val adapter = holder.bindingAdapter
        if (adapter is VideoFeedAdapter) {
            reportAdapterItem(adapter, position + 1)
        }
    }

    private fun reportAdapterItem(adapter: VideoFeedAdapter, position: Int) {
        // Bounds guard. For example, with 4 items, calling reportNextItem from position 3 asks for
        // index 4 and returns here.
        if (position < 0 || position >= adapter.items.size) return

        try {
            // A failed cast or read is caught below and only its message is logged.
            val item = adapter.items[position] as FeedItem
            if (item is FeedItem.ImageItem) {
                item.image.url?.let {
                    LoaderFactory.createLoader(222).load(it, 1)
                }
            }
        } catch (e: Exception) {
            e.message?.let { Logger.log("ImageSingleLayerManager", it) }
        }
    }
}
