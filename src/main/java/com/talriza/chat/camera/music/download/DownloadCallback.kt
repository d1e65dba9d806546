/*
 * Writes the body of a ranged music download onto the partial file, resuming at the byte count the
 * manager found on disk. The manager builds one callback per request. The callback reports
 * progress, success or error to the manager's listener by list position, and it clears the cache
 * key from the manager's call map. A 416 reply is taken to mean the file is already whole.
 */
package com.talriza.chat.camera.music.download

import com.talriza.chat.camera.music.database.DownInfo
import app.music.dao.DownInfoDao
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import logging.Logger2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DownloadCallback(
    private val position: Int,
    downloaded: Long,
    private var downInfo: DownInfo?,
    private val manager: DownloadManager,
    private val cacheKey: String,
    private val file: File,
    private val url: String,
    private val dao: DownInfoDao?
) : Callback {

    /**
     * Starts at the requested range offset and grows with each chunk, so progress and the
     * completion check include bytes from earlier attempts.
     */
    private var downloaded = downloaded


    override fun onFailure(call: Call, e: IOException) {
        //下载失败
        Logger2.INSTANCE.info("DownloadManager", "onfailure" + e)
        // A cancelled call gets no error callback, because cancelDownload has already removed its
        // key.
        if (!call.isCanceled()) {
            manager.listener?.onDownError(position = position)
            manager.calls.remove(cacheKey)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (HttpURLConnection.HTTP_PARTIAL == response.code) {
            val input = response.body?.byteStream()
            val randomAccessFile = RandomAccessFile(file, "rwd")
            randomAccessFile.seek(downloaded)
            val bs = ByteArray(1024)
            var len = -1
            // Content-Length of a 206 reply covers only the remaining bytes, so 500 bytes on disk
            // plus 1500 gives a total of 2000. Without the header, nothing is written.
            response.header("Content-Length")?.toLong()?.let { contentLength ->
                val totalLength = downloaded + contentLength
                // A record is inserted only when none existed at start. Insert errors are ignored,
                // and an existing record's length is not changed here.
                if (downInfo == null) {
                    downInfo = DownInfo()
                    downInfo?.url = cacheKey
                    downInfo?.length = totalLength
                    dao?.run {
                        try {
                            dao.insert(downInfo!!)
                        } catch (e: Exception) {
                        }
                    }
                }
                input?.use { stream ->
                    randomAccessFile.use {
                        while (stream.read(bs).also { len = it } > 0) {
                            randomAccessFile.write(bs, 0, len)
                            downloaded += len
                            // At 1000 of 2000 bytes this reports 1000*100/2000 = 50.
                            manager.listener?.onProgress(
                                position = position,
                                progress = (downloaded.toFloat() * 100 / totalLength).toInt()
                            )
                            // Cancellation is checked after each write, so the chunk just read is
                            // kept.
                            if (call.isCanceled()) {
                                Logger2.INSTANCE.info("DownloadManager", "cancel")
                                break
                            }
                        }

                        manager.calls.remove(cacheKey)
                        // Success is reported only when the byte count equals the total length
                        // exactly.
                        if (downloaded == totalLength) {
                            //下载完成
                            manager.listener?.onSuccess(position = position, path = file.absolutePath)

                        }
                    }
                }
            }
            randomAccessFile.close()

            manager.scheduleFileDelete(file)
        } else if (response.code == 416) {
            manager.saveContentLength(url, file.length())
            manager.listener?.onSuccess(position, file.absolutePath)
        }
        manager.calls.remove(cacheKey)
        response.close()
    }
}
