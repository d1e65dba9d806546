/*
 * Shows an ad web page over a feed item by sliding it in from the side after the item's author
 * layer has slid out of the way. The sequence begins when handleAdFloorInfo extracts a page
 * address from the item's floor-page URI and loadWebPage inflates the web layout into a stub,
 * caches it, and loads the address hidden. When the page finishes loading, the author layer slides
 * away and the web layer slides in. Closing runs the same sequence in reverse. A load error before
 * the reveal hides the layer and shows a toast. The animating flag, shared by these steps, blocks
 * a second reveal and stops errors from hiding a layer that is already shown.
 */
package com.tn.module.video.manager.item

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SizeUtils
import com.tn.lib.widget.toast.core.ToastController
import com.tn.module.main.api.IAppProvider
import app.ui2.ImageListBinding
import app.ui2.StubBinding
import app.ui2.VideoItemBinding
import com.tn.module.video.databinding.VideoLayerAdWebviewBinding
import com.tn.module.video.ext.hide
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import adapter2.LayerBinder
import ad.model.FeedItem
import app.lifecycle.observer.ListenerCallbacks
import app.video.res.VideoIdRes
import app.video.res.VideoStringRes
import player2.PlayerListener
import app.dialog3.RoundedOutlineProvider
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import java.util.Locale

class StreamAdWebViewLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder,
) : LayerBinder<StubBinding>,
    ListenerCallbacks, PlayerListener {

    private val tag = "StreamAdRepeatLayerManager"
    /**
     * ARouter resolves the IAppProvider service on first access; when it is null, registerWebView
     * binds no JS interface.
     */
    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    private var position = -1
    private var binding: StubBinding? = null
    private var videoInfo: AfVideoInfo? = null
    /**
     * Set to true once the author layer has moved aside and the reveal starts, and reset to false
     * only after hideAuthorLayer finishes, so it stays true for as long as the web layer is shown.
     */
    private var animating = false

    /**
     * Hides the layer; when [show] is true it slides out first.
     */
    private fun slideLayer(layout: FrameLayout, show: Boolean) {
        // With show true, the web layer moves by -205dp (for example 0 to -410 px at density 2 in
        // LTR, or 0 to 410 in RTL), and either end or cancel leads into hideAuthorLayer. With show
        // false, the layer is hidden at once without touching the author layer or animating.
        if (show) {
            val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                    View.LAYOUT_DIRECTION_RTL
            val width = SizeUtils.dp2px(-205f)
            val start = 0f
            val end = width.toFloat()
            val offsets = floatArrayOf(if (isRtl) -start else start, if (isRtl) -end else end)
            val slideAnimator = ObjectAnimator.ofFloat(layout, "translationX", *offsets)
            slideAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    hideAuthorLayer(layout)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    hideAuthorLayer(layout)
                }

            })
            slideAnimator.start()
        } else {
            hideLayer(layout)
        }
    }

    /**
     * Shifts the author layer aside, then reveals the web layer.
     */
    private fun animateAuthorLayerIn(layout: FrameLayout) {
        // Stops a second reveal while one is in progress or shown, for example when the page
        // reports finished more than once.
        if (animating) return
        if (layout.parent !is View) {
            return
        }
        val root = layout.parent as View
        // The author layer is looked up by id among the views under this layout's parent.
        val authorLayout = root.findViewById<View>(VideoIdRes.layer_author)
        val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                View.LAYOUT_DIRECTION_RTL
        val width = SizeUtils.dp2px(-260f)
        val start = 0f
        val end = width
        val trans = end
        // At density 2 the author layer moves from 0 to -520 px in LTR and from 0 to 520 px in
        // RTL, the mirror direction.
        val offsets = floatArrayOf(
            if (isRtl) -start else start,
            if (isRtl) -end.toFloat() else trans.toFloat()
        )
        val slideAuthorLayerAnimator =
            ObjectAnimator.ofFloat(authorLayout, "translationX", *offsets)
        slideAuthorLayerAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                // The flag is raised before the reveal on both end and cancel, so the web layer is
                // shown even if the slide is cut short.
                animating = true
                revealLayer(layout)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animating = true
                revealLayer(layout)
            }

        })
        slideAuthorLayerAnimator.start()
    }

    /**
     * @param newBinding VideoLayerAdWebviewBinding instance.
     */
    private fun setupWebView(newBinding: VideoLayerAdWebviewBinding) {
        // clip the layout to a rounded outline.
        newBinding.adWeb.apply {
            outlineProvider = RoundedOutlineProvider(10f)
            clipToOutline = true
        }
        newBinding.adWebView.apply {
            val closeBtn = newBinding.adCloseLayout
            val layout = newBinding.adWeb
            // Closing slides the web layer out, and hideAuthorLayer then brings the author layer
            // back.
            closeBtn.setOnClickListener {
                slideLayer(layout, true)
            }
            webViewClient = object : WebViewClient() {

                override fun onPageFinished(webView: WebView?, url: String?) {
                    super.onPageFinished(webView, url)
                    // Only a page reporting full progress starts the reveal.
                    if (webView?.progress == 100) {
                        animateAuthorLayerIn(layout)
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // don't respond to sub resource request errors
                    if (request == null || !request.isForMainFrame &&
                        !TextUtils.equals(url, request.url.toString())
                    ) return
                    // Once the layer is revealed, later errors leave it on screen.
                    if (!animating) {
                        onLoadFailed(layout)
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // For this overload, a network failure is recognised either by one of three
                    // error codes or by a description starting with "net::ERR_".
                    val isNetError = errorCode == ERROR_HOST_LOOKUP ||
                            errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT
                    if (((!description.isNullOrEmpty() && description.startsWith("net::ERR_"))
                                || isNetError) && !animating
                    ) {
                            onLoadFailed(layout)
                    }
                }
            }
            // Called on every setup, so the same WebView may be passed to the provider each time a
            // page is loaded.
            registerWebView(this)
        }
    }

    /**
     * when the web page load failed, call this method to hide web layer
     */
    private fun onLoadFailed(layout: FrameLayout) {
        // Hides the layer at once without animation, leaving the author layer and animating as
        // they are, then shows the network-unavailable toast.
        slideLayer(layout, false)
        ToastController.show(VideoStringRes.video_network_unavailable)
    }

    /**
     * Shows the web layer with a slide-in animation.
     */
    private fun revealLayer(layout: FrameLayout) {
        // Returns early when there is no content to show or the layer is already visible, so a
        // repeated call does not restart the slide.
        if (layout.childCount <= 0 || layout.visibility == View.VISIBLE) return
        layout.visibility = View.VISIBLE
        layout.isFocusable = true
        layout.isEnabled = true
        val startX: Float
        val endX: Float
        val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                View.LAYOUT_DIRECTION_RTL

        val width = SizeUtils.dp2px(-205f)
        val start = 0f
        endX = if (isRtl) -start else 0.0f
        // At density 2 the layer enters from -410 px in LTR or 410 px in RTL and ends at 0, which
        // undoes the offset that slideLayer applies.
        startX = if (isRtl) -width.toFloat() else width.toFloat()
        val offsets = floatArrayOf(startX, endX)
        val ani = ObjectAnimator.ofFloat(
            layout,
            "translationX",
            *offsets
        )
        ani.addListener(RevealAnimatorListener())
        ani.start()
    }

    private fun loadWebPage(url: String?) {
        // A null address, such as a floor page with no event parameter, loads nothing.
        val webUrl = url ?: return
        // lazily inflate the ad web layout.
        val viewStub = binding?.stub
        val webBinding: VideoLayerAdWebviewBinding?
        if (viewStub?.tag is VideoLayerAdWebviewBinding) {
            webBinding = viewStub.tag as? VideoLayerAdWebviewBinding
        } else {
            webBinding = viewStub?.inflate()?.let {
                VideoLayerAdWebviewBinding.bind(it)?.also { b ->
                    viewStub?.tag = b
                }
            }
        }
        webBinding?.let {
            setupWebView(it)
            // hide this layer, and open the animation while the first page open done.
            it.adWeb.hide()
            it.adWebView.loadUrl(webUrl)
        }
    }

    /**
     * Moves the author layer back, then hides the web layer.
     */
    private fun hideAuthorLayer(layout: FrameLayout) {
        val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                View.LAYOUT_DIRECTION_RTL
        val width = SizeUtils.dp2px(-260f)
        val start = 0f
        val end = width.toFloat()
        // Runs the author slide in reverse, for example from -520 px back to 0 in LTR or from 520
        // px back to 0 in RTL.
        val offsets = floatArrayOf(if (isRtl) -end else end, if (isRtl) -start else start)
        val ani = ObjectAnimator.ofFloat(
            (layout.parent as View).findViewById<View>(
                VideoIdRes.layer_author
            ),
            "translationX",
            *offsets
        )
        ani.addListener(object : AnimatorListenerAdapter() {
             override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                // Clearing the flag on both end and cancel lets a later page load reveal the layer
                // again.
                animating = false
                hideLayer(layout)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animating = false
                 hideLayer(layout)
            }
        })
        ani.start()
    }

    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): StubBinding? {
        // Both supported item bindings expose a layerAdWeb stub; any other binding type gets no
        // web layer.
        return when (holder.binding) {
            is VideoItemBinding -> (holder.binding as VideoItemBinding).layerAdWeb
            is ImageListBinding -> (holder.binding as ImageListBinding).layerAdWeb
            else -> null
        }
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: StubBinding?,
        position: Int,
        item: FeedItem,
        payload: PayloadState?
    ) {
        this.binding = binding
        val videoInfo = when (item) {
            is FeedItem.VideoItem -> item.videoItem
            is FeedItem.ImageListItem -> item.videoItem
            else -> null
        }
        // A later item without video info keeps the previously stored value.
        if (videoInfo != null) {
            this.videoInfo = videoInfo
        }
        val viewStub = binding?.stub
        (viewStub?.tag as? VideoLayerAdWebviewBinding)?.let {
            it.root.hide()
        }
    }

    fun handleAdFloorInfo(videoInfo: AfVideoInfo?) {
        // Only a floor-page URI whose type parameter equals web_pop, compared in lower case, loads
        // a page, and the page address is taken from its event parameter. The videoInfo passed
        // here is not stored in the field.
        val floorPage = videoInfo?.adStreamInfo?.adFloorPage ?: return
        val uri = Uri.parse(floorPage)
        val type = uri.getQueryParameter("type")
        if (type != null && "web_pop" == type.lowercase(Locale.getDefault())){
            val url = uri.getQueryParameter("event")
            loadWebPage(url)
        }
    }

    /**
     * Hide layer.
     */
    private fun hideLayer(v: FrameLayout) {
        v.visibility = View.GONE
    }

    /**
     * Passes the web view to the app provider.
     *
     * @param webView   Web page instance.
     */
    private fun registerWebView(webView: WebView) {
        appProvider?.bindJsInterface(webView, null)
    }

    private class RevealAnimatorListener : AnimatorListenerAdapter() {

        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)

        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
        }
    }

    override fun notifyListener(holder: VideoFeedAdapter.ViewHolder?) {

    }

    override fun notifyListenerWithData(
        holder: VideoFeedAdapter.ViewHolder?,
        item: FeedItem
    ) {

    }

    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {

    }

    override fun getLayerIds(): List<Int> {
        return listOf(2, 3)
    }

}
