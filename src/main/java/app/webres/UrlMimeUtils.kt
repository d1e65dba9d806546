/*
 * Derives a file extension from a URL and looks up its MIME type, with a fallback only for js.
 */
package app.webres

import android.text.TextUtils
import android.webkit.MimeTypeMap
import java.util.Locale

object UrlMimeUtils {

    fun getFileExtension(url: String): String {
        var workingUrl = url.lowercase(Locale.getDefault())
        if (TextUtils.isEmpty(workingUrl)) return ""

        // For "/a/App.JS?v=2#top", the text is lowercased, the fragment and query are cut, and
        // then everything up to the last slash, leaving "app.js" and returning "js".
        val hashIndex = workingUrl.lastIndexOf('#')
        // An index of 0 is not cut, so a string that starts with '#' or '?' keeps that character.
        if (hashIndex > 0) {
            workingUrl = workingUrl.substring(0, hashIndex)
        }
        val questionIndex = workingUrl.lastIndexOf('?')
        if (questionIndex > 0) {
            workingUrl = workingUrl.substring(0, questionIndex)
        }
        val slashIndex = workingUrl.lastIndexOf('/')
        if (slashIndex >= 0) {
            workingUrl = workingUrl.substring(slashIndex + 1)
        }
        if (workingUrl.isNotEmpty()) {
            val dotIndex = workingUrl.lastIndexOf('.')
            // A name without a dot returns an empty string, and so does a name ending in a dot.
            if (dotIndex >= 0) {
                val extension = workingUrl.substring(dotIndex + 1)
                return extension
            }
        }
        return ""
    }

    fun getMimeType(url: String): String? {
        val extension = getFileExtension(url)
        var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        // Other extensions the map does not know return null.
        if (mimeType == null && TextUtils.equals(extension, "js")) {
            mimeType = "application/javascript"
        }
        return mimeType
    }
}
