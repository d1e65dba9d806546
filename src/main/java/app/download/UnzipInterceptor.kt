/*
 * Unpacks a downloaded zip into the request's unzip directory, creating the directory if it is
 * absent, and optionally deletes the archive after a successful unzip.
 */
package app.download

import logging.Logger2
import android.text.TextUtils
import app.file.ZipUtils2
import com.liulishuo.okdownload.DownloadTask
import com.talriza.chat.camera.mvcut.download.DownloadRequest
import com.talriza.chat.camera.mvcut.download.exception.DownloadUnzipException
import java.io.File
import java.io.IOException

class UnzipInterceptor : DownloadInterceptor {

    override fun shouldIntercept(requestParam: DownloadRequest, downloadTask: DownloadTask): Boolean {
        return !TextUtils.isEmpty(requestParam.unzipDirPath)
    }

    @Throws(DownloadUnzipException::class, IOException::class)
    override fun intercept(requestParam: DownloadRequest, downloadTask: DownloadTask) {
        val zipFile = downloadTask.file
        // A missing task file skips this check and also skips the unzip below, so intercept then
        // returns without error.
        if (zipFile != null && !with(ZipUtils2) { zipFile.isZipFile }) {
            throw DownloadUnzipException(
                "zip file ${downloadTask.file?.absolutePath} is not exits"
            )
        }
        // The non-null assertion relies on shouldIntercept having seen a non-empty unzipDirPath.
        val unzipDir = File(requestParam.unzipDirPath!!)
        if (!unzipDir.exists()) {
            unzipDir.mkdirs()
        }
        val unzipResult = downloadTask.file?.let { with(ZipUtils2) { it.unzip(requestParam.unzipDirPath!!) } }
        when {
            unzipResult == false -> throw DownloadUnzipException(
                "unzip file ${downloadTask.file?.absolutePath} failed"
            )
            // Deletion happens only when the unzip succeeds and deleteZipFile is set; the delete
            // result is logged, not checked.
            unzipResult == true && requestParam.deleteZipFile -> {
                downloadTask.file?.run {
                    Logger2.info("UnzipInterceptor", "deleteResult:${delete()}, file:${absolutePath}")
                }
            }
        }
    }
}
