/*
 * Download callbacks: a start, progress as bytes so far against a total, then the finished file or
 * an error code and message.
 */
package app.download4

import download.info.DownloadUrlInfo
import java.io.File

interface DownloadListener {

    fun onStart(taskId: Int, info: DownloadUrlInfo)

    fun onProgress(taskId: Int, info: DownloadUrlInfo, length: Long, totalLength: Long)

    fun onComplete(taskId: Int, info: DownloadUrlInfo, file: File)

    fun onError(taskId: Int, info: DownloadUrlInfo, errCode: Int?, msg: String)
}
