/*
 * Downloads music by URL into a local cache and plays it through the shared BackgroundMusicPlayer.
 * A locked URL-to-path map is restored from a stored JSON string at construction and rewritten
 * after each completed download. Missing files are fetched, copied into place on the default
 * executor, recorded, then handed to a listener. Optional LiveData carry progress, a result code
 * with a path, and player state: 0 playing, 1 paused, 2 stopped or failed.
 */
package com.talriza.chat.collect.viewmodel

import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonParser
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.music.download.DownloadManager
import com.talriza.chat.data.DownloadListener
import com.talriza.chat.data.FileDownloadManager
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.utils.AccountManager
import com.talriza.chat.utils.BackgroundMusicPlayer
import com.talriza.chat.utils.CommonUtils
import app.util2.FileUtils2
import executor.AppExecutors
import json.JsonUtils
import okhttp3.Headers
import java.io.File

/**
 *  音乐下载及缓存
 */
class MusicFileCache {

    /**
     * Maps a music URL to an absolute local path; every access locks on the map, since executor
     * tasks write it while UI calls read it.
     */
    private val cachedPaths = HashMap<String, String>()

    init {
        // Until this restore finishes the map is empty, so early lookups miss and fall back to
        // loadOrDownload.
        AppExecutors.getInstance().defaultExecutor.submit { restoreDownloadMap() }
    }

    private fun restoreDownloadMap() {
        // A JSON object such as {"u1":"/cache/a.mp3"} restores one entry; a missing or empty
        // string leaves the map as it is.
        val mapJsonStr = AccountManager.getInstance().getString("music_download", "")
        if (null != mapJsonStr && mapJsonStr.isNotEmpty()) {
            val jsonObject = JsonParser().parse(mapJsonStr).asJsonObject
            synchronized(cachedPaths) {
                for (entry in jsonObject.entrySet()) {
                    cachedPaths[entry.key] = entry.value.asString
                }
            }
        }
    }

    /**
     * Completes at once with the resolved file if it exists; otherwise downloads it, forwarding
     * progress and errors, and finishes in saveDownloadedMusic on the executor.
     */
    private fun loadOrDownload(
        musicId: String,
        musicUrl: String,
        downloadListener: DownloadListener?
    ) {
        val filePath = resolveMusicPath(musicId, musicUrl)
        val file = if (filePath.isNullOrEmpty()) null else File(filePath)

        if (filePath == null)
            return

        // A mapped entry whose file is gone is downloaded again, and its entry is overwritten.
        if (null == file || !file.exists()) {
            FileDownloadManager.getInstance().download(musicUrl, object : DownloadListener {
                override fun onResponseHeaders(url: String?, headers: Headers) {
                    val contentLength = DownloadManager.getInstance().getContentLength(headers)
                    DownloadManager.getInstance().saveContentLength(url, contentLength)
                }

                override fun onTaskStart(task: AsyncTask<*, Long, *>?) {
                    // Start is reported as currentPage 1, which the public listeners turn into
                    // 0.01 progress.
                    downloadListener?.onProgress(0, 1L, 0)
                }

                override fun onProgress(downloadSize: Long, currentPage: Long, totalPage: Long) {
                    downloadListener?.onProgress(downloadSize, currentPage, totalPage)
                }


                override fun onComplete(musicFile: File?) {
                    AppExecutors.getInstance().defaultExecutor.submit {
                        saveDownloadedMusic(musicFile, filePath, musicUrl, downloadListener)
                    }
                }

                override fun onErrorCode(errorCode: Int) {
                    downloadListener?.onErrorCode(errorCode)
                }
            })
        } else {
            downloadListener?.onComplete(file)
        }
    }

    /**
     * Copies the download over filePath and deletes the downloaded copy; if copying fails, it
     * records the download's own path instead, or an empty string when there is no file.
     */
    private fun saveDownloadedMusic(musicFile: File?, filePath: String, url: String, downloadListener: DownloadListener?) {
        //复制到自己的目录
        val savedPath = if (FileUtils2.copyFileOverwrite(musicFile, File(filePath))) {
            //自建的删掉
            FileUtils2.deleteFileByPath(musicFile?.absolutePath)
            filePath
        } else {
            // An empty entry counts as missing in resolveMusicPath, and File("") does not exist,
            // so the callers then post -1.
            musicFile?.absolutePath ?: ""
        }
        //保存地址
        synchronized(cachedPaths) { cachedPaths[url] = savedPath }
        downloadListener?.onComplete(File(savedPath))
        synchronized(cachedPaths) {
            // Serializing under the lock keeps a concurrent put from changing the map
            // mid-iteration; restoreDownloadMap reads this JSON back.
            val savedJsonStr = JsonUtils.toJson(cachedPaths)
            AccountManager.getInstance().putString("music_download", savedJsonStr)
        }
    }

    /**
     * 解析歌曲的本地存储路径
     */
    private fun resolveMusicPath(musicId: String, musicUrl: String): String? {
        // A mapped path wins over the default, so after a failed copy the download location stays
        // in use.
        var filePath = synchronized(cachedPaths) { cachedPaths[musicUrl] }
        if (filePath == null || filePath.isEmpty()) {
            filePath =
                VsSpaceManager.getInstance().getMusicCacheFile(musicUrl).absolutePath
        }
        return filePath
    }

    /**
     * Posts 0 first; a player error later posts 2.
     */
    private fun playLocal(musicAbsolutePath: String, musicState: MutableLiveData<Int>?) {
        postState(musicState,0)
        BackgroundMusicPlayer.getInstance()
            .playLooped(musicAbsolutePath, false) { mp ->
                onPlaybackError(false, musicState, mp)
            }
    }

