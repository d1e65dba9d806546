/*
 * Overlays an HTML ad page on a video feed item, starting a few seconds into playback. Binds reset
 * the state in updateLayer. Playback ticks in onTimeUpdate trigger showWebView once per bind.
 * showWebView measures the author and right-menu views, encodes those positions in dp as URL query
 * parameters, and passes the URL to initAdWebLayout. initAdWebLayout inflates the stub, attaches a
 * WebView served through a cache-first interceptor, and loads the page. The page then drives the
 * overlay and the author block through jsInterface callbacks, and player pause or stop events are
 * forwarded back to it through JS calls.
 */
package com.tn.module.video.manager.item

import android.animation.Animator
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils
import com.tn.lib.widget.toast.core.ToastController
import com.tn.module.main.api.IAppProvider
import com.tn.module.main.api.webview.IJsInterface
import com.tn.module.video.ad.webad.AdWebView
import com.tn.module.video.ad.webad.WebAdManager
import com.tn.module.video.adapte.PayloadType
import com.tn.module.video.api.IPopularProvider
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.show
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import app.ui2.FrameBinding
import app.ui2.VideoItemBinding
import app.ui2.ViewStubBinding2
import events.PlayerEventFilter
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import webbridge.WebJsInterface
import adapter2.LayerBinder
import app.lifecycle.observer.ListenerCallbacks
import logging.Logger2
import media.player.Player3
import ad.model.FeedItem
import player2.PlayerListener
import app.video.res.VideoStringRes
import app.webcache.FileCacheLoader
import app.webcache.GlideCacheLoader
import app.webres.JsInvoker
import app.webres.WebResourceInterceptor
import java.io.File
import java.util.Collections
import kotlin.math.roundToInt

class WebAdLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<ViewStubBinding2>, ListenerCallbacks, PlayerListener, PlayerEventFilter {
    /**
     * Set before the show is posted, so later ticks in the same window cannot start a second
     * overlay; cleared only by updateLayer.
     */
    private var webAdShown = false//是否展示过 网页广告
    /**
     * Stub captured on a full bind; initAdWebLayout inflates it or reuses the binding stored in
     * its tag.
     */
    private var viewStubBinding: ViewStubBinding2? = null
    /**
     * Non-null only between initAdWebLayout and hideAdWebView, which resets, detaches and clears
     * it.
     */
    private var adWebView: AdWebView? = null//网页广告view
    private var videoInfo: AfVideoInfo? = null//视频的 信息
    /**
     * Assigned at the end of initAdWebLayout, so during bindWebViewClient it still holds the
     * previous value; later callbacks post through its root.
     */
    private var frameBinding: FrameBinding? = null//frame layout的布局

    private val TAG = "WebAdLayerManager"

    private val provider by lazy {
        ARouter.getInstance().navigation(IPopularProvider::class.java)
    }

