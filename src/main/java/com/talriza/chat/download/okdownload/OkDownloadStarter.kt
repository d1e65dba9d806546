/*
 * Checks a URL and starts an OkDownload task for it in the manager's directory, wrapping the
 * caller's listener in an AbsOkDownloadListener subclass. Each public entry passes isSync true, so
 * the task runs through execute and the caller waits until it ends. The Boolean result only says
 * whether a task was started, not whether it succeeded.
 */
package com.talriza.chat.download.okdownload

import app.download.source.DownLoadSource
import com.talriza.chat.data.DownloadRequest

class OkDownloadStarter {
    class SyncDownloadListener(
        listener: OkDownloadListener?
    ) : AbsOkDownloadListener(listener)

    class AsyncDownloadListener(
        listener: OkDownloadListener?
    ) : AbsOkDownloadListener(listener)


    /**
     * Returns false when init has not set a directory, when the URL is null or empty, or when its
     * hash is null or empty.
     */
    private fun startDownload(url: String?, listener: OkDownloadListener?, isSync: Boolean): Boolean {
        val downloadDir = OkDownloadManager.instance.getDownloadDir() ?: return false
        if (url.isNullOrEmpty()) return false
        val urlHash = OkDownloadManager.instance.getUrlHash(url) ?: return false
        if (urlHash.isEmpty()) return false

        val task = OkDownloadManager.instance.buildTask(url, downloadDir, urlHash) ?: return false
        if (isSync) {
            task.execute(SyncDownloadListener(listener))
        } else {
            task.enqueue(AsyncDownloadListener(listener))
        }
        return true
    }

    fun downloadByUrlInfo(urlInfo: DownloadRequest?, listener: OkDownloadListener?): Boolean {
        urlInfo ?: return false
        return startDownload(urlInfo.url, listener, true)
    }


    /** The same download under the name app/download2's DownloadTask calls. */
    fun download(downLoadSource: DownLoadSource?, listener: OkDownloadListener?): Boolean =
        downloadBySource(downLoadSource, listener)

    /**
     * The source's sourcePath is used as the download URL.
     */
    fun downloadBySource(downLoadSource: DownLoadSource?, listener: OkDownloadListener?): Boolean {
        downLoadSource?:return false
        return startDownload(downLoadSource.sourcePath, listener,true)
    }
}
