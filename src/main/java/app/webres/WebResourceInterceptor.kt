package app.webres

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.webcache.WebResourceLoader

/**
 * Handles all interception of [WebView] request.
 */
@SuppressLint("StaticFieldLeak")
class WebResourceInterceptor(
    private val context: Context,
    private val loaders: List<WebResourceLoader>
) {

    private var mReferer: String = ""
    private var origin: String = ""
    private var userAgent: String = ""

    /**
     * Passes the request to the loaders, using the request's own headers
     * or the built ones when it has none.
     */
    fun interceptRequest(req: WebResourceRequest?): WebResourceResponse? {
        val url = req?.url.toString()
        // The request's own headers are used as they are. Built ones are used only when the
        // request or its headers are null.
        val headers = req?.requestHeaders ?: buildHeaders()
        return loadResponse(url, headers)
    }

    /**
     * The default builds headers at call time, so it reflects the latest loadUrlWithHeaders.
     */
    fun loadResponse(url: String?, headers: Map<String, String> = buildHeaders()): WebResourceResponse? {
        if (url != null) {
            // Loader order is priority, and the first non-null response wins. A null url or no
            // match gives null.
            for (loader in loaders) {
                val response = loader.interceptRequest(url, headers)
                if (response != null) {
                    return response
                }
            }
        }
        return null
    }

    /**
     * Loads the url in the [WebView] and keeps its referer, origin and user agent
     * for [buildHeaders].
     * And be careful that URL could be null.
     */
    fun loadUrlWithHeaders(webView: WebView?, url: String?) {
        if (url == null) return
        if (!URLUtil.isValidUrl(url)) return

        webView?.loadUrl(url)

        // These feed buildHeaders. A null or invalid url returns earlier and keeps the previous
        // values.
        mReferer = webView?.url ?: ""
        origin = UrlUtils.extractOrigin(mReferer)

        userAgent = webView?.settings?.userAgentString ?: ""
    }

    /**
     * Build defined headers as request headers.
     */
    fun buildHeaders(): Map<String, String> {
        // A new map is built on each call, and empty values are left out rather than sent blank.
        val headers = HashMap<String, String>()
        if (!TextUtils.isEmpty(origin)) {
            headers["Origin"] = origin
        }
        if (!TextUtils.isEmpty(mReferer)) {
            headers["Referer"] = mReferer
        }
        if (!TextUtils.isEmpty(userAgent)) {
            headers["User-Agent"] = userAgent
        }
        return headers
    }

}
