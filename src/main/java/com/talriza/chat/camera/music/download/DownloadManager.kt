/*
 * Decides whether a track's file is already complete and, if not, starts one OkHttp request that
 * resumes from the file's current length. Running calls and stored length records are both keyed
 * by the url's relative form. Starting a different url cancels the previous one, so only the
 * latest url downloads. A DownloadCallback handles each reply and uses calls, listener,
 * saveContentLength and scheduleFileDelete from this object.
 */
package com.talriza.chat.camera.music.download

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.galviza.lannetro.media.utils.FileUtil
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.music.database.DownInfo
import com.talriza.chat.camera.recorder.common.util.MusicQuery
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.net.dns.strategy.DnsManager
import com.talriza.chat.room.AppDatabase
import app.database.DatabaseProvider
import executor.AppExecutors
import java.io.File
import java.net.Proxy
import logging.Logger2
import okhttp3.Call
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadManager private constructor() {

    /**
     * Holds the running calls by cache key. A key that is present means a download for that url is
     * running, and a repeat start for it returns null.
     */
    internal val calls = hashMapOf<String, Call>()
    private var database: AppDatabase? = DatabaseProvider.getInstance().database
    /**
     * Set only when a request is actually sent; a later start with another url cancels this one.
     */
    private var lastUrl: String? = null
    var listener: DownloadListener? = null

    companion object {
        /**
         * Created on first access under a lock; the private constructor keeps this the only
         * instance.
         */
        private val sharedInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DownloadManager() }
        fun getInstance(): DownloadManager {
            return sharedInstance
        }

    }

    internal fun scheduleFileDelete(file: File) {
        val name = file.name
        AppExecutors.getInstance().defaultExecutor.submit {
            deleteMatchingFiles(name)
        }
    }

    /**
     * Waits about five seconds, then deletes every file in the app's external music folder whose
     * name contains the given name, including the file with exactly that name.
     */
    private fun deleteMatchingFiles(name: String) {
        try {
            Thread.sleep(5000)
        } catch (e: Exception) {
        }
        val externalFilesDir = VshowApplication.getInstance().getExternalFilesDir("music")
        if (externalFilesDir != null) {
            val listFiles = externalFilesDir.listFiles()
            if (listFiles != null) {
                for (file2 in listFiles) {
                    if (file2.name.contains(name)) {
                        var result = FileUtil.deleteFile(file2.absolutePath)
                        Logger2.INSTANCE.info("DownloadManager", "deleteRandomFile, file:" + file2.absolutePath+", deleteResult:"+result)
                    }
                }
            }
        }
    }

    fun cancelDownload(url: String?) {
        if (url.isNullOrEmpty()){
            return
        }
        val call = calls[toCacheKey(url)]
        call?.cancel()
        calls.remove(toCacheKey(url))
    }

    fun startDownload(position: Int, musicInfo: MusicQuery.MediaEntity?): String? {
        musicInfo ?: return null
        val url = musicInfo.musicUrl
        val cacheKey = toCacheKey(url)
        val dao = database?.downInfoDao()
        var downInfo = dao?.getByUrl(cacheKey)
        val file = VsSpaceManager.getInstance().getMusicFile(musicInfo)

        var downloaded = 0L
        // On the first call lastUrl is null, and cancelDownload returns at once.
        if (url != lastUrl) {
            cancelDownload(lastUrl)
        } else if (calls[cacheKey] != null) {
            return null
        }

        if (file.exists()) {
            downloaded = file.length()
        }
        // The file counts as complete only when a stored length exists and equals the length on
        // disk. Otherwise the request resumes from the disk length, so 3000 bytes gives the header
        // bytes=3000-. Non-http urls start nothing.
        if (downInfo == null || downloaded != downInfo.length) {
            if (url.startsWith("http", ignoreCase = true)) {
                val downLoadCall = OkHttpClient.Builder()
                    .proxy(Proxy.NO_PROXY)
                    .dns(DnsManager.INSTANCE)
                    .build()
                    .newCall(
                        Request.Builder()
                            .header("RANGE", "bytes=$downloaded-")
                            .url(url)
                            .build()
                    )
                calls[cacheKey] = downLoadCall
                lastUrl = url
                FirebasePerfOkHttpClient.enqueue(downLoadCall, DownloadCallback(position,downloaded,downInfo,this,cacheKey,file,url,dao))
            }
        } else {
            // Only a complete file returns a path. Every other case returns null, including a
            // download that was just started.
            return file.absolutePath
        }
        return null
    }

    /**
     * 获取文件长度
     *
     * @param headers Response headers
     * @return 长度, 返回null表示未获取到
     */
    fun getContentLength(headers: Headers?): Long? {
        if (headers == null) return null
        try {
            // Content-Range carries the full size after the slash, so bytes 0-99/200 gives 200.
            // Without it, Content-Length is used. A non-numeric value is caught and yields null.
            var cl = headers["Content-Range"]
            var result: Long?
            if (!cl.isNullOrEmpty() && cl.contains("/")) {
                val split = cl.split("/")
                result = split[split.size - 1].toLong()
            } else {
                cl = headers["Content-Length"]
                result = cl?.toLong()
            }
            Logger2.INSTANCE.debug("DownloadManager", "getContentLength, cl:$result")
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the length stored in the record, not the bytes on disk. The result is null when
     * there is no database or no record.
     */
    fun getDownloadedLength(url: String): Long? {
        val downInfo = database?.downInfoDao()?.getByUrl(toCacheKey(url))
        return downInfo?.length
    }

    fun isDownloadComplete(url:String):Boolean{
        // check if local cache file already exists
        val cacheKey = toCacheKey(url)
        val downInfo = database?.downInfoDao()?.getByUrl(cacheKey)
        val file = VsSpaceManager.getInstance().getMusicCacheFile(url)
        // A missing file gives -1, and with the > 0 check an absent or empty file never counts as
        // complete.
        val currentLen =if (file.exists()) { file.length() } else -1L
        return downInfo != null && currentLen == downInfo.length && currentLen>0L
    }

    fun saveContentLength(url: String?, contentLength: Long?) {
        if (url.isNullOrEmpty() || contentLength == null) return
        try {
            val dao = database?.downInfoDao()
            dao ?: return
            val cacheKey = toCacheKey(url)
            val count = dao.countByUrl(cacheKey)
            // Updates the stored length when a record exists and inserts one otherwise. Errors are
            // printed and ignored.
            if (count > 0) {
                dao.updateLength(cacheKey, contentLength)
            } else {
                val down = DownInfo()
                down.url = cacheKey
                down.length = contentLength
                dao.insert(down)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gives the key used for both the call map and the length records.
     */
    private fun toCacheKey(url: String): String {
        return VsSpaceManager.getInstance().toRelativeUrl(url)
    }
}
