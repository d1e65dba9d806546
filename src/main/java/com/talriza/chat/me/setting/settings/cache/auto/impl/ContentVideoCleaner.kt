/*
 * Runs video-cache cleanup for the content feed on one lazily started HandlerThread. Each public
 * schedule method turns a request into a Message, and CleanHandler passes it to dispatch, which
 * picks the cleanup routine by message code. videoInfoMap holds a snapshot of each page's videos.
 * Cleanup consults page 0 and the other pages to decide which cached files may go, and never
 * deletes files of videos in the local unseen store during the cache sweeps. URL lists saved under
 * push keys in the manager's preferences let a video's files be found after its URLs are gone, and
 * each sweep prunes keys whose files no longer exist.
 */
package com.talriza.chat.me.setting.settings.cache.auto.impl

import logging.Logger2
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import app.preload.VideoCacheFiles
import com.galviza.lannetro.media.utils.SDCardUtil
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.data.PublishManager
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.ui.activity.LocalVideoManager
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.VideoFileUtils
import json.JsonUtils
import com.talriza.chat.me.setting.settings.cache.auto.AutoCleanContent
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 内容视频缓存的自动清理，所有清理工作在单独的线程中处理。
 */
internal class ContentVideoCleaner : AutoCleanContent {
    /**
     * Every schedule method except flushVideoInfo removes pending messages of its own code before
     * sending, so repeated requests collapse into one. MSG_CLEAN_LIST messages are never removed
     * first, so several page flushes queue side by side.
     */
    companion object {
        private const val TAG = "VsAuto-ContentVideoImpl"

        /**
         * 批量检查视频，是否有看过的，删除已经看过的
         */
        private const val MSG_WATCHED_LIST = 0x01

        /**
         * 检查缓存
         */
        private const val MSG_CHECK_CACHE = 0x02

        /**
         * 退出app清理缓存
         */
        private const val MSG_CLEAN_WHEN_EXIT = 0x03

        /**
         * 删除合拍视频
         */
        private const val MSG_CLEAN_DUET = 0x04

        /**
         * 清理缓存文件
         */
        private const val MSG_DEL_FILE = 0x05

        /**
         * 清理视频
         */
        private const val MSG_CLEAR_VIDEO = 0x06

        /**
         * 更新视频信息
         */
        private const val MSG_UPDATE_VIDEO = 0x07

        /**
         * 延迟清理某一页的视频列表
         */
        private const val MSG_CLEAN_LIST = 0x08

        /**
         * Prefix of preference keys whose values are a JSON array of URL strings for one vid,
         * written by saveUrlsToSp and read back by getFilesByKey.
         */
        private const val KEY_PUSH = "_key_push_"
    }

    /**
     * Maps a page position to a snapshot of that page's videos. Position 0 is treated as the
     * current first page by isInCurrentList, isInFirstPlayList and cleanWatchedByPosition. It is
     * written from caller threads and read on the handler thread, hence the concurrent types.
     */
    private val videoInfoMap = ConcurrentHashMap<Int, CopyOnWriteArrayList<AfVideoInfo>>()

    /**
     * Created once under the lock in getHandler. cancelMessages reads it directly, so it cancels
     * nothing before the first schedule call.
     */
    @Volatile
    private var handler: Handler? = null

    /**
     * Built lazily by getStore, which is only reached from cleanup routines running on the handler
     * thread.
     */
    @Volatile
    private var store: LocalVideoManager? = null

    /**
     * Zero means no page is locked. A non-zero value makes scheduleDuetClean drop forced or
     * data-less requests from other positions.
     */
    @Volatile
    private var lockedPosition: Int = 0

