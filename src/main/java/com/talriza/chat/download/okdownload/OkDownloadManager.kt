/*
 * Holds the OkDownload setup and the directory that downloads go to, and builds tasks whose file
 * names come from a hash string of the URL. init has to run first: until then getDownloadDir is
 * null, so buildTask returns null and cancelByUrl does nothing. A given URL always maps to the
 * same file name, so cancelByUrl can rebuild a task with the same URL, directory and name and
 * cancel by its id.
 */
package com.talriza.chat.download.okdownload

import android.content.Context
import android.util.Log
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.DownloadTask
import com.talriza.chat.net.UseOkHttp
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import java.io.File

class OkDownloadManager {
    companion object {
        /**
         * Created once on first use under a lock; instance and getLazyInstance return the same
         * object.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OkDownloadManager() }
        val instance by lazyInstance

        fun getLazyInstance(): OkDownloadManager = instance
    }

    private var downloadDir: File? = null

    fun getDownloadDir(): File? {
        return downloadDir
    }

    fun getUrlHash(url: String?): String? {
        url?.let { return UseOkHttp.getStringMD5(url) }
        return null
    }

    fun cancelAll() {
        try {
            OkDownload.with().downloadDispatcher().cancelAll()
        } catch (e: Exception) {
            Log.e("AbsOkDownloadListener", "cancelAll err. :${e.message}")
        }
    }

    fun cancelByUrl(url: String?) {
        url ?: return
        var task = buildTask(url, downloadDir, getUrlHash(url)) ?: return
        OkDownload.with().downloadDispatcher().cancel(task.id)
    }

    /**
     * Progress callbacks come at most every 300 ms. An already completed file is downloaded again
     * rather than skipped. Callbacks are not posted to the UI thread, so listeners run on download
     * threads.
     */
    fun buildTask(url: String, fileDir: File?, fileName: String?): DownloadTask? {
        if (fileDir == null || fileName == null) return null

        return DownloadTask.Builder(url, fileDir)
            .setFilename(fileName)
            .setMinIntervalMillisCallbackProcess(300)
            .setPassIfAlreadyCompleted(false)
            .setAutoCallbackToUIThread(false)
            .build()
    }

    fun init(context: Context?) {
        if (context != null) {
            // The directory is set before the OkDownload singleton is built, so it stays set even
            // if that step throws and the exception is only printed.
            downloadDir = File(context.filesDir, "ok_download")

            try {
                OkDownload.setSingletonInstance(
                    OkDownload.Builder(context)
                        .connectionFactory(DownloadOkHttp3Connection.Factory())
                        .build()
                );
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
