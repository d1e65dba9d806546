/*
 * Contract for post-download steps: shouldIntercept reports whether a step applies to a request
 * and task, and intercept performs it, signalling failure by throwing one of the declared
 * exceptions.
 */
package app.download

import com.liulishuo.okdownload.DownloadTask
import com.talriza.chat.camera.mvcut.download.DownloadRequest
import com.talriza.chat.camera.mvcut.download.exception.DownloadChecksumException
import com.talriza.chat.camera.mvcut.download.exception.DownloadUnzipException
import java.io.IOException
import java.security.NoSuchAlgorithmException

interface DownloadInterceptor {

    /**
     * 是否执行该拦截器
     */
    fun shouldIntercept(requestParam: DownloadRequest, downloadTask: DownloadTask): Boolean

    /**
     * 拦截器具体执行
     */
    @Throws(
        DownloadChecksumException::class,
        DownloadUnzipException::class,
        IOException::class,
        NoSuchAlgorithmException::class
    )
    /**
     * The implementations here assume shouldIntercept has returned true first.
     */
    fun intercept(requestParam: DownloadRequest, downloadTask: DownloadTask)

}
