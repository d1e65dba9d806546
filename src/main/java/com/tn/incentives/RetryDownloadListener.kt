/*
 * Wraps a TaskListener so that a failed download restarts through IncentivesManager.startDownload
 * with one attempt fewer. Progress and completion pass straight to the wrapped listener.
 */
package com.tn.incentives

import app.archive.TaskListener
import java.io.File
import logging.Logger2

class RetryDownloadListener(
    private val listener: TaskListener,
    private val retry: Int,
    private val url: String,
    private val md5: String
) :TaskListener {

    override fun onFailure(code: Int, message: String?) {
        // Example: retry 2 fails, giving newRetry 1 and a new download. If that fails, newRetry is
        // 0 and the failure is forwarded. The value therefore counts total attempts.
        val newRetry = retry - 1
        if (newRetry > 0) {
            Logger2.d("IncentivesManager", "文件下载失败 retry:$newRetry errorMsg:$message")
            // 调用 IncentivesManager 的 startDownload 方法
            val manager = IncentivesManager
            manager.startDownload(url, md5, listener,  newRetry)
        } else {
            listener.onFailure(code, message)
        }
    }

    override fun onProgress(fileSize: Long, progress: Long, networkSpeed: Long) {
        listener.onProgress(fileSize, progress, networkSpeed)
    }

    override fun onDone(file: File?) {
        listener.onDone(file)
    }

}