    private fun onPlaybackError(
        skipStateUpdate: Boolean,
        musicState: MutableLiveData<Int>?,
        mp: MediaPlayer
    ) {
        if (!skipStateUpdate) {
            postState(musicState,2)
        }
    }

    /**
     * Drops nulls. On the main thread setValue updates at once; elsewhere postValue defers to the
     * main thread, and several posts made before it runs keep only the last.
     */
    private fun <T : Any> postValue(value: T?, liveData: MutableLiveData<T>) {
        if (value == null)
            return

        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            liveData.setValue(value)
        } else {
            liveData.postValue(value)
        }
    }

    private fun postState(musicState: MutableLiveData<Int>?, state: Int) {

        musicState?.let {
            postValue(state, musicState)
        }
    }

    //------------------------- 提供给UI层的接口 ----------------------------------

    private fun isPlayerAvailable(): Boolean {
        // True only while playing; a paused player gives false, so stopMusic also checks isPaused.
        return BackgroundMusicPlayer.getInstance().isPlaying
    }

    fun getCachedPath(musicUrl: String?): String? {
        // Returns the raw entry without checking the file; it may be empty after a failed save.
        return synchronized(cachedPaths) { cachedPaths[musicUrl] }
    }

    fun getDuration(musicUrl: String?): Int {
        val cachedPath = getCachedPath(musicUrl)
        // No entry gives 0; an empty entry is still measured.
        if (cachedPath != null) {
            return CommonUtils.getMediaDuration(
                VshowApplication.getInstance().applicationContext,
                cachedPath
            ).toInt()
        }

        return 0
    }


    /**
     * 下载音乐
     */
    fun downloadMusic(
        musicUrl: String, musicId: String,
        downloadProgress: MutableLiveData<Float>?,
        downloadResult: MutableLiveData<Pair<Int, String?>>?
    ) {

        // Downloads without playing; an already present file completes at once on the calling
        // thread, posting 1f progress and then the result.
        loadOrDownload(musicId, musicUrl, object : DownloadListener {
            override fun onProgress(downloadSize: Long, currentPage: Long, totalPage: Long) {
                downloadProgress?.let {
                    // Progress is currentPage / 100, so page 45 posts 0.45f.
                    postValue((currentPage / 100.0F), downloadProgress)
                }
            }

            override fun onComplete(musicFile: File?) {
                downloadProgress?.let {
                    postValue(1f, downloadProgress)
                }
                (downloadResult)?.let {
                    // Code 0 if the file exists, -1 if not; the path is sent either way.
                    postValue(
                        Pair(
                            if (null != musicFile && musicFile.exists()) {
                                0
                            } else {
                                -1
                            }
                            , musicFile?.absolutePath
                        )
                        , downloadResult
                    )
                }
            }

            override fun onErrorCode(errorCode: Int) {
                (downloadResult)?.let {
                    postValue(Pair(errorCode, null), downloadResult)
                }
            }
        })
    }

    /**
     * 正在播放时停止，否则播放本地缓存，没有缓存则先下载
     */
    fun prepareMusic(
        musicUrl: String,
        musicId: String,
        downloadProgress: MutableLiveData<Float>?,
        downloadResult: MutableLiveData<Pair<Int, String?>>?,
        musicState: MutableLiveData<Int>?
    ) {
        // Acts as a toggle: while music plays, this call only stops it.
        if (isPlayerAvailable()) {
            stopMusic(musicState)
            return
        }

        // An existing mapped file plays directly; a stale entry falls through to loadOrDownload.
        val filePath = synchronized(cachedPaths) { cachedPaths[musicUrl] }
        if (null != filePath && filePath.isNotEmpty()
            && File(filePath).exists()
        ) {
            playLocal(filePath, musicState)
        } else {
            // Unlike downloadMusic, completion here posts no 1f progress before the result.
            loadOrDownload(musicId, musicUrl, object : DownloadListener {
                override fun onProgress(downloadSize: Long, currentPage: Long, totalPage: Long) {
                    downloadProgress?.let {
                        postValue((currentPage / 100.0F), downloadProgress)
                    }
                }

                override fun onComplete(musicFile: File?) {
                    (downloadResult)?.let {
                        postValue(
                            Pair(
                                if (null != musicFile && musicFile.exists()) {
                                    0
                                } else {
                                    -1
                                }
                                , musicFile?.absolutePath
                            )
                            , downloadResult
                        )
                    }

                    // Plays only a file that exists.
                    musicFile?.takeIf { it.exists() }?.apply {
                        playLocal(this.absolutePath, musicState)
                    }
                }

                override fun onErrorCode(errorCode: Int) {
                    (downloadResult)?.let {
                        postValue(Pair(errorCode, null), downloadResult)
                    }
                }
            })
        }

    }

    fun stopMusic(musicState: MutableLiveData<Int>?) {
        // Stops a playing or paused player, posting 2 first; when idle nothing happens.
        if (isPlayerAvailable() || BackgroundMusicPlayer.getInstance().isPaused) {
            postState(musicState,2)
            BackgroundMusicPlayer.getInstance().release()
        }
    }

    fun resume(musicState: MutableLiveData<Int>?) {
        // Only a paused player resumes.
        if (BackgroundMusicPlayer.getInstance().isPaused) {
            postState(musicState,0)
            BackgroundMusicPlayer.getInstance().resume()
        }
    }

    fun pause(musicState: MutableLiveData<Int>?) {
        // Only a playing player pauses.
        if (isPlayerAvailable()) {
            postState(musicState,1)
            BackgroundMusicPlayer.getInstance().pause()
        }
    }

}
