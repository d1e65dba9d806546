/*
 * Receives download lifecycle events; onStart has an empty default, so implementers must supply
 * only done, failure and progress.
 */
package com.tn.module.video.ad.webad

import com.liulishuo.okdownload.DownloadTask
import java.io.File

interface DownloadCallback {
    /**
     * 下载开始
     */
    fun onStart(task:DownloadTask) {}

    /**
     * 下载完成
     */
    fun onDone(file: File?)

    /**
     * 下载失败
     */
    fun onFailure(code: Int, msg: String?)

    /**
     * 下载进度
     */
    fun onProgress(fileSize: Long, progress: Long, networkSpeed: Long)
}
