/*
 * Serves WebView requests from files under a local cache directory. At construction it indexes
 * every subdirectory below cacheFile, recursively, each as an absolute path ending in a separator;
 * the root itself is not indexed. interceptRequest reduces the URL to a file name, or to
 * index.html when the URL is the origin URL. It returns the first indexed directory's copy of that
 * name as a stream response, or null when no file is found or it cannot be opened.
 */
package app.webcache

import logging.Logger2
import android.webkit.WebResourceResponse
import app.webres.UrlMimeUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class FileCacheLoader(
    private val cacheFile: File,
    private val originUrl: String
) : WebResourceLoader {
    private val tag = "WebViewFileCacheLoader"
    private val cachedDirs = ArrayList<String>()

    /**
     * Depth-first, with each parent added before its children: for root/a/b, the output is root/a/
     * and then root/a/b/. listFiles returns null for a non-directory or on an I/O error, which
     * adds nothing.
     */
    private fun collectDirs(dir: File, output: MutableList<String>) {
        val children = dir.listFiles()
        if (children != null) {
            val dirs: MutableList<File> =
                ArrayList()
            for (d in children) {
                if (d.isDirectory) {
                    dirs.add(d)
                }
            }
            for (d in dirs) {
                output.add(d.absolutePath + File.separator)
                collectDirs(d, output)
            }
        }
    }

    init {
        rebuildIndex()
    }

    /**
     * Called only from init, so directories created after construction are not indexed.
     */
    private fun rebuildIndex() {
        cachedDirs.clear()
        collectDirs(cacheFile, cachedDirs)
    }

    override fun interceptRequest(
        url: String?,
        headers: Map<String, String>
    ): WebResourceResponse? {
        if (url == null) return null

        var filename =  if (isIndexUrl(url)){
            "index.html"
        } else {
            File(url).name
        }

        var newPath: String? = null
        try {
            // The first match wins, so a name present in several directories resolves to the
            // directory that came first in the depth-first index.
            newPath = cachedDirs.firstOrNull {
                val path = "$it$filename"
                File(path).exists()
            }?.plus(filename)
        } catch (e: Exception) {
            //ignore
        }

        if (newPath == null) {
            Logger2.logger.log(tag, "interceptRequest service url:$url")
            return null
        }

        try {
            val contentType = UrlMimeUtils.getMimeType(newPath)
            val inputStream = FileInputStream(File(newPath))
            Logger2.logger.log(
                tag,
                "interceptRequest local file   \nurl:$url  \nnewPath:$newPath  \nmimeType:$contentType"
            )
            return WebResourceResponse(contentType, "", inputStream)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        Logger2.logger.log(tag, "interceptRequest service  url:$url")
        return null
    }

    private fun isIndexUrl(url: String?):Boolean {
        if(url==null){
            return false
        }
        try {
            return (originUrl == url || (url.contains("?") && url.split("?")[0] == originUrl))
        } catch (e: Exception) {
           //ignore
        }

        return false
    }
}
