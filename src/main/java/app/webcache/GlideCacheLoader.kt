/*
 * Serves WebView image requests from Glide's file cache. When the MIME type derived from the URL
 * contains image/, the file is loaded through Glide, and the calling thread blocks on future.get()
 * until it is ready. Any exception is logged and returns null, as do null URLs and non-image
 * types.
 */
package app.webcache

import logging.Logger2
import android.content.Context
import android.util.Log
import android.webkit.WebResourceResponse
import app.webres.UrlMimeUtils
import com.bumptech.glide.Glide
import java.io.FileInputStream

class GlideCacheLoader(private val context: Context) : WebResourceLoader {
    private val tag = "WebViewGlideLoader"
    override fun interceptRequest(
        url: String?,
        headers: Map<String, String>
    ): WebResourceResponse? {
        url ?: return null

        try {
            val contentType = UrlMimeUtils.getMimeType(url)
            // A null or non-image type skips Glide and falls through to return null.
            if (contentType != null && contentType.contains("image/")) {
                val future = Glide.with(context)
                    .asFile().load(url).submit()
                val inputStream = FileInputStream(future.get())
                Logger2.logger.log(
                    tag,
                    "interceptRequest glide file   \nurl:$url  \nmimeType:$contentType"
                )
                return WebResourceResponse(contentType, "", inputStream)
            }

        } catch (e: Exception) {
            Log.e(tag, "Exception:$url")
            e.printStackTrace()
        }

        Logger2.logger.log(tag, "interceptRequest service  url:$url")
        return null
    }
}
