/*
 * Declares what a WebView host has to provide: setup and teardown, URL and request interception,
 * running JavaScript and answering alerts, back history, screen and bar sizing, and showing
 * toasts, fragments and dialogs. It holds no code itself, so each behaviour depends on the
 * implementation.
 */
package webbridge

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.webkit.JsResult
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.tn.module.main.api.webview.IJsInterface
import java.util.LinkedList

interface WebViewHandler {

    fun initialize(context: Context)
    fun prepare(context: Context)
    fun destroy()
    fun isSupported(): Boolean
    fun shouldInterceptUrl(view: WebView, url: String): Boolean

    fun getHistoryStack(): LinkedList<Int>
    fun getHeaders(): Map<String, String>
    fun shouldOverrideUrl(view: WebView, url: String ): Boolean
    fun interceptRequest(view: WebView, url: String ,method: String ): WebResourceResponse?
    fun onJsAlert(webView: WebView, url: String, message: String ,result: JsResult ): Boolean
    fun loadUrl(url: String)
    fun evaluateJs(webView: WebView, js: String)
    fun reload(webView: WebView)
    fun canGoBack(): Boolean
    fun hideView(view: View)
    fun setFullScreen(status: Boolean, activity : Activity)
    fun getBarHeight(): Int
    fun setTabHeight( height: Int )
    fun observeVisibility(view: View, lifecycle: Lifecycle, onChange: (View) -> Unit)
    /**
     * The returned bridge can be a subclass of WebJsInterface, which implements IJsInterface.
     */
    fun createJsInterface(context: Context,webView : WebView?  ,fragment: Fragment ,bindPhoneRequestCode :Int ): IJsInterface
    fun showToast(message: String)
    fun handleShareResult(requestCode: Int, resultCode: Int)

    fun showFragment(fm: FragmentManager, tag: String)
    fun hideDialog(tag: String)
    fun showDialog(tag: String , fm: FragmentManager)
    fun createBackground(context: Context, color: Int, sizeXDp: Int, sizeYDp: Int): Drawable
    /**
     * Takes a nullable WebView and Activity and any number of nullable arguments, so
     * implementations must cope with nulls in each.
     */
    fun callJsFunction(webView: WebView?, activity: Activity?,  function: String, vararg params: Any?)



}
