/*
 * Receives download events: start, progress as total bytes, percent and bytes per second, an error
 * code with its message, and the finished file.
 */
package com.talriza.chat.download.okdownload

import com.liulishuo.okdownload.DownloadTask
import java.io.File

interface OkDownloadListener {
    fun onStart(task: DownloadTask?)
    fun onProgress(totalBytes: Long, percent: Long, bytesPerSecond: Long)
    fun onError(errorCode: Int, errMsg: String?)
    fun onComplete(filePath: File?)
}
