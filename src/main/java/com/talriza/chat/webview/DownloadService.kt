/*
 * Queues file downloads with the system DownloadManager and reports each result to a JsCallback,
 * keyed by URL. requestDownload starts this IntentService. Its worker thread enqueues the request
 * and records the URL and download id in the shared downloadIds map. listen registers a broadcast
 * receiver for DownloadManager actions. On completion, that receiver queries the row, maps the id
 * back to its URL and calls onResult or onCancel. All tracking state sits in the companion object,
 * so completions are only reported while listen is active. stopListening unregisters the receiver
 * and drops the callback and the map.
 */
package com.talriza.chat.webview

import android.app.DownloadManager
import android.app.IntentService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class DownloadService : IntentService("DownloadService") {

    companion object {

        /**
         * Null and false both mean not listening. listen sets it to true and stopListening resets
         * it to null.
         */
        private var listening: Boolean? = null
        private var callback: JsCallback? = null
        private var receiver: BroadcastReceiver? = null

        /**
         * Maps each requested URL to its enqueue id. recordDownloadId creates the map lazily.
         * Entries are removed on success or failure, so a finished URL can be requested again.
         */
        private var downloadIds: ConcurrentHashMap<String, Long>? = null

        /**
         * Only starts the service. The URL travels as the EXTRA_PARAM1 extra under ACTION_FOO, the
         * only action onHandleIntent acts on.
         */
        @JvmStatic
        fun requestDownload(context: Context, url: String) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_FOO
                putExtra(EXTRA_PARAM1, url)
            }
            context.startService(intent)
        }

        /**
         * While already listening, a further call returns at once and keeps the first callback.
         * The receiver object is created once and reused until stopListening clears it.
         */
        @JvmStatic
        fun listen(context: Context?, jsCallback: JsCallback?) {
            if (listening == true) {
                return
            }
            listening = true
            callback = jsCallback

            if (receiver == null) {
                receiver = object : BroadcastReceiver() {
                    override fun onReceive(ctx: Context?, intent: Intent?) {
                        handleBroadcast(ctx, intent)
                    }
                }
            }
            // Registers for three actions, but handleBroadcast acts only on
            // ACTION_DOWNLOAD_COMPLETE.
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
            filter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS)
            context?.registerReceiver(receiver, filter)
        }

        /**
         * Unregisters only when both a receiver and a context are present, but the receiver
         * reference is cleared either way. Clearing downloadIds means later completions no longer
         * map to a URL and are not reported.
         */
        @JvmStatic
        fun stopListening(context: Context?) {
            if (listening != null) {
                listening = null
            }
            if (callback != null) {
                callback = null
            }
            if (receiver != null && context != null) {
                context.unregisterReceiver(receiver)
            }
            receiver = null
            if (downloadIds != null) {
                downloadIds?.clear()
                downloadIds = null
            }
        }

        private fun handleBroadcast(context: Context?, intent: Intent?) {

            when (intent?.action) {

                // The id defaults to -1 when the extra is absent. A non-empty local URI counts as
                // success, and anything else as failure. An exception thrown while querying is
                // swallowed, and then no callback fires.
                DownloadManager.ACTION_DOWNLOAD_COMPLETE -> try {
                    val dMgr = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

                    val localFile = queryLocalUri(dMgr, downloadId)
                    if (!TextUtils.isEmpty(localFile)) {
                        notifyResult(downloadId, localFile ?: "")
                    } else {
                        notifyFailure(downloadId)
                    }

                } catch (ignore: Exception) {
                }

                DownloadManager.ACTION_NOTIFICATION_CLICKED -> {
                }

                DownloadManager.ACTION_VIEW_DOWNLOADS -> {
                }
            }
        }

        /**
         * Returns COLUMN_LOCAL_URI only for STATUS_SUCCESSFUL. A failed download is also removed
         * from DownloadManager. Any other status, or no matching row, yields null.
         */
        private fun queryLocalUri(dMgr: DownloadManager, downloadId: Long): String? {
            var localFile: String? = null

            "Checking download status for id: $downloadId"
            val query = DownloadManager.Query().setFilterById(downloadId)
            val c = dMgr.query(query)
            // use closes the cursor even if reading a column throws.
            c.use { cursor ->
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    when (status) {

                        DownloadManager.STATUS_SUCCESSFUL -> {
                            localFile = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            "File was downloading properly., localFile is $localFile"
                        }

                        DownloadManager.STATUS_FAILED -> {
                            val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                            "Download not correct, status [$status] reason [$reason]"
                            dMgr.remove(downloadId)
                        }

                        else -> {
                            val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                            "Download not correct, status [$status] reason [$reason]"
                        }
                    }
                }
            }

            return localFile
        }

        /**
         * Finds the URL by scanning for the entry whose value equals id. For example, with a→5 and
         * b→7, id 7 resolves to b. With a non-empty localFile, succeedDownload(b, …) then removes
         * b and calls onResult. If no entry matches and id is not -1, nothing is reported.
         */
        private fun notifyResult(id: Long, localFile: String) {
            var url = ""
            downloadIds?.let { ids ->
                for ((key, value) in ids.entries) {
                    if (id == value) {
                        url = key
                        break
                    }
                }
            }

            if (id == -1L) {
                failDownload(url)
            } else {
                if (url != "" && localFile.isNotEmpty()) {
                    succeedDownload(url, localFile)
                }
            }
        }

        /**
         * Uses the same reverse lookup as notifyResult. A failure for an untracked id is dropped.
         */
        private fun notifyFailure(id: Long) {
            var url = ""
            downloadIds?.let { ids ->
                for ((key, value) in ids.entries) {
                    if (id == value) {
                        url = key
                        break
                    }
                }
            }

            if (url != "") {
                failDownload(url)
            }
        }

        /**
         * Untracks the URL before reporting, so a later request for the same URL is enqueued again
         * instead of being skipped by isTracked.
         */
        private fun succeedDownload(url: String, localFile: String) {
            downloadIds?.remove(url)
            callback?.onResult(url, localFile)
        }

        private fun failDownload(url: String) {
            downloadIds?.remove(url)
            callback?.onCancel(url)
        }

        /**
         * A URL ending in /files/a.apk gives a.apk. When the path has no last segment, the whole
         * URL is used as the name.
         */
        private fun getFileName(url: String): String {
            val uri = Uri.parse(url)
            return uri.lastPathSegment ?: url
        }

        private const val ACTION_FOO = "com.talriza.chat.action.FOO"

        private const val EXTRA_PARAM1 = "com.talriza.chat.extra.PARAM1"
    }

    /**
     * Fetched on first use and kept per service instance, unlike the tracking state in the
     * companion.
     */
    private var downloadManager: DownloadManager? = null

    private fun startDownload(url: String?) {
        if (url == null) {
            return
        }
        // Exceptions, such as Request rejecting a uri that is not http or https, are reported
        // through onCancel.
        try {
            // A URL that is still tracked is already in flight, so a duplicate request does not
            // enqueue a second download.
            if (isTracked(url)) {
                return
            }
            if (downloadManager == null) {
                downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            }
            val fileName = getFileName(url)
            val request = DownloadManager.Request(Uri.parse(url))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setTitle(fileName)
            // Saves into the public Downloads directory under the derived name. The system
            // notification stays visible after completion.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            recordDownloadId(url, downloadManager?.enqueue(request))
        } catch (ignore: Exception) {
            failDownload(url)
        }
    }

    private fun isTracked(url: String): Boolean {
        return downloadIds?.containsKey(url) ?: false
    }

    /**
     * dId is null when downloadManager could not be obtained, because the safe call to enqueue
     * then returns null. That case is reported as a failure rather than tracked.
     */
    private fun recordDownloadId(url: String, dId: Long?) {
        if (dId == null) {
            // recordDownloadId fail
            failDownload(url)
            return
        }
        if (downloadIds == null) {
            downloadIds = ConcurrentHashMap()
        }
        downloadIds?.put(url, dId)
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Intents with any other action
     * are ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_FOO -> {
                val url = intent.getStringExtra(EXTRA_PARAM1)
                startDownload(url)
            }
        }
    }
}
