/*
 * Handles download-completion broadcasts. It clears VersionManager's downloading flag, then asks
 * DownloadManager for the download's status. On success it reports the time elapsed since
 * VersionManager.downloadStartTime, together with the config's upgrade title. It then looks up and
 * logs the download URI.
 */
package com.transsion.updatesdk

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment
import logging.Logger2
import java.io.File

class CompleteReceiver : BroadcastReceiver() {

    companion object {}

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null id, which makes isDownloadSuccessful return false and skips
        // the URI lookup below.
        val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        Logger2.log("CompleteReceiver", "编号downloadId$downloadId 已经下载完成")
        // The flag is cleared for every completion broadcast, before the id is checked; the
        // result is reported only when the download succeeded.
        VersionManager.downloading = false
        if (isDownloadSuccessful(context, downloadId)) {
            UpdateSdkDotReporter.reportResult(
                System.currentTimeMillis() - VersionManager.downloadStartTime,
                "1", VersionManager.config?.upgradeTitle
            )
        }
        if (downloadId != null) {
            val url = VersionManager.getDownloadUri(context, downloadId)
            val file = if (url == null) null else File(
                context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                VersionManager.getApkFileName(url)
            )
            Logger2.log("CompleteReceiver", "download url=$url")
        }
    }

    /**
     * Returns true only when the query cursor has a first row whose COLUMN_STATUS equals
     * STATUS_SUCCESSFUL. A null context or id, a missing service, a null or empty cursor, or a
     * missing column all return false.
     */
    private fun isDownloadSuccessful(context: Context?, downloadId: Long?): Boolean {
        if (context == null || downloadId == null) return false
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return false
        // use closes the cursor even when the return inside the block leaves early.
        dm.query(DownloadManager.Query().setFilterById(downloadId))?.use { c ->
            if (c.moveToFirst()) {
                val idx = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                return idx >= 0 && c.getInt(idx) == DownloadManager.STATUS_SUCCESSFUL
            }
        }
        return false
    }

}
