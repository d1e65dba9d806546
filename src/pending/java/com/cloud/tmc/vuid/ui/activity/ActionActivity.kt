/*
 * Shows a web page in an ActionWebView, taken from the "web_url" extra, and registers a JavaScript
 * bridge named "login" through which the page copies text, opens pages, runs tasks, tints the
 * status bar, reads a token and goes back. Marker text in the URL turns the native title bar, back
 * navigation and the progress bar on or off. The chrome client, the web view client and onDestroy
 * record the load outcome in loadStartTime, loadEndTime, currentStatus and currentUrl, and each of
 * them calls reportLoadEvent. The reported flag lets only the first of those calls send an event.
 * The token, clipboard and resume callbacks answer the page by loading javascript: URLs.
 */
package com.cloud.tmc.vuid.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.cloud.tmc.vuid.R
import com.cloud.tmc.vuid.databinding.ActivityActionVuidBinding
import com.cloud.tmc.vuid.ui.view.StatusLayout
import com.cloud.tmc.vuid.util.ThreadUtils
import com.tmc.webview.ActionWebView

import app.analytics.AnalyticsEvent
import app.base.page.BaseActivity
import binding.LayoutBinding
import delegate.PropertyDelegates
import app.jsbridge.HostJsBridge
import app.jsbridge.ResultCallback
import app.jsbridge.VtokenCallback
import app.util.Logger2
import sdk.ActionSdk
import tools.ClipboardUtils
import tools.ColorUtils
import tools.StatusBarUtils
import webclient.BaseWebViewClient

/**
 * Back navigation, token access and the analytics event all depend on the URL the page was opened
 * with and on the page currently loaded.
 */
class ActionActivity : BaseActivity() {

    var binding: ActivityActionVuidBinding by PropertyDelegates.notNull()
    /**
     * Starts as the intent URL, and shouldOverrideUrlLoading overwrites it on every intercepted
     * navigation.
     */
    var webUrl: String by PropertyDelegates.notNull()

    override fun inflateBinding(): LayoutBinding {
        // Methods marked @JavascriptInterface run on a WebView background thread, not the main
        // thread, so each bridge method that touches views or starts activities posts its work
        // through ThreadUtils.runOnUiThread.
        ActionWebView.addAction("login", object : HostJsBridge() {
            @JavascriptInterface
            fun copyCode(code: String, js: String) {
                ThreadUtils.runOnUiThread {
                    pendingCode = code
                    pendingJs = js
                    // The listener is registered before the copy so it catches the clipboard
                    // change that this copy causes; clipListener then runs pendingJs only if the
                    // clipboard still holds pendingCode.
                    ClipboardUtils.addPrimaryClipChangedListener(clipListener)
                    ClipboardUtils.copyText(code)
                }
            }

            @JavascriptInterface
            fun getPageExposureInfo(montageId: String?, instanceId: String?) {
                // Runs directly on the bridge thread, and nothing happens when no exposure
                // listener is set on ActionSdk.
                ActionSdk.pageExposureListener?.onActivity(montageId, instanceId)
            }

            @JavascriptInterface
            fun openNewWebView(url: String?) {
                // Null or empty URLs are dropped before any thread hop.
                if (!url.isNullOrEmpty()) {
                    ThreadUtils.runOnUiThread {
                        openUrl(this@ActionActivity, url)
                    }
                }
            }

            @JavascriptInterface
            fun shareBySchemaUrl(url: String?) {
                ThreadUtils.runOnUiThread {
                    share(this@ActionActivity, url)
                }
            }

            @JavascriptInterface
            fun setStatusBarColor(color: String?) {
                ThreadUtils.runOnUiThread {
                    setColor(color, this@ActionActivity)
                }
            }

            @JavascriptInterface
            override fun getSystemInfo(): String {
                return ""
            }

            @JavascriptInterface
            fun getToken(): String {
                val origin = pageOrigin
                return if (origin != null && origin == trustedOrigin) ActionSdk.getToken() else ""
            }

            @JavascriptInterface
            fun nativeDoTask(type: Int, url: String?) {
                ThreadUtils.runOnUiThread {
                    doTask(this@ActionActivity, type, url)
                }
            }

            @JavascriptInterface
            override fun goBack() {
                ThreadUtils.runOnUiThread {
                    // Follows the same rule as onBackPressed: history is used only while
                    // backEnabled is set.
                    if (backEnabled && webView?.canGoBack() == true) {
                        webView?.goBack()
                    } else {
                        finish()
                    }
                }
            }
        })
        // The default client is the inner class below, so page start, finish and error events
        // reach this activity's state.
        ActionWebView.setDefaultClient(ActionWebViewClient(this))
        return ActivityActionVuidBinding.inflate(layoutInflater)
    }

