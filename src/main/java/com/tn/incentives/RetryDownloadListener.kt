package com.tn.incentives

import app.archive.TaskListener
import java.io.File
import logging.Logger2

/**
 * retry is the total number of attempts. With 2, one failure starts one more download, and a
 * second failure reaches the listener.
 */
class RetryDownloadListener(
    private val listener: TaskListener,
    private val retry: Int,
    private val url: String,
    private val md5: String
) :TaskListener {

    override fun onFailure(i: Int, s: String?) {
        val newRetry = retry - 1
        if (newRetry > 0) {
            Logger2.d("IncentivesManager", "文件下载失败 retry:$newRetry errorMsg:$s")
            // 调用 IncentivesManager 的 startDownload 方法
            val manager = IncentivesManager
            // A new download is queued with the original listener, which wraps it in a new
            // RetryDownloadListener with the lower count.
            manager.startDownload(url, md5, listener,  newRetry)
        } else {
            listener.onFailure(i, s)
        }
    }

    override fun onProgress(l: Long, l1: Long, l2: Long) {
        listener.onProgress(l, l1, l2)
    }

    override fun onDone(file: File?) {
        listener.onDone(file)
    }

}
