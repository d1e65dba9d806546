/*
 * Bridges a hosted WebView page to the app by implementing the WebViewHandler hooks and receiving
 * share-dialog results. The WebView and the page URL are only captured once evaluateJs or loadUrl
 * runs; the share, reload and JS-callback paths depend on that state and quietly do nothing or
 * throw until it is set. Share dialogs carry a request code that handleShareResult later maps to
 * lottery tasks, activity marks and a delayed page reload. EventBus registration in init pairs
 * with unregistration in destroy, and the onEventMainThread handlers forward pause and
 * video-upload events back into the page.
 */
package com.talriza.chat.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.base.page.BaseActivity
import com.google.gson.JsonObject
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeX
import com.mikepenz.iconics.utils.sizeY
import com.tn.lib.view.DefaultView
import com.tn.module.main.api.webview.IJsInterface
import com.galviza.vskiticonfont.LannetroFont
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.common.bean.Camon18Bean
import com.talriza.chat.data.LotteryManager
import com.talriza.chat.data.OperationActivityManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.ui.share.ShareDataBase
import com.talriza.chat.ui.share.ShareTargetFragment
import com.talriza.chat.utils.AccountManager
import com.talriza.chat.utils.AnimUtils
import com.talriza.chat.utils.CommonUtils
import de.greenrobot.event.EventBus
import app.data.model.MuteFlag
import app.data.model.PauseFlag
import json.JsonUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger2
import login.LoginLauncher
import webbridge.WebViewHandler
import java.util.HashMap
import java.util.LinkedList

class MainWebView(private val context: Context) : WebViewHandler, ShareTargetFragment.ShareResultListener {
    private var webView: WebView? = null
    private var pendingUrl: String? = null

    /**
     * The constructor's context must be an AppCompatActivity, or construction fails with a
     * ClassCastException.
     */
    private val activity = context as AppCompatActivity
    private val pendingCallbacks = HashMap<Int, String>()

    init {
        // Registering here lets EventBus deliver to the onEventMainThread handlers on the main
        // thread until destroy unregisters.
        EventBus.getDefault().register(this)
    }

    override fun shouldOverrideUrl(view: WebView, url: String): Boolean {
        OperationActivityManager.getInstance().updateLoadedWeb(view.context, url)
        JsInvoker.loadMetaContent(view, "property", "vs:login:source", "content")
        // Returning false lets the WebView load the URL itself after the bookkeeping above.
        return false
    }

    /**
     * Every teardown step runs inside one try block, so an exception in any step silently skips
     * all the steps after it.
     */
    override fun destroy() {
        try {
            webView?.let { wv ->
                (wv.parent as? ViewGroup)?.removeView(wv)
                wv.stopLoading()
                wv.settings.javaScriptEnabled = false
                wv.clearHistory()
                wv.clearView()
                wv.removeAllViews()
                wv.destroy()
            }
            EventBus.getDefault().unregister(this)
            // Resets the flag that canGoBack reports.
            AccountManager.getInstance().setCamOn18H5Enter(false)
            LotteryManager.getInstance().saveDataToDisk(activity)
            DownloadService.stopListening(activity)
        } catch (_: Exception) { }
    }

    override fun onJsAlert(
        webView: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        val context = webView!!.context
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
            .setPositiveButton(com.talriza.chat.net.R.string._ok, null)
        builder.setCancelable(false)
        builder.create().show()
        // The JS result is confirmed at once, before the user taps OK, so the page continues
        // without waiting on the dialog; returning true suppresses the WebView's own alert.
        result!!.confirm()
        return true
    }