    /**
     * Catching every exception in handleMessage keeps the looper thread processing later messages
     * after one cleanup throws.
     */
    private class CleanHandler(looper: Looper, private val cleaner: ContentVideoCleaner) :
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            try {
                cleaner.dispatch(msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun dispatch(msg: Message) {
        when (msg.what) {
            MSG_WATCHED_LIST -> {
                cleanWatchedByPosition(msg.arg1)
            }
            MSG_CHECK_CACHE -> {
                cleanCache()
            }
            MSG_CLEAN_WHEN_EXIT -> {
                cleanVideoWhenExit()
            }
            MSG_CLEAN_DUET -> {
                // A null payload means there are no locked URLs, so every eligible duet file may
                // be removed. A payload of any other type is ignored.
                when (val data = msg.obj) {
                    is List<*> -> {
                        cleanDuetVideo(data)
                    }
                    null -> {
                        cleanDuetVideo(null)
                    }
                    else -> {
                        // 啥都不是，跳过。
                    }
                }
            }
            MSG_DEL_FILE -> {
                cleanAllVideoFiles()
            }
            MSG_CLEAR_VIDEO -> {
                clearVideo(msg.obj)
            }
            MSG_UPDATE_VIDEO -> {
                updateVideoInfo(msg.obj)
            }
            else -> {
                // Reached by MSG_CLEAN_LIST messages from sendDelayedClean, which carry the page
                // position in arg1; only a List payload is acted on, and only its AfVideoInfo
                // items are kept.
                when (val data = msg.obj) {
                    is List<*> -> {
                        cleanVideosFromList(data)
                    }
                }
            }
        }
    }

    override fun scheduleWatchedClean(position: Int?, isRefresh: Boolean) {
        // Pending watched-clean requests are replaced by the newest one. A refresh is encoded as
        // arg1 = -1, which cleanWatchedByPosition maps to clearPopularWatchedVideo. A null
        // position becomes 0, which it ignores.
        val hd = getHandler() ?: return
        hd.removeMessages(MSG_WATCHED_LIST)
        if (isRefresh) {
            hd.sendMessage(Message.obtain(hd, MSG_WATCHED_LIST, -1, 0))
        } else {
            hd.sendMessage(Message.obtain(hd, MSG_WATCHED_LIST, position ?: 0, 0))
        }
    }

    override fun scheduleCleanCache() {
        val hd = getHandler() ?: return
        hd.removeMessages(MSG_CHECK_CACHE)
        hd.sendMessage(Message.obtain(hd, MSG_CHECK_CACHE))
    }

    /**
     * locked位置不为0时，强制清理或没有数据的请求，只有在parameterPos与locked位置相同时才处理。
     */
    override fun scheduleDuetClean(parameterPos: Int, data: List<String>?, isForce: Boolean) {
        val hd = getHandler() ?: return
        hd.removeMessages(MSG_CLEAN_DUET)
        // The pending duet clean has already been cancelled here, so a dropped request still
        // discards the earlier one. For example, with lockedPosition 3 a forced call for position
        // 5 returns, while the same call for position 3 is queued.
        if (lockedPosition != 0 && (isForce || data == null) && parameterPos != lockedPosition) {
            return
        }
        val msg = Message.obtain(hd, MSG_CLEAN_DUET, data)
        val delay =
            VsAutoCleanManager.getInstance().getFileRules().getDuetDelayTime().toLong() * 1000
        // Only forced requests wait. A getDuetDelayTime of 10 gives 10000 ms, and unforced
        // requests run at once.
        hd.sendMessageDelayed(msg, if (isForce) delay else 0)
    }

    override fun scheduleClearVideo(video: AfVideoInfo?) {
        if (video == null) return
        val hd = getHandler() ?: return
        hd.removeMessages(MSG_CLEAR_VIDEO)
        hd.sendMessage(Message.obtain(hd, MSG_CLEAR_VIDEO, video))
    }

    override fun scheduleExitClean(isMain: Boolean) {
        val hd = getHandler() ?: return
        // The cancel happens for any caller, but only a main-process call schedules a new exit
        // clean.
        hd.removeMessages(MSG_CLEAN_WHEN_EXIT)
        if (isMain) {
            val delay =
                VsAutoCleanManager.getInstance().getFileRules().getExitAppDelayTime().toLong() *
                        1000
            hd.sendMessageDelayed(Message.obtain(hd, MSG_CLEAN_WHEN_EXIT), delay)
        }
    }

    /**
     * Changing the lock cancels any queued duet clean, so a request accepted under the old lock
     * cannot run under the new one. This may also start the handler thread.
     */
    override fun setLockedPosition(newPosition: Int) {
        lockedPosition = newPosition
        val hd = getHandler() ?: return
        hd.removeMessages(MSG_CLEAN_DUET)
    }

    override fun scheduleUpdateVideo(videoInfo: AfVideoInfo?) {
        if (videoInfo == null) return
        val hd = getHandler() ?: return
        hd.removeMessages(MSG_UPDATE_VIDEO)
        hd.sendMessage(Message.obtain(hd, MSG_UPDATE_VIDEO, videoInfo))
    }

    /**
     * Stores a fresh list holding the same AfVideoInfo references as the caller's list. Later
     * edits to the caller's list do not reach the map, but updateMatchingInfos mutates the shared
     * objects. A null list stores an empty page.
     */
    override fun putVideoInfos(pos: Int, videos: List<AfVideoInfo>?) {
        val copied = CopyOnWriteArrayList<AfVideoInfo>()
        videos?.forEach { copied.add(it) }
        videoInfoMap[pos] = CopyOnWriteArrayList(copied)
    }

    /**
     * The page is removed from the map before its cleanup is queued. Its videos are then protected
     * only if another page still lists them, or if the position is put back, when
     * excludeInUseVideos runs after the delay.
     */
    override fun flushVideoInfo(position: Int) {
        if (videoInfoMap.containsKey(position)) {
            val value = videoInfoMap.remove(position)
            sendDelayedClean(position, value)
        }
    }

    /**
     * Works only on a handler that already exists and never starts the thread.
     */
    override fun cancelMessages(msgType: Int) {
        handler?.removeMessages(msgType)
    }

    /**
     * Synchronized so concurrent first calls start at most one HandlerThread.
     * HandlerThread.getLooper blocks until the looper is ready. A null looper leaves handler null,
     * and the caller skips its request.
     */
    @Synchronized
    private fun getHandler(): Handler? {
        if (handler == null) {
            val thread = HandlerThread("auto_clean_content_impl")
            thread.start()
            val looper = thread.looper
            if (looper != null) {
                handler = CleanHandler(looper, this)
            }
        }
        return handler
    }

    /**
     * Applies one video's fresh URLs to every page entry with the same vid.
     */
    private fun updateVideoInfo(obj: Any?) {
        if (obj !is AfVideoInfo) return
        videoInfoMap.forEach {
            updateMatchingInfos(obj, it.value)
        }
    }

    /**
     * Only entries that had no URL before the update get their URLs persisted. An entry that
     * already had one is overwritten in memory only.
     */
    private fun updateMatchingInfos(cached: AfVideoInfo, videoList: List<AfVideoInfo>?) {
        videoList?.forEach { videoInfo ->
            if (videoInfo.vid == cached.vid) {
                val isUrlEmpty = videoInfo.url.isNullOrEmpty()
                videoInfo.url = cached.url
                videoInfo.videoUrlList = cached.videoUrlList
                if (isUrlEmpty) {
                    saveUrlsToSp(cached)
                }
            }
        }
    }

    /**
     * 保存视频的URL列表到SP，key由video id生成。
     */
    private fun saveUrlsToSp(video: AfVideoInfo) {
        // Builds a list with the main URL first, then each distinct URL from videoUrlList. For
        // main U1 and list [U1, U2, U2], the saved JSON holds [U1, U2].
        val vid = video.vid ?: return
        val urlList = mutableListOf<String>()
        video.url?.let { urlList.add(it) }
        video.videoUrlList?.forEach {
            val url = it.url
            if (url != null && !urlList.contains(url)) {
                urlList.add(url)
            }
        }
        VsAutoCleanManager.getInstance().getPreferences()?.edit()
            ?.putString(buildPushKey(vid), JsonUtils.toJson(urlList))?.apply()
    }

    private fun sendDelayedClean(position: Int, list: List<AfVideoInfo>?) {
        // Null or empty lists queue nothing.
        if (list.isNullOrEmpty()) return
        val delay = VsAutoCleanManager.getInstance().getFileRules().getPlayerDelayTime()
        val hd = getHandler() ?: return
        // The position is carried in arg1 of a MSG_CLEAN_LIST message, which matches none of the
        // other MSG_ cases in dispatch and is handled by its else branch, which cleans the list
        // after the delay from getPlayerDelayTime (for example 30 seconds gives 30000 ms).
        hd.sendMessageDelayed(Message.obtain(hd, MSG_CLEAN_LIST, position, 0, list), delay * 1000L)
    }

    /**
     * 按文件个数清理视频缓存文件，避免缓存文件过多。
     * 排除第1页中的视频，保留配置的文件个数（默认5个），删除多出的文件。
     */
    private fun checkPlayerVideoCount() {
        // Works on the page returned by getFirstKey, skipping videos that also appear on page 0.
        // Files are deduplicated by absolute path.
        val position = getFirstKey() ?: return
        val newFileSet = mutableListOf<String>()
        val newFileList = mutableListOf<File>()
        videoInfoMap[position]?.forEach { video ->
            if (!isInCurrentList(video)) {
                val fileList = getVideoFiles(video)
                for (tempFile in fileList) {
                    if (!newFileSet.contains(tempFile.absolutePath)) {
                        newFileSet.add(tempFile.absolutePath)
                        newFileList.add(tempFile)
                    }
                }
            }
        }
        val manager = VsAutoCleanManager.getInstance()
        val min = manager.getFileRules().playerCount ?: 5
        // Number of files over the limit. For example, 8 collected files and a playerCount of 5
        // give 3, so the first 3 files in sortFiles order are deleted. With 5 or fewer files
        // nothing is removed.
        val s = newFileList.size - min;
        if (s <= 0) {
            return
        }
        val sortFiles = manager.sortFiles(newFileList)
        for (index in 0 until s) {
            val tempFile = sortFiles[index]
            val deleteResult = VideoFileUtils.deleteFileOrDir(tempFile)
            Logger2.logger.log(
                TAG,
                ", method:checkPlayerVideoCountAsync, file:" + tempFile.absolutePath + " deleteResult:" + deleteResult
            )
        }
    }

    /**
     * 根据缓存占用的空间来删除
     */
    private fun cleanCacheBySize() {
        // Subdirectories in the cache dir are deleted outright and not counted. Only the lengths
        // of plain files add up to used.
        var used = 0L
        val cacheArray = getCacheDirFiles() ?: return
        cacheArray.forEach { file ->
            if (file.isDirectory) {
                // 如果是文件夹，应该需要删除。
                VideoFileUtils.deleteRecursively(file)
            } else {
                used += file.length()
            }
        }
        val manager = VsAutoCleanManager.getInstance()
        // For example, a max size of 100 MB with 130 MB used gives -30 MB. Eligible files are then
        // deleted in sortFileArray order, adding each length, until the running total reaches 0.
        val remainSize = manager.getFileRules().getMaxSize() - used
        if (remainSize >= 0) {
            return
        }
        var toRemoveSize = remainSize
        manager.sortFileArray(cacheArray).forEach { file ->
            if (isNotInStore(file) && !isInFirstPlayList(file)) {
                toRemoveSize += file.length()
                VideoFileUtils.deleteFileOrDir(file)
            }
            if (toRemoveSize >= 0) {
                return
            }
        }
    }

    /**
     * Removes push keys whose URLs no longer map to any existing cache file. Keys whose JSON is
     * empty or unparsable yield null from getFilesByKey and are kept.
     */
    private fun checkRemoveSpKey() {
        val deleteKeys = mutableListOf<String>()
        VsAutoCleanManager.getInstance().getPreferences()?.all?.forEach {
            if (isPushKey(it.key)) {
                val list = getFilesByKey(it.key)
                if (list != null) {
                    // 文件都不存在时，可以删除这个key的引用关联。
                    if (allFilesMissing(list)) {
                        deleteKeys.add(it.key)
                    }
                }
            }
        }
        // All removals go through one editor and a single apply.
        val edit = VsAutoCleanManager.getInstance().getPreferences()?.edit() ?: return
        for (key in deleteKeys) {
            edit.remove(key)
        }
        // 批量提交。
        edit.apply()
        Logger2.logger.log(TAG, "checkRemoveSpKey.")
    }

    /**
     * Returns true for an empty list. Because getFilesByKey keeps only existing files, a key
     * usually qualifies when none of its URLs resolved to a file.
     */
    private fun allFilesMissing(list: List<File>): Boolean {
        var result = true
        for (file in list) {
            // 有一个文件存在，就不能删除这个key的引用关联。
            result = result && !file.exists()
        }
        return result
    }

    /**
     * Returns the existing regular files for the key's stored URLs, or null when preferences are
     * missing, the value is blank or it parses to no URLs.
     */
    private fun getFilesByKey(key: String): List<File>? {
        val preferences =
            VsAutoCleanManager.getInstance().getPreferences() ?: return null
        val cacheJson = preferences.getString(key, "") ?: return null
        val urls = JsonUtils.parseList(cacheJson, String::class.java)
        if (urls.isNullOrEmpty()) return null
        val files = arrayListOf<File>()
        for (url in urls) {
            if (url == null) continue
            val file = VideoCacheFiles.getCacheFileForUrl(url)
            if (file.isFile) {
                files.add(file)
            }
        }
        return files
    }

    /**
     * True only when the key found by getFirstKey is 0. An empty map gives false.
     */
    private fun isFirstPosition(): Boolean {
        val firstPos = getFirstKey() ?: return false
        return firstPos == 0
    }

    /**
     * Inserts each key at index 0, so the result is the key the map's iteration visits last, not
     * necessarily the smallest. ConcurrentHashMap iteration order is not sorted.
     */
    private fun getFirstKey(): Int? {
        val firstKey = ArrayList<Int>()
        videoInfoMap.forEach {
            firstKey.add(0, it.key)
        }
        if (firstKey.isEmpty()) {
            return null
        }
        return firstKey[0]
    }

    /**
     * Chooses the size-based sweep or the count-based trim depending on which page getFirstKey
     * reports.
     */
    private fun cleanCache() {
        if (isFirstPosition()) {
            // 第一页时，通过文件大小来清理。
            cleanCacheBySize()
        } else {
            // 第1页之外的数据，通过文件个数来清理。
            checkPlayerVideoCount()
        }
    }

    /**
     * Matches by vid against page 0 only. A missing page 0 means no match.
     */
    private fun isInCurrentList(video: AfVideoInfo): Boolean {
        val videos = videoInfoMap[0]
        videos?.forEach {
            if (video.vid == it.vid) {
                return true
            }
        }
        return false
    }

    /**
     * Only one page-0 video is checked. Scanning from the end, the first video not in the unseen
     * store decides the result by whether the file is one of its cache files. If every page-0
     * video is in the store, the result is false.
     */
    private fun isInFirstPlayList(file: File?): Boolean {
        file ?: return false
        // 从第1页的最后一个视频往前找，取第一个不在本地未看列表中的视频，判断文件是否属于它。
        videoInfoMap[0]?.reversed()?.forEach {
            if (!isInStore(it)) {
                return isFileOfVideo(file, it)
            }
        }
        return false
    }

    /**
     * Reloads the unseen list on each call. A null list counts as not stored.
     */
    private fun isInStore(video: AfVideoInfo?): Boolean {
        video ?: return false
        val cachedVideos = getStore().loadUnSeeVideos() ?: return false
        for (tempVideo in cachedVideos) {
            if (video.vid == tempVideo.vid) {
                return true
            }
        }
        return false
    }

    /**
     * 获取视频的缓存文件列表
     */
    private fun getVideoFiles(video: AfVideoInfo): List<File> {
        // Collects the main URL's cache file, then those of videoUrlList entries whose URL differs
        // from the main one, keeping only existing regular files. The saved push-key URLs are used
        // only when none of these are found.
        val tempList = arrayListOf<File>()
        val tempFile = VideoCacheFiles.getCacheFileForUrl(video.url)
        if (tempFile.exists() && tempFile.isFile) {
            tempList.add(tempFile)
        }
        video.videoUrlList?.forEach {
            if (video.url != it.url) {
                val cacheF = VideoCacheFiles.getCacheFileForUrl(it.url)
                if (cacheF.exists() && cacheF.isFile) {
                    tempList.add(cacheF)
                }
            }
        }
        // 如果没有找到视频文件，从SP中记录的URL查找
        if (tempList.isEmpty()) {
            val vid = video.vid
            getFilesByVid(vid)?.let { list ->
                tempList.addAll(list)
            }
        }
        return tempList
    }

    /**
     * 过滤掉仍在播放列表中的视频
     */
    private fun excludeInUseVideos(srcList: List<AfVideoInfo>): List<AfVideoInfo> {
        // Works on a copy. A video is dropped when any page still in videoInfoMap has an entry
        // with the same vid. The check runs when the message is handled, not when it is queued.
        val newList = ArrayList(srcList)
        val removeList = arrayListOf<AfVideoInfo>()

        for ((key, value) in videoInfoMap) {
            value?.forEach {
                newList.forEach { curVideo ->
                    if (it.vid == curVideo.vid) {
                        removeList.add(curVideo)
                    }
                }
                if (removeList.isNotEmpty()) {
                    newList.removeAll(removeList)
                }
            }
        }
        return newList
    }

    /**
     * Run for pull-to-refresh. It deletes every top-level cache entry not owned by an unseen store
     * video and not the protected page-0 file, then prunes stale push keys.
     */
    private fun clearPopularWatchedVideo() {
        val cacheArray = getCacheDirFiles() ?: return
        for (file in cacheArray) {
            if (isNotInStore(file) && !isInFirstPlayList(file)) {
                val deleteResult = VideoFileUtils.deleteFileOrDir(file)
                Logger2.logger.log(
                    TAG,
                    "clearPopularWatchedVideo, delete file:" + file.absolutePath + ", deleteResult:" + deleteResult
                )
            }
        }
        checkRemoveSpKey()
    }

    /**
     * Deletes each video's files and its push key. One exception stops the remaining videos but
     * does not reach CleanHandler.
     */
    private fun cleanWatchedVideos(srcList: List<AfVideoInfo>) {
        try {
            srcList.forEach {
                val videoFiles = getVideoFiles(it)
                videoFiles.forEach { file ->
                    val deleteResult = deleteFileAndDb(it, file)
                    Logger2.logger.log(
                        TAG,
                        "cleanWatchedVideo, delete file:" + file.absolutePath + ", deleteResult:" + deleteResult
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 删除不在播放列表中的视频的缓存文件。
     *
     * @param srcList 需要清理的视频
     */
    private fun cleanVideo(srcList: List<AfVideoInfo>) {
        // Only videos that no page still references lose their files.
        val needDelFile = excludeInUseVideos(srcList)
        Logger2.logger.log(TAG, "cleanVideo, needDelFile:" + needDelFile.size)
        if (needDelFile.isNotEmpty()) {
            needDelFile.forEach {
                val videoFiles = getVideoFiles(it)
                videoFiles.forEach { file ->
                    val deleteResult = deleteFileAndDb(it, file)
                    Logger2.logger.log(
                        TAG,
                        "cleanVideo, delete file:" + file.absolutePath + ", deleteResult:" + deleteResult
                    )
                }
            }
        }
    }

    /**
     * Protected paths come only from the String items of the payload.
     */
    private fun cleanDuetVideo(urlData: List<*>?) {
        // 清理合拍视频，同步删除sp中key和path的关联，并清理合拍目录中用户导入的视频。
        val lockedUrlList = mutableListOf<String>()

        urlData?.let {
            it.forEach { data ->
                if (data is String) {
                    lockedUrlList.add(data)
                }
            }
        }

        val prefsName = "SP_DUET_VIDEO"
        val spDuetVideo = AppPreferences.getInstance()
            .getPreferences(prefsName)
        // 合拍来源样式1
        val sp1Keys = mutableListOf<String>()
        // 合拍来源样式2
        val sp2Keys = mutableListOf<File>()
        spDuetVideo?.all?.forEach {
            val key = it.key
            val value = it.value
            // Keys with the url_ prefix contribute their value as a URL to be resolved later
            // through getDuetVideoPath. Keys starting with http (any case) whose value is an
            // absolute path to an existing file not in the locked list contribute that file
            // directly.
            if (key != null && value is String && key.startsWith("url_")) { // starts with url
                sp1Keys.add(value)
            } else if (key != null && value is String && key.startsWith("http", true) &&
                value.startsWith("/") && !lockedUrlList.contains(value)
            ) {
                val tempFile = File(value)
                if (tempFile.exists() && tempFile.isFile && !lockedUrlList.contains(tempFile.absolutePath)) {
                    sp2Keys.add(tempFile)
                }
            }
        }

        // Paths resolved here are added without an existence check. The delete result then shows
        // whether anything was removed.
        for (url in sp1Keys) {
            AppPreferences.getInstance().getDuetVideoPath(url)?.let { path ->
                if (path.isNotEmpty() && !lockedUrlList.contains(path)) {
                    sp2Keys.add(File(path))
                }
            }
        }
        // 如果有满足条件的文件才继续执行删除逻辑
        var needClean = false
        if (sp2Keys.isNotEmpty()) {
            val size = sp2Keys.size
            if (size > 0) {
                needClean = true
            }
        }
        if (needClean) {
            val autoClean = VsAutoCleanManager.getInstance()
            // The sublist spans the whole sorted list, so every collected file is deleted, in
            // sortFiles order. Only paths that were deleted successfully are recorded, once each.
            val tempList =
                autoClean.sortFiles(sp2Keys).subList(0, sp2Keys.size)
            val fileList = ArrayList<String>()
            tempList.forEach {
                val deleteResult = VideoFileUtils.deleteFileOrDir(it)
                Logger2.logger.log(
                    TAG,
                    ", method:cleanDuetVideoAsync, file:" + it.absolutePath + " deleteResult:" + deleteResult
                )
                if (deleteResult) {
                    if (!fileList.contains(it.absolutePath)) {
                        fileList.add(it.absolutePath)
                    }
                }
            }
            // 找到引用该文件的key
            val urlList = mutableListOf<String>()
            // First pass: keys whose value is a deleted path. Second pass: keys whose value is one
            // of those keys. For example, K1 holding /d/a.mp4 and K2 holding the string K1 are
            // both removed once a.mp4 is deleted. The chain is followed only one level deep.
            spDuetVideo?.all?.forEach {
                if (it.value is String) {
                    val value = it.value as String
                    if (value.startsWith("/")) {
                        if (fileList.contains(value)) {
                            urlList.add(it.key)
                        }
                    }
                }
            }
            // 找到引用该key的其他key
            spDuetVideo?.all?.forEach {
                if (it.value is String) {
                    val value = it.value as String
                    if (urlList.contains(value)) {
                        urlList.add(it.key)
                    }
                }
            }
            // 删掉sp中引用的key
            urlList.forEach {
                // Each key is removed with its own editor and apply call.
                spDuetVideo?.edit()
                    ?.remove(it)
                    ?.apply()
            }
            //  清理合拍过程中，用户导入的本地视频。
            cleanDuetInputVideo(lockedUrlList)
        }
    }

    /**
     * 按播放位置清理第1页中已经看过的视频；位置为-1时表示下拉刷新。
     */
    private fun cleanWatchedByPosition(position: Int?) {
        // 0 or null means no position and is ignored.
        if (position == null || position == 0) {
            return
        }
        if (position == -1) {
            // 下拉刷新，清理缓存
            clearPopularWatchedVideo()
        } else {
            val videos = videoInfoMap[0] ?: return
            val size = videos.size
            val offset = VsAutoCleanManager.getInstance().getFileRules().popularCount ?: 0
            // The popularCount videos before the current position are kept. For example, position
            // 8, popularCount 3 and 10 videos give toPos 5, so videos 0 to 4 are cleaned. A toPos
            // outside 1 to size-1 cleans nothing.
            val toPos = position - offset
            if (toPos in 1..(size - 1)) {
                val watchedList = videos.subList(0, toPos)
                cleanWatchedVideos(watchedList)
            }
        }
    }

    /**
     * Items that are not AfVideoInfo are dropped before cleanVideo filters out in-use videos.
     */
    private fun cleanVideosFromList(msg: List<*>) {
        val ls = mutableListOf<AfVideoInfo>()
        msg.forEach {
            if (it is AfVideoInfo) {
                ls.add(it)
            }
        }
        cleanVideo(ls)
    }

    /**
     * 根据视频，删除其sp和候选的视频文件
     */
    private fun deleteFileAndDb(video: AfVideoInfo, file: File): Boolean {
        // 1、删除文件
        val deleteResult = VideoFileUtils.deleteFileOrDir(file)
        // 2、删除成功后，sp去掉key关联视频
        if (deleteResult) {
            // The key is removed after the first successful delete, even if the video has more
            // files. A failed delete keeps the key for later lookups.
            removeSpKey(video.vid)
        }
        return deleteResult
    }

    /**
     * Same selection as clearPopularWatchedVideo, run after the exit delay. Stale push keys are
     * pruned even when the cache dir is missing or empty.
     */
    private fun cleanVideoWhenExit() {
        val cacheArray = getCacheDirFiles()
        if (cacheArray != null) {
            for (file in cacheArray) {
                if (isNotInStore(file) && !isInFirstPlayList(file)) {
                    val deleteResult = VideoFileUtils.deleteFileOrDir(file)
                    Logger2.logger.log(
                        TAG,
                        "cleanVideoWhenExitAsync, delete file:" + file.absolutePath + ", deleteResult:" + deleteResult
                    )
                }
            }
        }
        checkRemoveSpKey()
    }

    /**
     * 删除整个视频缓存目录。
     */
    private fun cleanAllVideoFiles() {
        // Reached through MSG_DEL_FILE. It removes the whole cache directory in one call.
        val dir = VideoCacheFiles.getCacheDir2() ?: return
        val deleteResult = VideoFileUtils.deleteFileOrDir(File(dir))
        Logger2.logger.log(
            TAG,
            "cleanAllVideoFilesAsync, dir file:" + dir + ", deleteResult:" + deleteResult
        )
    }

    /**
     * 获取缓存的目录文件列表。
     */
    private fun getCacheDirFiles(): Array<File>? {
        // Returns null when the directory is missing, is a plain file or has no entries, so
        // callers never get an empty array.
        val dir = VideoCacheFiles.getCacheDir2()
        val cacheDir = File(dir)
        if (!cacheDir.exists() || cacheDir.isFile) {
            // 目录不存在，直接返回
            return null
        }
        val cacheArray = cacheDir.listFiles()
        if (cacheArray.isNullOrEmpty()) return null
        return cacheArray
    }

    /**
     * Returns false as soon as the file belongs to any unseen store video, and true when the store
     * returns null. A null file also gives false.
     */
    private fun isNotInStore(file: File?): Boolean {
        file ?: return false
        val videos = getStore().loadUnSeeVideos()
        videos?.forEach {
            if (isFileOfVideo(file, it)) {
                return false
            }
        }
        return true
    }

    /**
     * Compares File objects for the main URL first, then for each alternate URL that differs from
     * the main one.
     */
    private fun isFileOfVideo(file: File, videoInfo: AfVideoInfo?): Boolean {
        videoInfo ?: return false
        val tempFile0 = VideoCacheFiles.getCacheFileForUrl(videoInfo.url)
        if (tempFile0 == file) {
            return true
        }
        videoInfo.videoUrlList?.forEach { vuModel ->
            if (videoInfo.url != vuModel.url) {
                val tempFile =
                    VideoCacheFiles.getCacheFileForUrl(vuModel.url)
                if (tempFile == file) {
                    return true
                }
            }
        }
        return false
    }

    /***
     * 合拍视频的时候，会导入用户本地视频。或者使用了合拍模板等。
     */
    private fun cleanDuetInputVideo(lockedUrlList: MutableList<String>) {
        // The .mp4 path is built only to find its parent directory. Every .mp4 or .aac file there
        // is deleted unless it is locked or isFileUsed reports it among the pending publish
        // videos.
        val context = BaseApp.getInstance().applicationContext ?: return
        val inputVideo = SDCardUtil.getDuetVideoPath(context) + ".mp4"
        val file = File(inputVideo)
        val parentFile = file.parentFile ?: return
        val languageUploadVideos = PublishManager.getInstance().getPendingVideos()
        parentFile.listFiles()?.forEach {
            // 文件结尾是Duet视频文件，或者音频文件
            if (it.name.endsWith(".mp4") || it.name.endsWith(".aac")) {
                val absolutePath = it.absolutePath
                if (!isInList(absolutePath, lockedUrlList) &&
                    !VsAutoCleanManager.getInstance().isFileUsed(it, languageUploadVideos)
                ) {
                    val deleteResult = VideoFileUtils.deleteFileOrDir(it)
                    Logger2.logger.log(
                        TAG,
                        "cleanDuetInputVideoAsync, delete file:" + it.absolutePath + ", deleteResult:" + deleteResult
                    )
                }
            }
        }
    }

    private fun isInList(item: String, list: MutableList<String>?): Boolean {
        if (list != null) {
            return list.contains(item)
        }
        return false
    }

    /**
     * Not synchronized, but its callers all run on the single handler thread.
     */
    private fun getStore(): LocalVideoManager {
        if (store == null) {
            store = LocalVideoManager(BaseApp.getInstance())
        }
        return store!!
    }

    private fun isPushKey(key: String): Boolean {
        return key.startsWith(KEY_PUSH)
    }

    /**
     * For vid "v1" this yields KEY_PUSH followed by v1.
     */
    private fun buildPushKey(vid: String): String {
        return KEY_PUSH + vid
    }

    private fun getFilesByVid(vid: String): List<File>? {
        val key = buildPushKey(vid)
        return getFilesByKey(key)
    }

    /**
     * A null id does nothing.
     */
    private fun removeSpKey(videoId: String?) {
        videoId?.let {
            VsAutoCleanManager.getInstance().getPreferences()?.edit()
                ?.remove(buildPushKey(it))
                ?.apply()
            Logger2.logger.log(TAG, "removeSpKey:$it.")
        }
    }

    /**
     * Deletes only regular files among the video's cache files, removing its push key after a
     * successful delete.
     */
    private fun clearVideo(msg: Any?) {
        if (msg !is AfVideoInfo) return
        getVideoFiles(msg).forEach { file ->
            if (file.isFile) {
                val deleteResult = deleteFileAndDb(msg, file)
                Logger2.logger.log(
                    TAG,
                    "clearVideo, delete file:" + file.absolutePath + ", deleteResult:" + deleteResult
                )
            }
        }
    }
}
