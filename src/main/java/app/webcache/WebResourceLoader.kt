/*
 * Shared contract for cache loaders: return a response to serve the URL, or null.
 */
package app.webcache

import android.webkit.WebResourceResponse

interface WebResourceLoader {
    fun interceptRequest(url: String?, headers: Map<String, String>): WebResourceResponse?
}