    private var pageTitle: String = ""
    private var backEnabled = true
    /**
     * Written on the main thread and read from the bridge thread in getToken, so both origins are
     * volatile.
     */
    @Volatile private var trustedOrigin: String? = null
    @Volatile private var pageOrigin: String? = null

    private var webView: ActionWebView? = null

    override fun initView(savedInstanceState: Bundle?) {
        binding = bindingContract as ActivityActionVuidBinding
        adjustWindowForKeyboard(window)
        // A missing extra becomes an empty URL, which originOf turns into a null trusted origin,
        // so getToken then never matches.
        webUrl = intent.getStringExtra("web_url") ?: ""
        trustedOrigin = originOf(webUrl)

        val layoutTitle = binding.layoutTitle
        // The cast assumes the title bar sits in a LinearLayout; the top margin pushes it below
        // the status bar.
        val marginParams = layoutTitle.layoutParams as LinearLayout.LayoutParams
        val statusHeight = StatusBarUtils.getStatusBarHeight()
        marginParams.setMargins(0,statusHeight,0,0)
        // These checks are plain substring tests on the whole URL, so the markers count wherever
        // they appear, including the fragment.
        if(webUrl.contains("isNativeHeader=true")) {
            // 追加标题的支持
            binding?.layoutTitle?.layoutParams.let {
                (it as LinearLayout.LayoutParams).setMargins(0,statusHeight,0,0)
            }
            binding.layoutTitle.setVisibility(View.VISIBLE)
        } else {
            // 没有追加标题的
            binding?.layoutTitle?.setVisibility(View.GONE)
            binding?.layoutNav?.setPadding(0,statusHeight,0,0)
            binding?.root?.setBackgroundColor(Color.WHITE)
        }

        if(webUrl.contains("isBackPage=false")) {
            // With back disabled, both the back button and the bridge goBack close the activity
            // instead of walking history.
            backEnabled = false
        }

        // 是否显示默认的 loading
        if(!webUrl.contains("isNativeLoading=false")) {
            binding.pbBrowserProgress.visibility = View.VISIBLE
        }

        binding.imBack.setOnClickListener {
            onBackPressed()
        }
        webView =  binding.wvPay
        // Returning true consumes the long press, so the WebView shows no selection or context
        // menu.
        webView?.setOnLongClickListener {
            Logger2.instance.info("long click")
            // 禁掉长按事件
            true
        }

        // The callback is a single slot on ActionSdk and is cleared in onDestroy. A token error
        // shows "type,desc" in a toast and closes the page; success calls the page's tokenSuccess
        // function.
        ActionSdk.tokenCallback = object : ResultCallback {
            override fun onError(type: Int, desc: String?) {
                Logger2.instance.info("javascript:tokenError")
                ThreadUtils.runOnUiThread {
                    Toast.makeText(ActionSdk.getAppContext(), "$type,$desc", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

            override fun onSuccess() {
                ThreadUtils.runOnUiThread {
                    // 通知 H5 token 获取成功
                    Logger2.instance.info("javascript:tokenSuccess")
                    webView?.loadUrl("javascript:tokenSuccess()")
                }
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                binding.pbBrowserProgress.progress = newProgress
                // Success is recorded only once and never after a main-frame error has set
                // statusError. The progress bar hides 300 ms after reaching 100.
                if (newProgress == 100) {
                    if (!reported && currentStatus != statusError) {
                        currentUrl = view.url
                        loadEndTime = System.currentTimeMillis()
                        currentStatus = statusSuccess
                        reportLoadEvent()
                    }
                    ThreadUtils.runOnUiThreadDelayed({
                        binding.pbBrowserProgress.visibility = View.GONE
                    }, 300)
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // A title that is only part of the page address is skipped, so the last real title
                // stays in pageTitle until onPageFinished copies it to tvTitle.
                if (title.isNotEmpty() && (view.url?.contains(title) != true)) {
                    pageTitle = title
                }
            }
        }
        // The start time and URL are set before loading so the event has a baseline even if the
        // page never finishes.
        loadStartTime = System.currentTimeMillis()
        currentUrl = webUrl
        webView?.loadUrl(webUrl)

    }

    override fun onBackPressed() {
        if (backEnabled && webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    /**
     * 显示加载失败的状态页，点击重试时回调 listener
     */
    fun showErrorStatus(listener: StatusLayout.OnReloadListener) {
        val layout: StatusLayout? = binding?.layoutContent
        if (layout != null) {
            // The status view is inflated once, on first use; its retry button is wired to the
            // layout's own reloadClickListener, which goes on to the listener set at the end of
            // this method.
            if (layout.statusView == null) {
                val view = LayoutInflater.from(layout.context)
                    .inflate(R.layout.layout_status_vuid, layout, false) as ViewGroup
                layout.statusView = view
                val button = view.findViewById<Button>(R.id.error_reload_btn)
                layout.reloadButton = button
                button?.setOnClickListener(layout.reloadClickListener)
                layout.addView(layout.statusView)
            }
            if (!layout.isStatusShowing()) {
                // The retry button shows only when the layout already holds a reload listener at
                // this point; the listener passed in is stored afterwards.
                layout.reloadButton?.visibility = if (layout.reloadListener == null) View.INVISIBLE else View.VISIBLE
                layout.statusView?.visibility = View.VISIBLE
            }
        }
        layout?.setOnReloadListener(listener)
    }

    inner class ActionWebViewClient(context: Activity) : BaseWebViewClient(context) {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Each page start updates the origin that getToken checks, so navigating off the
            // launch origin stops token access.
            pageOrigin = originOf(url)
            super.onPageStarted(view, url, favicon)
        }
        override fun onPageFinished(view: WebView, url: String) {
            (bindingContract as? ActivityActionVuidBinding)?.tvTitle?.text = pageTitle
            // When the page finishes while the error view is showing, for example after a retry
            // succeeds, the error view is hidden.
            binding?.layoutContent?.let {
                if (it.isStatusShowing() && it.statusView != null && it.isStatusShowing()) {
                    it.statusView?.visibility = View.INVISIBLE
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A null URL is stored as an empty string.
            webUrl = url ?: ""
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onReceivedError(view: WebView?,
                                     request: WebResourceRequest?,
                                     error: WebResourceError?) {
            // Only failures of the main frame count as load errors; failed subresources are
            // ignored. The error is reported at once, and the retry view appears 200 ms later.
            if (request != null && request.isForMainFrame) {
                currentStatus = statusError
                loadEndTime = System.currentTimeMillis()
                reportLoadEvent()
                ThreadUtils.runOnUiThreadDelayed({ reloadFromError(this@ActionActivity) }, 200)
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        private fun reloadFromError(a: ActionActivity) {
            // Retry reloads the current page. Because reported is already set, a later successful
            // load sends no second event.
            a.showErrorStatus(object : StatusLayout.OnReloadListener {
                override fun onReload(layout: StatusLayout) {
                    a.webView?.reload()
                }
            })
        }
    }

    private fun originOf(url: String?): String? {
        val uri = Uri.parse(url ?: return null)
        // A URL without a host, such as an empty string, yields null. Otherwise the port is
        // included, and Uri gives -1 when none is written.
        return if (uri.host == null) null else "${uri.scheme}://${uri.host}:${uri.port}"
    }

    private fun openUrl(a: Activity, url: String) {
        ActionSdk.openPage(a,url)
    }

    private fun share(a: Activity, url: String?) {
        ColorUtils.openSchemaUrl(a, url)
    }

    private fun setColor(color: String?, a: Activity) {
        try {
            // A null or unparsable color throws; the exception is only logged and the status bar
            // stays as it was.
            val ci = Color.parseColor(color)
            StatusBarUtils.setLightStatusBar(a, ColorUtils.isLightColor(ci))
            StatusBarUtils.setStatusBarColor(a.window, ci)
        } catch (e: Exception) {
            Logger2.instance.logThrowable(e)
        }
    }

    private fun doTask(a: Activity, type: Int, dataUrl: String?) {
        // Task codes: 1 opens the URL through ActionSdk (skipped when null), 2 starts an
        // ACTION_VIEW intent in a new task, 3 opens it as a schema URL, and any other code does
        // nothing.
        when (type) {
            1 -> {
                if (dataUrl != null) {
                    ActionSdk.openPage(a, dataUrl)
                }
            }
            2 -> {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val uri = Uri.parse(dataUrl)
                    intent.data = uri
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // When no app handles the URI, the exception is logged and the page stays
                    // open.
                    a.startActivity(intent)
                } catch (ex: Exception) {
                    Logger2.instance.logThrowable(ex)
                }
            }
            3 -> {
                ColorUtils.openSchemaUrl(a, dataUrl)
            }
            else -> {
            }
        }
    }

    private var reloadOnResume = false
    override fun onStop() {
        super.onStop()
        // Marks that the activity left the screen, so only a resume after a stop requests a fresh
        // vtoken; the first resume after creation does not.
        reloadOnResume = true
    }

    override fun onResume() {
        super.onResume()
        if(reloadOnResume) {
            reloadOnResume = false
            ActionSdk.requestVtoken(object : VtokenCallback {
                override fun onVtoken(vtoken: String?, reloadPage: Boolean) {
                    // The page is reloaded only when the SDK asks for it; failures are ignored.
                    if (reloadPage) {
                        ThreadUtils.runOnUiThread {
                            webView?.reload()
                        }
                    }

                }

                override fun onFailure(code: Int, prompt: String?) {
                }
            })
        }
    }

    override fun onDestroy() {
        // If the load never finished or failed, this records the report as "manual" with the
        // current time as its end.
        reportLoadEvent()
        // Cleared so the SDK no longer holds this activity or calls finish on it after it is
        // destroyed.
        ActionSdk.tokenCallback = null
        super.onDestroy()
        webView?.let {
            it.stopLoading()
            it.clearHistory()
            it.webChromeClient = null
            it.removeAllViews()
            it.destroy()
        }
    }


    var loadStartTime = 0L
    var loadEndTime = 0L
    /**
     * 0 means the load has neither succeeded nor failed yet; statusSuccess and statusError are the
     * other two values.
     */
    var currentStatus = 0
    val statusSuccess = 1
    val statusError = 2

    /**
     * 上报页面加载结果，只上报一次
     */
    fun reportLoadEvent() {
        // Only the first call sends an event; success, error and destroy can each try.
        if(reported) {
            Logger2.instance.info("Athena repeat upload...")
            return
        }
        reported = true
        val params = Bundle()
        params.putLong("event_ts", loadStartTime)
        params.putString("vuid", ActionSdk.getVuid())
        var endTime: Long
        // Example: with a start of 1000 and a successful end at 2500, dur is 1500 and status 1. An
        // error sends status 0 with "timeout", and neither outcome sends status 0 with "manual".
        if(currentStatus == statusSuccess) {
            endTime = loadEndTime
            params.putInt("status", 1)
        } else if(currentStatus == statusError) {
            endTime = loadEndTime
            params.putInt("status", 0)
            params.putString("error", "timeout")
        } else {
            endTime = System.currentTimeMillis()
            params.putInt("status", 0)
            params.putString("error", "manual")
        }
        params.putLong("dur", endTime - loadStartTime)
        params.putString("url", currentUrl)
        params.putString("channel_type", ActionSdk.channelType)
        AnalyticsEvent("sunnbird_vuid_request", 4466)
            .withParams(params, null)
            .report()
    }

    private var pendingCode: String? = null
    private var pendingJs: String? = null

    private val clipListener = object : ClipboardManager.OnPrimaryClipChangedListener {
        override fun onPrimaryClipChanged() {
            // Runs on the first clipboard change after copyCode and then removes itself, whether
            // or not the text matched, so each copy fires pendingJs at most once.
            if (ClipboardUtils.getText() == pendingCode) {
                pendingJs?.let { wj -> webView?.loadUrl("javascript:$wj()") }
            }
            ClipboardUtils.removePrimaryClipChangedListener(this)
        }
    }

    private var currentUrl: String? = ""
    private var reported = false

    /**
     * Hidden height of the decor view while the keyboard is closed (status plus navigation bar
     * area), taken as the zero point for keyboard padding.
     */
    private var decorInvisibleHeightBase = 0

    /**
     * 修改整个页面的平移以及页面底边距的方式以适应键盘弹出和页面跟随滚动
     * 判断键盘是否弹出
     */
    private fun adjustWindowForKeyboard(window: Window) {
        try {
            // Clears the ADJUST_RESIZE bit so the window is not resized; the listener below makes
            // room for the keyboard by adding bottom padding to the content child.
            val softInputMode = window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE.inv()
            window.setSoftInputMode(softInputMode)
            val contentView = window.findViewById<FrameLayout>(android.R.id.content)
            val contentViewChild = contentView.getChildAt(0)
            // The original bottom padding is captured once, and every adjustment is added to it
            // rather than to the current padding.
            val paddingBottom = contentViewChild.paddingBottom
            // A one-element array holds the last hidden height seen, so the listener does work
            // only when that height changes.
            val contentViewInvisibleHeightPre = intArrayOf(getContentViewInvisibleHeight(window))
            contentView.viewTreeObserver
                .addOnGlobalLayoutListener {
                    val height = getContentViewInvisibleHeight(window)
                    if (contentViewInvisibleHeightPre[0] != height) {
                        val paddingLeft = contentViewChild.paddingLeft
                        val paddingTop = contentViewChild.paddingTop
                        val paddingRight = contentViewChild.paddingRight
                        val decorView = window.decorView
                        val rect = Rect()
                        decorView.getWindowVisibleDisplayFrame(rect)
                        val decorInvisibleHeight = Math.abs(decorView.bottom - rect.bottom)
                        // 未超过状态栏与导航栏高度之和时视为键盘收起，记为基准值
                        val extraPadding: Int
                        // Example: with a status bar of 60 and a navigation bar of 120, a hidden
                        // height of 180 counts as keyboard closed and becomes the base. A later
                        // 900 gives 720 of extra bottom padding.
                        if (decorInvisibleHeight <= StatusBarUtils.getNavigationBarHeight(this) + StatusBarUtils.getStatusBarHeight()) {
                            decorInvisibleHeightBase = decorInvisibleHeight
                            extraPadding = 0
                        } else {
                            extraPadding = decorInvisibleHeight - decorInvisibleHeightBase
                        }
                        contentViewChild.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + extraPadding)
                        contentViewInvisibleHeightPre[0] = height
                    }
                }
        } catch (e: Exception) {
            Logger2.instance.logThrowable(e)
        }
    }

    private fun getContentViewInvisibleHeight(window: Window): Int {
        // Returns 0 when there is no content view, and also when the hidden height is no more than
        // the two bars combined, so only a keyboard-sized gap counts as a change.
        val view = window.findViewById<View>(android.R.id.content) ?: return 0
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        val invisibleHeight = Math.abs(view.bottom - rect.bottom)
        return if (invisibleHeight > StatusBarUtils.getStatusBarHeight() + StatusBarUtils.getNavigationBarHeight(this)) invisibleHeight else 0
    }

    companion object

}
