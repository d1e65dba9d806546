/*
 * Verifies a downloaded file by comparing its MD5 against the MD5 carried on the request, throwing
 * when the two differ.
 */
package app.download

import android.text.TextUtils
import app.file.FileUtils2
import com.liulishuo.okdownload.DownloadTask
import com.talriza.chat.camera.mvcut.download.DownloadRequest
import com.talriza.chat.camera.mvcut.download.exception.DownloadChecksumException
import java.io.IOException
import java.security.NoSuchAlgorithmException

class ChecksumInterceptor : DownloadInterceptor {

    override fun shouldIntercept(requestParam: DownloadRequest, downloadTask: DownloadTask): Boolean {
        return !TextUtils.isEmpty(requestParam.md5)
    }

    @Throws(DownloadChecksumException::class, IOException::class, NoSuchAlgorithmException::class)
    override fun intercept(requestParam: DownloadRequest, downloadTask: DownloadTask) {
        with(FileUtils2) {
            // A task without a file yields null here, which never equals the non-empty expected
            // value, so the check throws; the comparison is case-sensitive.
            val md5 = downloadTask.file?.md5()
            if (requestParam.md5 != md5) {
                throw DownloadChecksumException()
            }
        }
    }
}