    private val appProvider by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }
    /**
     * Recreated on each initAdWebLayout with the cache file of the current ad link; the
     * WebViewClient reads it at request time.
     */
    private var interceptor: WebResourceInterceptor? = null
    /**
     * Callbacks from the page, each posted through the frame root so view work runs on its UI
     * thread; if frameBinding is null nothing runs.
     */
    private val jsInterface: IJsInterface = object : WebJsInterface() {

        /**
         * 处理作者信息 显示隐藏
         */
        override fun setPopularAuthorVisibility(key: Int, show: Boolean, duration: Long) {
            super.setPopularAuthorVisibility(key, show, duration)
            frameBinding?.root?.post {
                // The mapping is inverted: show=true means the page takes the author area, so the
                // bottom author block fades out.
                if (show) {
                    hideBottomLayout(key, duration)
                } else {
                    showBottomLayout(key, duration)
                }
            }
        }

        /**
         * 处理显示隐藏整个H5视图
         */
        override fun setPopularWebAdVisibility(key: Int, show: Boolean, duration: Long) {
            super.setPopularWebAdVisibility(key, show, duration)
            frameBinding?.root?.post {
                if (show) {
                    showAdWebView()
                } else {
                    hideAdWebView()
                }
            }
        }

        /**
         * 更新H5渲染区域
         */
        override fun updatePopularWebAdArea(areaArray: String) {
            super.updatePopularWebAdArea(areaArray)
            Logger2.debug(TAG, "areaArray:" + areaArray)
            // The raw area string is passed on unparsed; its format is whatever
            // AdWebView.updateArea accepts.
            adWebView?.updateArea(areaArray)
        }
    }

    /**
     * Undoes the overlay when it is visible. Otherwise it still restores the author block if an
     * earlier hideBottomLayout left it faded to alpha 0, so a recycled holder does not keep a
     * hidden author row.
     */
    private fun refreshAdWebView(holder: VideoFeedAdapter.ViewHolder) {
        if (frameBinding?.container?.visibility == View.VISIBLE) {
            hideAdWebView()
            // Zero duration restores the author block at once; its end listener calls
            // hideAdWebView again, which does nothing once the container is hidden.
            showBottomLayout(0, 0)
        } else {
            val authorInfoManager by HolderDelegate(AuthorInfoLayerManager::class.java, holder)
            if (authorInfoManager == null) return
            val authorName = authorInfoManager?.getAuthorNameView()?.parent as? View
            if (authorName != null && authorName.alpha <= 0.0F) {
                hideAdWebView()
                showBottomLayout(0, 0)
            }
        }
    }

    // 隐藏广告WebView
    private fun hideAdWebView() {
        try {
            // The visibility check makes repeat calls harmless; when the container is already
            // hidden, the WebView is neither reset nor removed.
            if (frameBinding?.container?.visibility == View.VISIBLE) {
                adWebView?.reset()
                frameBinding?.container?.removeView(adWebView)
                frameBinding?.container?.hide()
                // Clearing the field also makes onStop and onPause2 stop sending JS calls.
                adWebView = null
                Logger2.debug(TAG, "hideAdWebView position:$${holder.absoluteAdapterPosition}     ")
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "hideAdWebView err :${e.message}")
        }
    }

    /**
     * 隐藏底部信息布局
     */
    private fun hideBottomLayout(key: Int, duration: Long) {
        Logger2.debug(TAG, "hideBottomLayout:$${holder.absoluteAdapterPosition}   duration:$duration")
        val authorInfoManager by HolderDelegate(AuthorInfoLayerManager::class.java, holder)
        if (authorInfoManager == null) return
        val authorName = authorInfoManager?.getAuthorNameView()?.parent as? View
        authorName?.let { viewContainer ->
            val animator = viewContainer.animate()
            // Only key 1 also slides the block down by its own height; any other key just fades
            // it, and showBottomLayout brings back both translation and alpha.
            when (key) {
                1 -> {
                    animator.translationY(viewContainer.height.toFloat())
                }
            }
            // The listener is cleared so an end listener left by showBottomLayout does not fire
            // hideAdWebView when this fade ends.
            animator.alpha(0F).setDuration(duration).setListener(null)
            animator.start()
        }
    }

    private fun bindWebViewClient(
        newBinding: FrameBinding
    ) {
        // Must run after adWebView is assigned, because the bindJsInterface call at the end
        // depends on the early return here.
        if (adWebView == null) return
        val linearLayout = newBinding.container
        // 处理 WebView 的事件
        adWebView?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onPageFinished can fire before loading completes, so the container is only shown
                // when progress has reached 100.
                if ((view?.progress ?: 0) == 100) {
                    newBinding.container.show()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                showNetworkUnavailable(linearLayout)
            }

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                // 使用 WebResourceInterceptor 拦截请求
                interceptor?.interceptRequest(request)?.let {
                    return it
                }
                // 如果拦截器未返回响应，继续处理
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString()

                // Both branches return true, so the WebView never navigates by itself; a link
                // either is handled by the app provider or is reloaded through loadUrlWithHeaders.
                val shouldOver = appProvider?.shouldOverrideUrl(view, url) == true
                if (shouldOver) return true
                interceptor?.loadUrlWithHeaders(view, url)
                return true
            }

            // Older url-only overload, routed through loadResponse so API levels that call this
            // form are served by the same caches.
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                // 使用 WebResourceInterceptor 拦截请求
                interceptor?.loadResponse(url)?.let {
                    return it
                }
                // 如果拦截器未返回响应，继续处理
                return super.shouldInterceptRequest(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                showNetworkUnavailable(linearLayout)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val shouldOver = appProvider?.shouldOverrideUrl(view, url) == true
                if (shouldOver) return true
                interceptor?.loadUrlWithHeaders(view, url)
                return true
            }

            // Returning true tells the framework the crash is handled; hideAdWebView detaches and
            // drops the dead WebView so it is not used again.
            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                hideAdWebView()
                return true
            }
        }
        appProvider?.bindJsInterface(adWebView!!, jsInterface)
    }

    /**
     * 网络不通的时候提示文本
     */
    private fun showNetworkUnavailable(linearLayout: FrameLayout) {
        hideAdWebView()
        ToastController.show(VideoStringRes.video_network_unavailable)
    }


    /**
     * 显示WebView
     */
    private fun showAdWebView() {
        // Only flips container state and does not recreate the WebView; after hideAdWebView has
        // cleared adWebView, this shows an empty container.
        if (frameBinding?.container?.visibility != View.VISIBLE) {
            frameBinding?.container?.apply {
                visibility = View.VISIBLE
                isFocusable = true           // 可以获取焦点
                isEnabled = true
            }
        }
    }

    private fun initAdWebLayout(file: File, url: String?) {
        if (url == null) return
        // A ViewStub can inflate only once, so the resulting FrameBinding is kept in the stub's
        // tag and reused on later binds of the same holder.
        val frameBind =
            when (val tag = viewStubBinding?.stub?.tag) {
                is FrameBinding -> tag
                else -> {
                    viewStubBinding?.stub?.inflate()
                        ?.let { FrameBinding.bind(it) }
                        ?.also {
                            viewStubBinding?.stub?.tag = it
                        }
                }
            }
        // If the stub cannot be inflated, for example when no stub binding was captured, the field
        // is cleared so JS posts and hides become no-ops.
        if (frameBind == null) {
            this.frameBinding = null
            return
        }
        try {
            // 创建 WebResourceInterceptor
            val context = fragment.requireContext()
            interceptor = WebResourceInterceptor(
                context,
                //优先从来这里找缓存
                listOf(
                    FileCacheLoader(file, url),
                    //再从这个loader找缓存
                    GlideCacheLoader(context)
                )
            )
            adWebView = WebAdManager.getWebView(context)
            // MATCH_PARENT makes the page cover the whole container; the page limits its own
            // drawing through the area and query parameters.
            frameBind.container.addView(adWebView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            Logger2.debug(TAG, "initAdWebLayout:${holder.absoluteAdapterPosition}  url:${adWebView?.url}  ")
            bindWebViewClient(frameBind)
            adWebView?.loadUrl(url)
            provider?.setTabIndex(4)
            frameBind.container.show()
        } catch (e: Exception) {
            frameBind.container.hide()
            Logger2.error(TAG, "show err :${e.message}")
        }
        // Assigned even after a failure in the try block; the container is then hidden, and later
        // hideAdWebView calls skip it.
        this.frameBinding = frameBind
    }

    private fun showBottomLayout(key: Int, duration: Long) {
        Logger2.debug(TAG, "showBottomLayout:$${holder.absoluteAdapterPosition}   duration:$duration")
        val authorInfoManager by HolderDelegate(AuthorInfoLayerManager::class.java, holder)
        if (authorInfoManager == null) return
        val authorName = authorInfoManager?.getAuthorNameView()?.parent as? View
        authorName?.let { viewContainer ->
            val animator = viewContainer.animate()
            animator.translationY(0f)
            // Either ending of the restore animation tears down the overlay, so giving the author
            // block back always removes the page as well.
            animator.alpha(1F).setDuration(duration)
                .setListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            hideAdWebView()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            hideAdWebView()
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    }
                )
            animator.start()
        }
    }

    private fun showWebView(
        afVideoInfo: AfVideoInfo?
    ) {
        // Needs a link whose cache file already exists. Otherwise it queues a preload and returns;
        // webAdShown stays true, so this bind does not retry.
        afVideoInfo ?: return
        val webAd = afVideoInfo.nativeWebAd
        val link = webAd?.link
        if (link == null) {
            Logger2.error(TAG, "showWebView:连接为空")
            return
        }
        val manager = WebAdManager
        val file = manager.getCacheFileFor(link)
        if (!file.exists()) {
            Logger2.error(TAG, "showWebView:还没有缓存好")
            val ads = Collections.singletonList(afVideoInfo)
            manager.preloadAds(ads)
            return
        }
        // Marked as shown before layout work; updateLayer clears it on a new bind or on a SHOW_WEB
        // refresh.
        afVideoInfo.nativeWebAd?.hasShow = true
        val authorInfoManager by HolderDelegate(AuthorInfoLayerManager::class.java, holder)
        val rightMenuManager by HolderDelegate(RightMenuLayerManager::class.java, holder)

        // 0. 先计算按钮的位置与屏幕的位置
        val authorNameLocation = intArrayOf(0, 0)
        val socialLayoutLocation = intArrayOf(0, 0)
        // The author name uses screen coordinates but the right menu uses window coordinates; a
        // missing view leaves its pair at 0,0.
        authorInfoManager?.getAuthorNameView()?.getLocationOnScreen(authorNameLocation)
        rightMenuManager?.getItemView()?.getLocationInWindow(socialLayoutLocation)

        val bottomTabHeight = BarUtils.getNavBarHeight()

        // Visible height in px below the status bar, less 50dp and the navigation bar. Example at
        // density 3: a 2400px screen with a 120px navigation bar gives 2400-150-120 = 2130.
        val clientHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(50f) - bottomTabHeight
        // Status bar plus 40dp, in dp. Example: 90px + 120px = 210px, which becomes 70.
        val topHeight = px2dp(BarUtils.getStatusBarHeight() + SizeUtils.dp2px(40f))

        val finalTop = "0,$topHeight"
        val maxHeightAuthorY =
            "0,${px2dp(authorNameLocation[1])}"
        val finalRight =
            "${px2dp(socialLayoutLocation[0])},${px2dp(socialLayoutLocation[1])}"
        val socialHeight =
            px2dp(ScreenUtils.getScreenWidth() - socialLayoutLocation[0]).toString()
        val bottomHeight = px2dp(clientHeight - socialLayoutLocation[1]).toString()
        // Distance from the author name to the bottom of the client area, in dp. Example: a name
        // at y=1800 with clientHeight 2130 gives 330px, which becomes 110.
        val authorHeight = px2dp(clientHeight - authorNameLocation[1])
        // All values go to the page as dp strings. Paired values are sent as "x,y" text, and the
        // rest as single numbers.
        val buildUpon = Uri.parse(link).buildUpon()
            .appendQueryParameter(
                "top",
                finalTop
            )
            .appendQueryParameter("bottom", maxHeightAuthorY)
            .appendQueryParameter("right", finalRight)
            .appendQueryParameter("right2right", socialHeight)
            .appendQueryParameter("right2bottom", bottomHeight)
            .appendQueryParameter("bottom2bottom", authorHeight.toString())
            .appendQueryParameter("top2top", topHeight.toString())
        val build = buildUpon.build()
        Logger2.debug(TAG, "build:$build")
        initAdWebLayout(file, build.toString())
    }

    // px 转 dp
    fun px2dp(size: Int): Int {
        // Uses the system display density and rounds to the nearest integer. Example at density 3:
        // 125px is 41.67, which becomes 42.
        return (size / Resources.getSystem().displayMetrics.density).roundToInt()
    }

    override fun getLayerIds(): List<Int> = listOf(2, 3)

    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): ViewStubBinding2? {
        // Returns null for other binding types, and then updateLayer gets a null stub.
        return (holder.binding as? VideoItemBinding)?.layerAdStyleWebview
    }

    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        layerBinding: ViewStubBinding2?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // A null payload is a full bind: it captures the stub and item, hides any overlay already
        // inflated, and resets the shown flags.
        if (payload == null) {
            viewStubBinding = layerBinding
            val info = when (multiItem) {
                is FeedItem.VideoItem -> multiItem.videoItem
                is FeedItem.ImageListItem -> multiItem.videoItem
                else -> null
            }
            // Only video and image-list items replace videoInfo; for any other item type, the
            // previous item's info is kept.
            info?.let {
                videoInfo = it
            }
            val tag = layerBinding?.stub?.tag
            if (tag is FrameBinding) {
                tag.root.hide()
            }
            webAdShown = false
            videoInfo?.nativeWebAd?.hasShow = false
            refreshAdWebView(holder)
        }
        // A SHOW_WEB partial update with a value other than true tears down the overlay and
        // re-arms the timer trigger for this item.
        if (payload != null && payload.type == PayloadType.SHOW_WEB && payload.payload != true) {
            Logger2.debug(TAG, "check to hideAdWebView position:$position  show:${payload.payload}  ")
            refreshAdWebView(holder)
            webAdShown = false
            videoInfo?.nativeWebAd?.hasShow = false
        }
    }


    override fun onTimeUpdate(currentPosition: Long, totalDuration: Long, percent: Long) {
        val link = videoInfo?.nativeWebAd?.link
        // Inclusive 3000–3500 ms window. It triggers only if a progress tick lands inside it, and
        // it fires again after a seek back only once webAdShown has been reset.
        val timeFrom3To3500 = currentPosition in 3000L..3500L
        if (!webAdShown && timeFrom3To3500 && !link.isNullOrEmpty()) {
            webAdShown = true
            // Progress ticks may come off the main thread. Any exception from showWebView is
            // dropped here, so a failed show leaves webAdShown true.
            fragment.activity?.runOnUiThread {
                try {
                    showWebView(videoInfo)
                } catch (e: Exception) {
                    // 忽略展示时的异常
                }
            }
        }
    }

    override fun onStop(mp: Player3) {
        super.onStop(mp)
        adWebView ?: return
        // Posted through the frame root so the JS call runs on the UI thread; "1" is sent on stop
        // and "10" on pause.
        frameBinding?.root?.post {
            JsInvoker.callJs(adWebView, fragment.requireActivity(), "updatePlayerStatus", "1")
        }
    }

    override fun onPause2(mp: Player3) {
        super.onPause2(mp)
        adWebView ?: return
        frameBinding?.root?.post {
            JsInvoker.callJs(adWebView, fragment.requireActivity(), "updatePlayerStatus", "10")
        }
    }

    /**
     * Left empty; these listener and recycle hooks take no action for this layer.
     */
    override fun notifyListener(holder: VideoFeedAdapter.ViewHolder?) {
    }

    override fun notifyListenerWithData(
        holder: VideoFeedAdapter.ViewHolder?,
        multiItem: FeedItem
    ) {
    }

    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
    }
}
