/*
 * Downloads one url to a local file with OkHttp and can unzip the result; when asked, it resumes
 * an earlier partial download through an HTTP Range header. download() makes the request on the
 * calling thread and hands the body stream to StreamFileWriter. It passes this task along, so the
 * writer can poll cancellation and report progress. After the copy it unzips if needed and reports
 * completion. Tasks are compared and identified only by their DownloadUrlInfo, so equal infos give
 * equal tasks and the same task id.
 */
package app.download4

import com.netease.mam.agent.http.base.okhttp3.base.MamMuliEventListener
import com.talriza.chat.camera.music.download.DownloadManager
import com.talriza.chat.data.trace.MultiEventListener
import com.talriza.chat.net.HttpTimeOutConfig
import app.cache.StickerCache
import app.util2.FileUtils2
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import download.info.DownloadUrlInfo
import java.io.File
import java.io.InputStream
import java.net.Proxy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadTask(private var listener: DownloadListener?, private val info: DownloadUrlInfo) : CancellableTask {
    
    
    /**
     * Built on first use by buildClient and reused by later calls.
     */
    private var client: OkHttpClient? = null
    
    private var call: Call? = null
    
    private val cancelled = AtomicBoolean(false)
    
    /**
     * Same value as hashCode(), so every task with an equal info reports under the same id.
     */
    override fun getTaskId(): Int {
        return info.hashCode()
    }
    
    override fun getInfo(): DownloadUrlInfo {
        return info
    }
    
    /**
     * HttpTimeOutConfig values are read as milliseconds; the client bypasses any system proxy and
     * retries failed connections.
     */
    private fun buildClient(): OkHttpClient {
        if (client != null) return client!!
        val connectTimeout = HttpTimeOutConfig.getInstance().connectTimeout
        val readWriteTimeout = HttpTimeOutConfig.getInstance().readWriteTimeout
        val builder = OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
        val multiEventListener = MultiEventListener.instance
        val eventListener = MamMuliEventListener.createMamEventListener(multiEventListener)
        client = builder.connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                .writeTimeout(readWriteTimeout.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(readWriteTimeout.toLong(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true).eventListener(eventListener).build()
        return client!!
    }
    
    private fun unzipFile(file: File, unZipFile: File): Boolean {
        var result = false
        try {
            result = StickerCache.getInstance().unzip(file.absolutePath, unZipFile.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return result
    }
    
    private fun toFile(info: DownloadUrlInfo): File {
        return File(info.file)
    }
    
    fun download() {
        val path = info.url
        val file = toFile(info)
        var inputStream: InputStream? = null
        try {
            listener?.onStart(getTaskId(), info)
            // Stays -1 (unknown total) unless a positive length was recorded for this url; it is
            // used only for the first progress report.
            var contentLength = -1L
            if (file.exists()) {
                val downloadedLength = DownloadManager.getInstance().getDownloadedLength(path)
                // When the recorded length matches the file size, completion is reported without
                // any request.
                if (downloadedLength != null && downloadedLength == file.length()) {
                    //already download.
                    listener?.onComplete(getTaskId(), info, file)
                    return
                }
                if (downloadedLength != null && downloadedLength > 0) {
                    contentLength = downloadedLength
                }
            }
            val builder = Request.Builder().url(path)
            var downloadSize = 0L
            // Example: an existing 1000-byte file with needRange sends "bytes=1000-". Without
            // needRange, downloadSize stays 0 and the file is written again from the start.
            if (info.needRange) {
                downloadSize = if (file.exists()) file.length() else 0L
                if (downloadSize > 0) {
                    builder.addHeader("Range", "bytes=" + downloadSize + "-")
                }
            }
            listener?.onProgress(getTaskId(), info, downloadSize, contentLength)
            val request = builder.build()
            call = buildClient().newCall(request)
            val response = call?.let { FirebasePerfOkHttpClient.execute(it) }
            // Negative codes mark local failures, apart from the HTTP status codes passed on
            // below.
            if (response == null) {
                listener?.onError(getTaskId(), info, -10000, "response is null.")
                return
            }
            if (!response.isSuccessful) {
                listener?.onError(getTaskId(), info, response.code, "code error.")
                response.close()
                return
            }
            val body = response.body
            if (body == null) {
                listener?.onError(getTaskId(), info, response.code, "body is null.")
                response.close()
                return
            }
            // A full-body reply to a ranged request starts the file over from zero.
            val rangeHonoured = downloadSize == 0L || response.code == 206
            if (!rangeHonoured) {
                downloadSize = 0L
            }
            // Example: a 206 reply with 500 bytes after 1000 on disk gives fileSize 1500 and
            // appends. A 200 reply resets downloadSize, so the writer truncates the file and
            // counts progress from 0.
            val fileSize = downloadSize + body.contentLength()
            inputStream = body.byteStream()
            DownloadManager.getInstance().saveContentLength(path, DownloadManager.getInstance().getContentLength(response.headers))
            // Append holds only when the server continued from the bytes already on disk.
            val writer = StreamFileWriter(inputStream, listener, downloadSize, fileSize, info.needRange && rangeHonoured, this)
            val ret = writer.write(file)
            // A false result needs no callback here, since the writer reports its own error before
            // returning false.
            if (ret) {
                val unZipPath = info.unZipPath
                // With isZip but no unZipPath, the downloaded file itself is reported as complete.
                if (info.isZip && !unZipPath.isNullOrEmpty()) {
                    val unZipFile = File(unZipPath)
                    if (unzipFile(file, unZipFile)) {
                        //delete zip file if specify.
                        if (info.deleteZipFile) {
                            FileUtils2.deleteFileQuietly(file)
                        }
                        // The File reported is the unzip destination, not the archive.
                        listener?.onComplete(getTaskId(), info, unZipFile)
                    } else {
                        listener?.onError(getTaskId(), info, -70000, "unzip failed.")
                    }
                } else {
                    listener?.onComplete(getTaskId(), info, file)
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by the request, the writer, unzip setup or listener calls all
            // become error -20000 with the exception message.
            e.printStackTrace()
            listener?.onError(getTaskId(), info, -20000, e.message?:"Exception")
        } finally {
            // Runs on every exit, including the early returns.
            FileUtils2.closeQuietly(inputStream)
        }
    }
    
    /**
     * Looks only at the exact class and info, matching hashCode and getTaskId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        
        if (!(other != null && other.javaClass == DownloadTask::class.java)) return false
        other as DownloadTask
        if (info != other.info) return false
        return true
    }
    
    override fun hashCode(): Int {
        return info.hashCode()
    }
    
    override fun cancel() {
        // Only sets the flag; the writer notices it after its current chunk.
        cancelled.compareAndSet(false, true)
    }
    
    override fun isCancelled(): Boolean {
        return cancelled.get()
    }
    
}
