/*
 * Lets the player read a local file while a background download is still filling it, so playback
 * can start before the file is complete. open finds the file, works out the total length and
 * starts a download if the file is still shorter than that. read reads the file. When it reaches
 * the current end but not the total length, it waits on `lock` and tries again. The same lock
 * object goes to the downloader in DownloadParams, and ExoResourceLoader.stopTask notifies it.
 * close releases the file and the sink, so a later open starts fresh.
 */
package com.snail.sdk.exo.videocache.upstream

import android.net.Uri
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.snail.sdk.exo.videocache.download.DownloadParams
import com.snail.sdk.exo.videocache.download.DownloadTaskMap
import com.snail.sdk.exo.videocache.download.SourceInfo2
import com.snail.sdk.exo.videocache.file.CacheFileSink
import logging.Logger2
import app.video2.StreamSource
import app.video2.VideoCacheManager
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.io.RandomAccessFile

class ExoDataSource(isNetwork: Boolean) : BaseDataSource(isNetwork), HttpDataSource {
    private val TAG = "ExoDataSource"
    private var randomAccessFile: RandomAccessFile? = null
    private var dataSpec: DataSpec? = null
    private var cacheSink: StreamSource? = null
    private val lock = Object()
    /**
     * Total length of the resource. 0 means it could not be found.
     */
    private var sourceLength: Long = 0
    private val requestProperties by lazy {
        HttpDataSource.RequestProperties()
    }

    override fun getUri(): Uri? {
        return dataSpec?.uri
    }

    private fun openLocalFile() {
        // An http URI is mapped to a cache file by VideoCacheManager. Any other URI is used as a
        // file path, and a missing file leaves randomAccessFile null, so reads return -1.
        getUri()?.let { uri ->
            if (uri.toString().isHttpUrl()) {
                val cacheResolver = VideoCacheManager.cache
                val file = cacheResolver?.getFile(uri.toString())
                cacheSink = CacheFileSink(file, cacheResolver?.cache)
                val dirFile = file?.parentFile
                dirFile?.let {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                }
                if (file != null && !file.exists()) {
                    file.createNewFile()
                }
                // Mode "r" throws if the file is missing, which is why the folders and an empty
                // file are created first. This source only reads the file.
                randomAccessFile = RandomAccessFile(file, "r")

            } else {
                val file = File(uri.toString())
                if (file.exists()) {
                    randomAccessFile = RandomAccessFile(file, "r")
                }
            }

            // Reading starts at spec.position, not at the start of the file.
            dataSpec?.let { spec ->
                randomAccessFile?.seek(spec.position)
            }

        }
    }

    /**
     * 唤醒等待数据的读取线程
     */
    private fun notifyDataAvailable() {
        try {
            synchronized(lock) {
                lock.notifyAll()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun open(dataSpec: DataSpec): Long {
        this.dataSpec = dataSpec
        openLocalFile()
        notifyDataAvailable()

        // The length is looked up in DownloadTaskMap first, then with an HTTP request, then from
        // the local file size.
        val sourceInfo = getSourceInfo(dataSpec.uri.toString())
        sourceLength = sourceInfo?.length ?: 0
        val downloadFileLength = randomAccessFile?.length() ?: 0
        Logger2.info(TAG, "open: url=${getUri()}")
        Logger2.info(TAG, "open: sourceInfo=$sourceInfo")
        Logger2.info(TAG, "open:downloadFileLength=$downloadFileLength,sourceLength=$sourceLength")
        if (sourceLength == 0L) {
            try {
                if (dataSpec.uri.toString().isHttpUrl()) {
                    try {
                        // If Content-Length is missing, this gives 0. The result is stored in
                        // DownloadTaskMap so later opens of the same URL skip the request. The
                        // mime type is always "video/mp4".
                        sourceLength = ExoResourceLoader.getContentLength(dataSpec.uri.toString())
                        DownloadTaskMap.tasks[dataSpec.uri.toString()] = SourceInfo2(dataSpec.uri.toString(), sourceLength, "video/mp4")
                    } catch (e: Exception) {
                        Logger2.error(TAG, "open:获取长度异常:$e")
                    }
                    Logger2.info(TAG, "open:请求响应头获取长度")
                } else {
                    sourceLength = randomAccessFile?.length() ?: 0
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        if (dataSpec.uri.toString().isHttpUrl()) {
            // A download starts only while the file is shorter than the total length. When the
            // length is unknown (0), no download starts.
            if (downloadFileLength < sourceLength) {
                ExoResourceLoader.startDownload(DownloadParams().also {
                    it.url = dataSpec.uri.toString()
                    it.lock = lock
                })
            } else {
                Logger2.info(TAG, "open:已全部下载完")
            }
        } else {
            Logger2.info(TAG, "播放本地视频")
        }

        // Returns the bytes left after the start position. For example, a length of 10000 and a
        // position of 4000 gives 6000. An unknown length returns 0.
        return if (sourceLength > 0) sourceLength - dataSpec.position else sourceLength
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        try {
            return readFromCache(buffer, offset, length)
        } catch (e: InterruptedException) {
            // Sets the interrupt flag again before throwing, so the caller sees an IOException and
            // the interrupt is not lost.
            Thread.currentThread().interrupt()
            throw InterruptedIOException()
        } catch (e: Exception) {
            e.printStackTrace()
            throw if (e is IOException) e else IOException(e)
        }
    }

    /**
     * 从缓存或者网络读取
     */
    private fun readFromCache(buffer: ByteArray, offset: Int, length: Int): Int {
        // Example: total length 1000, file holds 600, reading at offset 600. The read returns -1,
        // so this waits. If the file has grown to 800, the retry returns data. If the retry still
        // gets -1 but the file grew, it recurses. If nothing grew before the timeout, -1 is
        // returned as end of input.
        var bytesRead = randomAccessFile?.read(buffer, offset, length) ?: -1
        val fileSize = randomAccessFile?.length() ?: 0
        if (fileSize < sourceLength && bytesRead == -1) {
            waitForData()
            val newFileSize = randomAccessFile?.length() ?: 0
            bytesRead = randomAccessFile?.read(buffer, offset, length) ?: -1
            if (bytesRead == -1 && newFileSize > fileSize) {
                return readFromCache(buffer, offset, length)
            }
        }
        return bytesRead
    }


    private fun waitForData() {
        synchronized(lock) {
            // Wakes on notifyAll or after 3 seconds, whichever comes first. Either way the caller
            // checks the file again.
            lock.wait(3000)
        }
    }

    private fun getSourceInfo(url: String): SourceInfo2? {
        return DownloadTaskMap.tasks[url]
    }

    private fun String.isHttpUrl(): Boolean {
        // Any string starting with "http" counts, so https URLs match too.
        return this.startsWith("http")
    }

    override fun close() {
        Logger2.info(TAG, "close------------>")
        randomAccessFile?.close()
        randomAccessFile = null
        cacheSink?.close()
        cacheSink = null
    }

    override fun getResponseHeaders(): MutableMap<String, MutableList<String>> {
        return mutableMapOf()
    }

    // Request properties and the response code are not used by this source.
    override fun setRequestProperty(name: String, value: String) {}

    override fun clearRequestProperty(name: String) {}

    override fun clearAllRequestProperties() {}

    override fun getResponseCode(): Int = -1
}