    override fun prepare(context: Context) {
        if (context != null) {
            val intent = Intent(context, MainTabActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity and finishes the
                // activities stacked above it.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            context.startActivity(intent)
        }
    }

    override fun showDialog(s: String, childFragmentManager: FragmentManager) {
        // Nothing is shown until evaluateJs or loadUrl has recorded a URL.
        if (TextUtils.isEmpty(pendingUrl)) return
        val shareData = JsonUtils.fromJson(s, ShareDataBase::class.java)
        // Example: a payload with pageType 2 gets 51967; any other pageType, or JSON that fails to
        // parse, keeps 51966. The code comes back in handleShareResult.
        var requestCode: Int = 51966
        if (null != shareData) {
            // Page type 2 shares use their own request code
            requestCode = if (shareData.pageType == 2) {
                51967
            } else {
                51966
            }
            Logger2.debug("requestCode=" + requestCode + ", pageType" + shareData.pageType)
        }

        val shareFragment = ShareTargetFragment.newInstance(s, requestCode)
        if (shareFragment != null) {
            shareFragment.setResultListener(this@MainWebView)
            shareFragment.show(childFragmentManager, "ShareTargetFragment")
        }
    }

    override fun handleShareResult(requestCode: Int, resultCode: Int) {
        // Any non-OK result skips the task and reload handling below; only request code 14 also
        // reports a failure to the page.
        if (resultCode != Activity.RESULT_OK) {
            Logger2.warn("MainWebView", "share result $resultCode")
            if (14 == requestCode) {
                val jsonStr = pendingCallbacks[14]
                // Reads the JSON stored under key 14 to find the page's callback name; if it does
                // not parse, the method returns and the entry stays in the map.
                val request = JsonUtils.fromJson(jsonStr, JsRequest::class.java)
                if (null == request) {
                    Logger2.error("Bind phone JS call does not set params")
                    return
                }
                JsInvoker.callJs(webView, activity, request.callback, "{\"code\":30004,\"data\":null,\"msg\":\"BIND_PHONE_FAILED\"}")
                pendingCallbacks.remove(14)
            }
            return
        }
        Logger2.info("MainWebView", "handle requestCode=$requestCode, requestCode=$resultCode")
        when (requestCode) {
            // Example: a pageType-2 share (51967) that returns RESULT_OK finishes lottery task 4,
            // while a 51966 share falls to else and finishes task 3.
            51967 -> {
                LotteryManager.getInstance().finishTask(4, "")
                OperationActivityManager.getInstance()
                    .markSharedActivity(activity)
            }
            // No bookkeeping for this code, but the page is still reloaded below.
            51976 -> {
            }
            else -> {
                OperationActivityManager.getInstance().markSharedActivity(activity)
                LotteryManager.getInstance().finishTask(3, "")
            }
        }
        // Reload the page shortly after a successful share
        activity.lifecycleScope.launch {
            delay(300)
            webView?.reload()
        }
    }

    override fun showToast(param: String) {
        if (TextUtils.isEmpty(param)) {
            return
        }
        val camon18Bean = JsonUtils.fromJson(param, Camon18Bean::class.java)
        if (null != camon18Bean) {
            val event = StatisticsManager.getInstance().createEventForType(
                if (camon18Bean.type == 100285) 100285 else 100284)
            if (camon18Bean.type == 100285) {
                event.item_id = camon18Bean.item_id
                event.item_type = camon18Bean.item_type
            }
            StatisticsManager.getInstance().sendOrQueue(event, false)
        }
    }

    override fun showFragment(childFragmentManager: FragmentManager, activityInfo: String) {
        // The request code is always 51966, so a successful share from here takes the else branch
        // in handleShareResult.
        val shareFragment = ShareTargetFragment.newInstance(activityInfo, 51966)
        if (shareFragment != null) {
            shareFragment.setResultListener(this@MainWebView)
            shareFragment.show(childFragmentManager, "ShareTargetFragment")
        }
    }

    override fun hideDialog(s: String) {
        val am = AccountManager.getInstance()
        // Login is only launched for a logged-out user; if the user is already logged in, the call
        // does nothing.
        if (!am.isLoggedIn()) {
            LoginLauncher.startLikeLoginIfOnline(activity, s)
        }
    }

    override fun shouldInterceptUrl(view: WebView, url: String): Boolean {
        // Returns true only when the deep-link handler consumes the URL.
        return activity?.let { CommonUtils.handleDeepLink(it, url) } == true
    }

    fun onEventMainThread(flag: PauseFlag?) {
        // Reloads the recorded URL only when both a URL and a WebView have been captured by
        // evaluateJs.
        if (flag != null && flag.isPaused) {
            pendingUrl?.let { pending ->
                webView?.let { wv -> wv.loadUrl(pending) }
            }
        }
    }

    override fun evaluateJs(view: WebView, url: String) {
        // These are the only assignments to webView in this class; every later page call depends
        // on them.
        this.webView = view
        this.pendingUrl = url
    }

    override fun hideView(defaultView: View) {
        // Views other than DefaultView are left untouched.
        if (defaultView is DefaultView) {
            defaultView.setTitleText(activity.getString(R.string.no_internet))
            defaultView.setDescText(activity.getString(R.string.launch_policies_prompt))
            defaultView.setTipOperationText(activity.getString(R.string.retry_connect))
            defaultView.setDefaultImage(2131689477)
        }
    }

    override fun getHeaders(): MutableMap<String, String> {
        // A fresh map is built on each call, holding a single header.
        val headers: MutableMap<String, String> = HashMap()
        headers["X-Trassnet-Client"] = VshowApplication.osInfo.jsonText
        return headers
    }

    override fun setFullScreen(fullScreen: Boolean, activity: Activity) {
        if (activity is BaseActivity) {
            activity.setTranslucentStatus(true, fullScreen)
        }
    }

    fun onEventMainThread(video: EventBeanUploadVideo?) {
        if (video == null || video.videoInfo == null) return

        when {
            // Upload failure (-1) and success (0) each post a {"code":…} payload to the page's
            // onNativeCallback with the argument 2; other tempState values are ignored.
            video.tempState == -1 -> {
                Logger2.info("MainWebView", "upload video failed videoId= ${video.videoId}")
                try {
                    val p = JsonObject()
                    p.addProperty("code", -1)
                    // If webView is still null, the exception here is caught and the page gets no
                    // callback.
                    val wv = webView!!
                    callJsFunction(wv, wv.context as Activity, "onNativeCallback", 2, p.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            video.tempState == 0 -> {
                Logger2.info("MainWebView", "upload video success videoId= ${video.videoId}")
                try {
                    val p = JsonObject()
                    p.addProperty("code", 0)
                    val wv = webView!!
                    callJsFunction(wv, wv.context as Activity, "onNativeCallback", 2, p.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun isSupported(): Boolean {
        val am = AccountManager.getInstance()
        return am.isLoggedIn()
    }

    override fun initialize(context: Context) {
        CommonUtils.openSettings(context)
    }

    override fun interceptRequest(view: WebView, url: String, method: String): WebResourceResponse? {
        return WebResourceCache.getInstance().shouldInterceptRequest(view, url, method)
    }

    override fun setTabHeight(tabHeight: Int) {
        StatisticsManager.reportSimpleLaunch(tabHeight)
    }

    override fun loadUrl(url: String) {
        // Only records the URL; it is loaded later, for example by the PauseFlag handler.
        pendingUrl = url
    }

    fun onEventMainThread(flag: MuteFlag?) { }

    override fun getHistoryStack(): LinkedList<Int> {
        return StatisticsManager.getPageIdHistory()
    }

    override fun reload(view: WebView) {
        WebViewInitializer.reload(view)
    }

    override fun canGoBack(): Boolean {
        return AccountManager.getInstance().isCamOn18H5Enter()
    }

    override fun getBarHeight(): Int {
        return StatisticsManager.getPreviousPageId()
    }

    override fun observeVisibility(view: View, lifecycle: Lifecycle, listener: (View) -> Unit) {
        // Falls back to the observed view when the animation callback supplies no view.
        AnimUtils.observeVisibility(view, lifecycle) { animView, _ -> listener.invoke(animView ?: view) }
    }

    override fun createBackground(context: Context, color: Int, sizeXDp: Int, sizeYDp: Int): Drawable {
        return IconicsDrawable(context, LannetroFont.Icon.vsf_base_left).apply {
            colorInt = color
            // Width and height are given in dp and converted by IconicsSize.
            sizeX = IconicsSize.dp(sizeXDp)
            sizeY = IconicsSize.dp(sizeYDp)
        }
    }

    override fun callJsFunction(webView: WebView?, activity: Activity?, function: String, vararg params: Any?) {
        // The varargs are spread so JsInvoker receives each parameter separately, not one array.
        JsInvoker.callJs(webView, activity, function, *params)
    }

    override fun createJsInterface(context: Context, webView: WebView?, fragment: Fragment, bindPhoneRequestCode: Int): IJsInterface {
        return JsInterfaceImpl(context, webView, fragment, bindPhoneRequestCode)
    }

    /**
     * Exposes JsCallAndroid through the IJsInterface returned by createJsInterface, passing every
     * constructor argument straight through.
     */
    internal class JsInterfaceImpl(context: Context?, webView: WebView?, fragment: Fragment?, bindPhoneRequestCode: Int)
        : JsCallAndroid(context, webView, fragment, bindPhoneRequestCode)

    companion object
}
