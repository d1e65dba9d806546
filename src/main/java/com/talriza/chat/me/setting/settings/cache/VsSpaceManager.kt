/*
 * Measures, lists and clears the app's on-disk caches and downloaded resources, and keeps upload
 * drafts consistent with files that have disappeared. Sizes come from computeSize, a recursive
 * walk filtered by skip names and a name suffix. The row builders turn directory entries plus
 * database records into SubInfo rows carrying a size and a day-bucket tip, and sortItems then
 * orders them. Results reach the UI through sizeText and showSpaceDialog, both posted from
 * executor threads. The skip lists are shared state filled by initialize, so size and list calls
 * made before it finishes also count folders that would otherwise be excluded.
 */
package com.talriza.chat.me.setting.settings.cache

import logging.Logger
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import app.preload.VideoCacheFiles
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.common.utils.MD5Util
import com.aliyun.jasonparse.JSONSupport
import com.galviza.utils.JSONSupportImpl
import com.androidnetworking.utils.Utils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.JsonParser
import com.tn.module.video.api.IPopularProvider
import com.rentevo.mvlibrary.utils.MediaFileUtils
import com.galviza.LannetroEditorConfig
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.music.bean.MusicDetail
import com.talriza.chat.camera.music.download.DownloadManager
import com.talriza.chat.camera.mvcut.MvFileManager
import com.talriza.chat.camera.recorder.common.util.MusicQuery
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups
import com.talriza.chat.data.FileDownloadManager
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.data.PublishManager
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.expose.camera.bean.Sticker
import com.talriza.chat.me.setting.settings.cache.db.table.CacheTableInfo
import com.talriza.chat.me.setting.settings.cache.ui.main.adapter.SubInfo
import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.LocalVideoManager
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.PresetMvHelper
import mv.creation.MvDetailCache
import app.cache.StickerCache
import java.io.File
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Comparator
import java.util.HashMap
import kotlin.LazyThreadSafetyMode
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.random.Random
import app.util2.FileUtils2
import executor.AppExecutors
import app.storage2.PasterStorage
import download.info.DownloadUrlInfo
import login3.OneTimeEvent
import app.database.DatabaseProvider

/**
 * One shared instance serves the whole process. Apart from the methods that submit work to the
 * default executor, every getter here does its disk and database work synchronously on the
 * caller's thread.
 */
class VsSpaceManager {
    companion object {
        // 获取实例
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VsSpaceManager() }

        /**
         * The lazy uses SYNCHRONIZED mode, so concurrent first calls still construct only one
         * VsSpaceManager.
         */
        @JvmStatic
        fun getInstance(): VsSpaceManager = instanceLazy.value

        /**
         * Four string ids, one for each getTimeIndex bucket from 0 to 3, in that order.
         */
        private val timeIdTip = arrayOf(2131887609, 2131887610, 2131887607, 2131887608)
    }

    /**
     * Holds the formatted total cache size. refreshSizeText posts it from an executor thread, and
     * observers receive the formatSize string.
     */
    private val sizeText = MutableLiveData<String>()
    /**
     * Wrapped in OneTimeEvent so each dialog request can be consumed once. Only
     * showSpaceDialogIfNeeded posts to it.
     */
    private val showSpaceDialog = MutableLiveData<OneTimeEvent<Boolean>>()

    fun getSizeText() = sizeText
    fun getShowSpaceDialog() = showSpaceDialog

    /**
     * Names of files or folders left out of size totals, listings and recursion. A null list means
     * no name is skipped.
     */
    private var mvSkipNames: List<String>? = null
    private var stickerSkipNames: List<String>? = null
    private var makeupSkipNames: List<String>? = null

    /**
     * Created on first use. Both getMvItems and removeMvByFile read MV records from it.
     */
    private val mvUtil: MvDetailCache by lazy { MvDetailCache() }

    /**
     * Two fixed decimals. formatNumber uses this format only when the rounded value has a nonzero
     * fraction.
     */
    private val decimalFormat by lazy { DecimalFormat("#.00") }

    /**
     * Resolved through ARouter the first time getBaseCacheSize or clearCache needs it. It stays
     * null if navigation throws or returns null, and the next call tries again.
     */
    private var popularProvider: IPopularProvider? = null

    private fun context(): VshowApplication {
        return VshowApplication.getInstance()
    }

    /**
     * Builds the suffix appended after a size, as in formatSize(size) + getTimeTip(time). The
     * bucket from getTimeIndex picks the string id, and a leading space separates the two parts.
     */
    private fun getTimeTip(time: Long): String {
        val timeIndex = getTimeIndex(time) % timeIdTip.size
        val timeId = timeIdTip.get(timeIndex)
        return " " + context().getString(timeId)
    }

    /**
     * Returns a new list, newest first with nulls last, per FileTimeComparator. The input list is
     * left unchanged.
     */
    private fun sortFilesByTime(files: List<File>): List<File> {
        return files.sortedWith(FileTimeComparator())
    }

    // 取零点时间戳
    private fun getTodayTime(): Long {
        // Local midnight of the current day in the default time zone. Every bucket in getTimeIndex
        // is measured from this anchor.
        val today = Calendar.getInstance()
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.MILLISECOND, 0)
        return today.timeInMillis
    }

    // 计算显示规则
    private fun getTimeIndex(videoTime: Long): Int {
        // 规则 今天 ，昨天，近一周，较早
        // 今天零点时间戳
        val todayTime = getTodayTime()
        // 一天24小时
        val dayTime = (1 * 24 * 60 * 60 * 1000).toLong()
        // dayTime is 86,400,000 ms. With midnight at T, bucket 0 covers [T, T+86,400,000). A
        // timestamp at or after T+86,400,000 matches none of the ranges below, so it returns 3.
        if (todayTime <= videoTime && videoTime < (todayTime + dayTime)) {
            return 0
        }

        // 昨天零点时间戳
        val yesterdayTime = todayTime - dayTime
        // Bucket 1 covers [T-86,400,000, T).
        if (yesterdayTime <= videoTime && videoTime < todayTime) {
            return 1
        }

        // 近一周的开始和结束时间戳
        val weekSrt = todayTime - (7 * 24 * 60 * 60 * 1000).toLong()
        // The week window is [T-604,800,000, T-86,400,000), from seven days before today's
        // midnight up to yesterday's start. For example, a file modified three days ago returns 2.
        val weekEnd = yesterdayTime
        if (weekSrt <= videoTime && videoTime < weekEnd) {
            return 2
        }
        // Older than seven days, or later than today's end. This includes 0, which
        // File.lastModified reports for a file that does not exist.
        return 3
    }


    // 初始化
    fun initialize() {
        // The preset MV key is computed off the caller's thread, so mvSkipNames stays null until
        // this task runs. Size or list calls made earlier also count the preset MV folder and
        // MVSources.json. The space dialog check runs in the same task, after the skip list is
        // set.
        AppExecutors.getInstance().getDefaultExecutor().submit {
            val preset = PresetMvHelper.getPresetMvDetail()
            val mvKey = MvFileManager.resolveMd5Key(preset)
            mvSkipNames = listOf(mvKey, "MVSources.json")
            showSpaceDialogIfNeeded()
        }

        // 过滤贴纸缓存文件夹
        val stickerSkips = mutableListOf(
            "21d6c6c91799f112a4cd65ce299c840a",
            "5cc6941ad4b9cb456ed5f975095f4606"
        )
        stickerSkips.add("916ab6bf0571fb72494b546fc543167d")
        stickerSkips.add("c9554d4ab581e1424bbe4f817a1cbd66")
        // Assigned on the calling thread, so unlike mvSkipNames this list is ready as soon as
        // initialize returns. It is used by the sticker listing, the sticker size total and
        // getOtherCacheItems.
        stickerSkipNames = stickerSkips
    }

    /**
     * Null in gives null out. Otherwise it returns a new list that keeps only entries whose local
     * file matches the byte count DownloadManager recorded, which drops partial or missing
     * downloads.
     */
    fun filterDownloadedMusic(list: List<MusicQuery.MediaEntity>?): List<MusicQuery.MediaEntity>? {
        if (list == null) return null
        val result = ArrayList<MusicQuery.MediaEntity>()
        for (musicEntity in list) {
            if (isMusicDownloadedWithFileSize(musicEntity)) {
                result.add(musicEntity)
            }
        }
        return result
    }

    private fun isMusicDownloadedWithFileSize(musicEntity: MusicQuery.MediaEntity): Boolean {
        val downloadedLength =
            DownloadManager.getInstance().getDownloadedLength(musicEntity.musicUrl)
        val file = getMusicFile(musicEntity)
        // True only when the file exists and its length equals a positive recorded length. A null
        // or zero record gives false. So does a mismatch, such as 2,000 bytes on disk against
        // 3,000 recorded.
        return if (file.exists() && downloadedLength != null && downloadedLength > 0
            && file.length() == downloadedLength
        ) {
            true
        } else {
            false
        }
    }

    /**
     * A null or empty path counts as not missing, so callers treat an absent path as nothing to
     * repair or download. Only a non-empty path whose file does not exist returns true, and any
     * exception also gives false.
     */
    private fun isMissingPath(resPath: String?): Boolean {
        if (resPath.isNullOrEmpty()) {
            return false
        }
        try {
            val file = File(resPath)
            return isMissingFile(file)
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * An error while checking existence reports the file as present. Callers therefore do not
     * clear a field because a check failed.
     */
    private fun isMissingFile(file: File): Boolean {
        //兼容异常情况
        return try {
            return !file.exists()
        } catch (e: Exception) {
            return false
        }
    }

    // 获取贴纸文件列表
    fun getStickerItems(): List<SubInfo> {
        // Each top-level entry of stickerUnzip is matched to sticker records, first by absolute
        // path and then by its name as a keyword. An entry with no matching record adds no rows.
        val stickerDir = File(PasterStorage.lannetroDir + "stickerUnzip")
        val dao = DatabaseProvider.getInstance().getDatabase().getStickerDao()
        val unzipFiles = stickerDir.listFiles()
        val subInfos = ArrayList<SubInfo>()
        if (unzipFiles != null) {
            for (file in unzipFiles) {
                if (isSkipped(file, stickerSkipNames)) {
                    continue
                }
                var stickerList = dao.queryByPath(file.absolutePath)
                if (stickerList.isNullOrEmpty()) {
                    stickerList = dao.queryByKeyword(file.name)
                }
                val subInfo = buildStickerItems(file, stickerList)
                if (subInfo != null) {
                    subInfos.addAll(subInfo)
                }
            }
        }
        // Ordered by day bucket and then by size, through sortItems.
        return sortItems(subInfos)
    }

    // 获取特效/滤镜 文件列表
    fun getMakeupItems(): List<SubInfo> {
        val makeupsUnzip = File(PasterStorage.lannetroDir + "makeupsUnzip")
        val subInfos = ArrayList<SubInfo>()

        // 获取数据库中文件夹下未删除特效列表
        val dao = DatabaseProvider.getInstance().getDatabase().makeupDao()
        val brushFiles = ArrayList<File>()
        var brushSize = 0L
        val tempFileList = ArrayList<Makeups>()
        val makeUpsFiles = makeupsUnzip.listFiles()
        if (makeUpsFiles != null) {
            // For each folder, records of type 1 go into a single merged brush row, and every
            // other record becomes its own row. Each type-1 record appends the folder to
            // brushFiles and adds the folder's full computeSize to brushSize.
            for (file in makeUpsFiles) {
                if (isSkipped(file, makeupSkipNames)) {
                    continue
                }
                // tempFileList is reused across folders. Without this clear, records from the
                // previous folder would be attached to this one.
                tempFileList.clear()
                val makeupsList = dao.findByPath(file.absolutePath)
                makeupsList?.forEach {
                    if (it.type == 1) {
                        val fileSize = computeSize(file, null, null)
                        brushFiles.add(file)
                        brushSize += fileSize
                    } else {
                        tempFileList.add(it)
                    }
                }
                if (tempFileList.isNotEmpty()) {
                    val subInfo = buildMakeupItems(file, tempFileList)
                    if (subInfo != null) {
                        subInfos.addAll(subInfo)
                    }
                }
            }
        }



        //合并刷子列表
        if (brushSize > 0 && brushFiles.isNotEmpty()) {
            val files = sortFilesByTime(brushFiles)
            // R.string.my_makeup
            val brushName = context().getString(2131887143)
            var fileTime = files[0].lastModified()
            val subTime = formatSize(brushSize) + getTimeTip(fileTime)
            val recommendIcon = IconInfo(
                androidx.core.content.ContextCompat.getColor(
                    context(), R.color.cl12
                ), null, 2131689650, null, null
            )
            // The row's path list holds the absolute paths of all brush folders in newest-first
            // order, so one row covers several folders.
            val brushSubInfo = SubInfo(brushName, subTime, recommendIcon, brushSize, toPathList(files))
            val com: MutableList<SubInfo> = mutableListOf()
            // The merged brush row always goes last, after the sorted individual rows. It does not
            // take part in the sort.
            com.addAll(sortItems(subInfos))
            com.add(brushSubInfo)
            return com
        }
        return sortItems(subInfos)
    }

    /**
     * Produces one row per sticker record, all pointing at the same folder and each carrying that
     * folder's full size. A folder with two records therefore yields two rows of equal size. A
     * null list gives null.
     */
    private fun buildStickerItems(
        path: File,
        list: List<Sticker>?
    ): List<SubInfo>? {
        if (list == null) {
            return null
        }
        val stickerSubInfos = ArrayList<SubInfo>()
        list.forEach {
            val fileSize = computeSize(path, null, null)
            val stringId = 2131689852
            val tip = formatSize(fileSize) + getTimeTip(path.lastModified())
            stickerSubInfos.add(
                SubInfo(
                    it.name, tip, IconInfo(
                        null, it.icon, null, stringId, ImageView.ScaleType.CENTER_CROP
                    ), fileSize, path.absolutePath
                )
            )
        }
        return stickerSubInfos
    }

    /**
     * Same shape as buildStickerItems, but takes the title and androidCover from each makeup
     * record and uses its own string id.
     */
    private fun buildMakeupItems(
        path: File,
        list: List<Makeups>?
    ): List<SubInfo>? {
        if (list == null) {
            return null
        }
        val makeupSubInfos = ArrayList<SubInfo>()
        list.forEach {
            val fileSize = computeSize(path, null, null)
            val stringId = 2131689849
            val tip = formatSize(fileSize) + getTimeTip(path.lastModified())
            makeupSubInfos.add(
                SubInfo(
                    it.title, tip, IconInfo(
                        null, it.androidCover, null, stringId, ImageView.ScaleType.CENTER_CROP
                    ), fileSize, path.absolutePath
                )
            )
        }
        return makeupSubInfos
    }

    /**
     * Adds up the downloaded resources: the sticker and makeup folders, the MV resources and zips
     * with their skip lists, the .aud audio files, and the StickerCache and FileDownloadManager
     * caches. The same directories back the item-list getters.
     */
    fun getLocalResourceSize(): Long {
        //sticker
        val unzipDir = File(PasterStorage.lannetroDir + "stickerUnzip")
        val unzipSize = computeSize(unzipDir, stickerSkipNames, null)

        //mv
        val storageDir = MediaFileUtils.getStorageDirectory(context(), false)
        val mvZipFile = File(storageDir, "mvzip")
        val mvResSize = computeSize(File(storageDir, "mvres"), mvSkipNames, null)

        //makeup
        val makeupUnzip = File(PasterStorage.lannetroDir + "makeupsUnzip")
        val makeupSize = computeSize(makeupUnzip, makeupSkipNames, null)

        //music
        val audioDir = MediaFileUtils.getAudioDirectory(context())
        // The suffix match uses contains, so a name such as x.aud.tmp is also counted.
        val musicCacheSize = computeSize(audioDir, null, ".aud")

        //other
        val stickerCacheSize = computeSize(File(StickerCache.getInstance().cacheDir), null, null)
        val fontCacheSize =
            computeSize(File(FileDownloadManager.getInstance().cacheDir), null, null)
        // The mvzip folder uses the MV skip names as well.
        val mvZipSize = computeSize(mvZipFile, mvSkipNames, null)

        val localResSize =
            unzipSize + mvResSize + makeupSize + musicCacheSize + stickerCacheSize + fontCacheSize + mvZipSize
        return localResSize
    }

    /**
     * Stores when the dialog was shown. showSpaceDialogIfNeeded reads the same key and does not
     * post again on that day.
     */
    fun setSpaceDialogShowTime(time: Long) {
        AppPreferences.getInstance().putLong("space_dialog_show_time", time)
    }

    /**
     * Calls removeCache for each MV record whose resource path is the given file or sits directly
     * inside it. A resPath two levels below the file does not match.
     */
    fun removeMvByFile(file: File) {
        val infos = mvUtil.listMvInfos()
        infos?.forEach {
            if (it.resPath == file.absolutePath || File(it.resPath).parentFile == file) {
                mvUtil.removeCache(it)
            }
        }
    }

    /**
     * Uses decimal units. For example, 1,536,000 is under 1,000,000,000, so it becomes 1.536, and
     * formatNumber prints 1.54MB. Similarly, 2,000 gives 2.0KB, and zero or a negative size gives
     * 0KB. A size of 1,000,000,000,000 or more reaches the last branch and is printed in bytes.
     */
    fun formatSize(size: Long): String {
        if (size <= 0) {
            return "0KB"
        }
        return if (size < 1000) {
            formatNumber(size.toDouble()) + "B"
        } else if (size < 1000.0.pow(2.0)) {
            formatNumber(size / 1000.0) + "KB"
        } else if (size < 1000.0.pow(3.0)) {
            formatNumber(size / 1000.0.pow(2.0)) + "MB"
        } else if (size < 1000.0.pow(4.0)) {
            formatNumber(size / 1000.0.pow(3.0)) + "GB"
        }else{
            formatNumber(size.toDouble()) + "B"
        }
    }

    /**
     * Bumps a modification time so the MV's folder lands in today's bucket. Starting at resPath,
     * it climbs at most five levels and stops when the current file's parent is named mvres. For
     * .../mvres/abc/x/y.json it touches abc. If no mvres parent turns up within five steps, the
     * fifth ancestor is touched, or nothing if the chain runs out first.
     */
    fun touchMvResource(mvInfo: MvDetailInfo?) {
        if (mvInfo?.resPath == null) {
            return
        }
        AppExecutors.getInstance().getDefaultExecutor().submit {
            try {
                // 找到包含资源的父级目录
                var target: File? = File(mvInfo.resPath)
                for (i in 0..4) {
                    if (target == null) break
                    if (target.parentFile?.name == "mvres") {
                        break
                    }
                    target = target.parentFile
                }
                target?.setLastModified(System.currentTimeMillis())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun touchPath(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        touchPaths(listOf(path))
    }

    /**
     * Runs on the default executor. Because the try wraps the whole loop, an exception on one path
     * skips the remaining paths.
     */
    fun touchPaths(paths: List<String>?) {
        if (paths.isNullOrEmpty()) {
            return
        }
        AppExecutors.getInstance().getDefaultExecutor().submit {
            try {
                paths.forEach {
                    val file = File(it)
                    file.setLastModified(System.currentTimeMillis())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * updateCacheSize posts this total and showSpaceDialogIfNeeded tests it. It walks every cache
     * directory synchronously.
     */
    fun getTotalCacheSize(): Long {
        return getBaseCacheSize() + getLocalResourceSize() + getUploadDraftSize()
    }

    fun getBaseCacheSize(): Long {
        // Each CacheFileInfo is walked with its own skip list and suffix filter.
        val baseSize = collectCacheEntries().sumOf { computeSize(it.file, it.skipDirName, it.suffix) }
        if (popularProvider == null) {
            try {
                popularProvider = ARouter.getInstance().navigation(IPopularProvider::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The provider's getPlaybackPosition value is added to the byte total. When no provider
        // resolves, 0 is added.
        return baseSize + (popularProvider?.getPlaybackPosition() ?: 0)
    }

    // 草稿缓存大小
    fun getUploadDraftSize(): Long {
        // Returns 0 while AppPreferences.isActive is false.
        if (!AppPreferences.getInstance().isActive) return 0
        var uploadDraftSize = 0L
        UploadDraftManager.getList().forEach {
            // Photo drafts count only their cropped media and cover image. They skip the video
            // fields below.
            if (it is AfUploadPhotoInfo) {
                it.mediaList?.forEach { media ->
                    uploadDraftSize += fileSize(media.cropFilePath)
                }
                uploadDraftSize += fileSize(it.picFile)
                return@forEach
            }
            val mvPath = it.mvPath
            val configUrl = it.url_config
            val videoFile = it.videoFile
            val coverPath = it.picFile
            val temps = it.mTempFilePaths

            val json = JSONSupportImpl()
            // The editor config is parsed so that each clip source can be added. If the config is
            // missing or unreadable, clip sources go uncounted, and fileSize(configUrl) adds 0
            // when that file is absent.
            val editorConfig = readEditorConfig(File(configUrl), json)
            editorConfig?.clips?.forEach {
                uploadDraftSize += fileSize(it.source)
            }

            uploadDraftSize += fileSize(mvPath)
            uploadDraftSize += fileSize(configUrl)
            uploadDraftSize += fileSize(videoFile)
            uploadDraftSize += fileSize(coverPath)

            if (temps != null) {
                for (path in temps) {
                    uploadDraftSize += fileSize(path)
                }
            }
        }
        return uploadDraftSize
    }

    // 检查草稿文件，为空则删除或放开字段
    fun checkDraftFiles(autoChangePath: Boolean) {
        if (!AppPreferences.getInstance().isActive) {
            return
        }
        var changeConfigAll = false
        // Works on the pending videos from PublishManager. changeConfig tracks whether this
        // draft's editor JSON must be rewritten. changeConfigAll decides whether the whole list is
        // saved back to the TYPE_VIDEO handler at the end.
        val uploadList = PublishManager.getInstance().getPendingVideos()
        uploadList.forEach {
            var changeConfig = false
            val urlConfig = it.url_config
            // 检查草稿文件，为空则删除或放开字段
            if (isMissingPath(it.mvPath)) {
                it.mvPath = null
                changeConfigAll = true
            }
            if (isMissingPath(it.picFile)) {
                it.picFile = null
                changeConfigAll = true
            }
            // With autoChangePath, a missing chosen audio gets its URL looked up from music_id so
            // it can be downloaded again. If music_id is null, the existing URL is left as it is.
            // Without autoChangePath, the URL is cleared. If no URL remains, every music field is
            // reset.
            if (isMissingPath(it.choose_audio)) {
                if (autoChangePath) {
                    val musicId = it.music_id
                    if (musicId != null) {
                        val dao = DatabaseProvider.getInstance().getDatabase().musicDao()
                        val url = dao?.findMusicUrlById(musicId)
                        it.choose_audio_url = url
                        changeConfigAll = true
                    }
                } else {
                    it.choose_audio_url = null
                }
                if (it.choose_audio_url.isNullOrEmpty()) {
                    it.choose_audio = null
                    it.m_start_time = 0
                    it.m_during_time = 0
                    it.m_music_time = 0
                    it.music_id = null
                    it.music_title = null
                    it.music_cover_url = null
                    it.music_url = null
                    changeConfigAll = true
                }
            }
            val json = JSONSupportImpl()
            // The editor config is read fresh for each draft. If it is missing or unreadable,
            // localConfig is null, isMissingPath(null) is false, and every config check below does
            // nothing.
            val localConfig = readEditorConfig(File(urlConfig), json)
            if (isMissingPath(localConfig?.bgMusicFile)) {
                // 多剪音乐：本地缺失使用音乐id获取url
                val bgMusic = localConfig?.bgMusicId
                if (localConfig != null && bgMusic != null) {
                    val dao = DatabaseProvider.getInstance().getDatabase().musicDao()
                    localConfig.bgMusicUrl = dao?.findMusicUrlById(bgMusic)
                    changeConfig = true
                }
                // 是否还有音乐url
                if (localConfig?.bgMusicUrl.isNullOrEmpty()) {
                    // url没有就删除bgMusicFile与bgMusicId
                    localConfig?.bgMusicId = null
                    localConfig?.bgMusicFile = null
                    changeConfig = true
                }
            }
            // A filter's resPath is cleared whenever its file is missing. Sticker paths, dynamic
            // sticker lists and clip music are cleared only when autoChangePath is false and are
            // kept when it is true.
            localConfig?.clips?.forEach { clip ->
                clip?.videoFilters?.forEach { filterPaste ->
                    if (isMissingPath(filterPaste?.resPath)) {
                        filterPaste?.resPath = null
                        changeConfig = true
                    }
                    if (isMissingPath(filterPaste?.stickerPath)) {
                        if (!autoChangePath) {
                            filterPaste?.stickerPath = null
                            changeConfig = true
                        }
                    }
                    if (filterPaste?.dynamicStickerPaths != null) {
                        // One missing entry drops the whole dynamic list. In either mode the loop
                        // stops at the first missing entry.
                        for (it in filterPaste?.dynamicStickerPaths!!) {
                            if (isMissingPath(it)) {
                                if (!autoChangePath) {
                                    filterPaste?.dynamicStickerPaths = null
                                    changeConfig = true
                                }
                                break
                            }
                        }
                    }
                }
                if (isMissingPath(clip?.musicSource)) {
                    if (!autoChangePath) {
                        clip?.musicSource = null
                        changeConfig = true
                    }
                }
            }
            Logger.log("VsSpaceManager", "checkDraftFile, changeConfig:${changeConfig}")
            if (changeConfig) {
                // The JSON is written back to this draft's own url_config path, and only when this
                // draft's config changed.
                localConfig?.exportToJsonFile(it.url_config)
                changeConfigAll = true
            }
        }
        Logger.log("VsSpaceManager", "checkDraftFile, changeConfigAll:${changeConfigAll}")
        // Any change in any draft, including a config-only change, saves the full list back.
        if (changeConfigAll) {
            UploadDraftManager.getHandlerByType("TYPE_VIDEO")
                ?.addAll(uploadList)
        }
    }

    /**
     * Any Throwable raised while parsing is logged and turned into null, so callers treat an
     * unreadable config as absent.
     */
    private fun readEditorConfig(file: File, mapper: JSONSupport): LannetroEditorConfig? {
        return try {
            mapper.readValue(file, LannetroEditorConfig::class.java) as LannetroEditorConfig
        } catch (e: Throwable) {
            Log.e("VsSpaceManager", "error unmarshalling project", e)
            return null
        }
    }

    // 草稿Url
    fun collectDownloadTasks(uploadInfo: AfUploadVideoInfo?): List<DownloadUrlInfo>? {
        // Builds the downloads needed to restore a draft: the chosen audio, the editor's
        // background music and rear stickers not yet downloaded. Null input gives null. A missing
        // url_config or unreadable config returns only the audio task found so far.
        if (uploadInfo == null) return null

        val tasks = ArrayList<DownloadUrlInfo>()
        // 音乐1
        val choose_audio_url = uploadInfo.choose_audio_url
        if (!choose_audio_url.isNullOrEmpty()) {
            val needDown = uploadInfo.choose_audio
            if (!needDown.isNullOrEmpty()) {
                // A file that exists is fetched again only when its length differs from a positive
                // length DownloadManager recorded, for example 1,200 bytes on disk against 4,800
                // recorded. With no record, the existing file is kept.
                if (isMissingPath(uploadInfo.choose_audio)) {
                    addIfPresent(tasks, uploadInfo.choose_audio_url, uploadInfo.choose_audio)
                } else {
                    val audioFile = File(uploadInfo.choose_audio)
                    val downloadedLength =
                        DownloadManager.getInstance().getDownloadedLength(uploadInfo.choose_audio_url)
                    if (downloadedLength != null && downloadedLength > 0 && audioFile.length() != downloadedLength) {
                        addIfPresent(tasks, uploadInfo.choose_audio_url, uploadInfo.choose_audio)
                    }
                }
            }
        }

        val configUrl = uploadInfo.url_config ?: return tasks
        val json = JSONSupportImpl()
        val editorConfig = readEditorConfig(File(configUrl), json) ?: return tasks

        // 音乐2
        if (!editorConfig.bgMusicUrl.isNullOrEmpty() && !editorConfig.bgMusicFile.isNullOrEmpty()) {
            if (isMissingPath(editorConfig.bgMusicFile)) {
                addIfPresent(tasks, editorConfig.bgMusicUrl, editorConfig.bgMusicFile)
            } else {
                val audioFile = File(editorConfig.bgMusicFile)
                val downloadedLength =
                    DownloadManager.getInstance().getDownloadedLength(editorConfig.bgMusicUrl)
                if (downloadedLength != null && downloadedLength > 0 && audioFile.length() != downloadedLength) {
                    addIfPresent(tasks, editorConfig.bgMusicUrl, editorConfig.bgMusicFile)
                }
            }
        }

        // 贴纸下载
        editorConfig.clips?.forEach { clip ->
            clip.videoFilters?.forEach { filter ->
                val stickerId = filter.backStickerId
                val rearStickerDao = DatabaseProvider.getInstance().getDatabase().rearStickerDao()
                val sticker = rearStickerDao?.getByChartletId(stickerId)
                if (sticker != null && !StickerCache.getInstance().isStickerDownloaded(sticker)) {
                    // A sticker without resourceAddress is skipped. return@forEach leaves only
                    // this filter's iteration.
                    val resourceAddress = sticker.resourceAddress ?: return@forEach
                    val filePath = StickerCache.getStickerFilePath(sticker.resourceMd5)
                    val downloadFileDir = StickerCache.getStickerDir(sticker.resourceMd5)
                    // The file path and the directory are both derived from resourceMd5 through
                    // StickerCache.
                    addIfAbsent(
                        tasks,
                        DownloadUrlInfo(
                            resourceAddress,
                            filePath,
                            true,
                            true,
                            downloadFileDir,
                            false
                        )
                    )
                }
            }
        }
        return tasks
    }

    /**
     * A null URL adds nothing. The path is passed through unchanged.
     */
    private fun addIfPresent(tasks: ArrayList<DownloadUrlInfo>, url: String?, path: String) {
        if (url != null) {
            addIfAbsent(tasks, DownloadUrlInfo(url, path, true))
        }
    }

    /**
     * contains relies on DownloadUrlInfo's equals, so that class defines what counts as a
     * duplicate.
     */
    private fun addIfAbsent(list: ArrayList<DownloadUrlInfo>, info: DownloadUrlInfo) {
        if (!list.contains(info)) {
            list.add(info)
        }
    }

    // 保存缓存记录信息
    fun saveCacheInfo(cacheTableInfo: CacheTableInfo) {
        // The insert runs on the default executor so the caller does not wait on the database.
        // getMusicItems reads title and icon from this same table through findByFile.
        AppExecutors.getInstance().getDefaultExecutor().submit {
            saveCacheRecord(cacheTableInfo)
        }
    }

    private fun saveCacheRecord(cacheTableInfo: CacheTableInfo) {
        val database = DatabaseProvider.getInstance().getDatabase()
        if (database != null) {
            val dao = database.cacheTableDao()
            dao?.insert(cacheTableInfo)
        }
    }


    // 缓存可持久化
    fun cacheMusicDetail(detail: MusicDetail?) {
        // Nothing is queued when any link of detail.data.music_list is null. Each entity is
        // inserted one at a time on the executor.
        val musicList = detail?.data?.music_list
        if (musicList != null) {
            AppExecutors.getInstance().getDefaultExecutor().submit {
                cacheMusicList(musicList)
            }
        }
    }

    private fun cacheMusicList(result: MusicDetail.Result<MusicQuery.MediaEntity>) {
        result.list?.forEach {
            val swSecondDao =
                DatabaseProvider.getInstance().getDatabase().musicDao()
            swSecondDao.insertMusic(it)
        }
    }

    /**
     * Reports internal storage only. showSpaceDialogIfNeeded compares this value against its
     * 100,000,000 threshold.
     */
    fun getAvailableBytes(): Long {
        return SDCardUtils.getInternalAvailableSize()
    }

    fun getTotalBytes(): Long {
        return SDCardUtils.getInternalTotalSize()
    }

    /**
     * Resolution order is: the entity's own path if present, then the name derived from the
     * relative URL, then a legacy file named from the MD5 of the full URL. The legacy file is
     * moved to the new name by rename, or by copy when rename fails; if both fail, the legacy file
     * is kept and returned. Otherwise the new-name File is returned even when nothing exists at it.
     */
    fun getMusicFile(musicEntity: MusicQuery.MediaEntity): File {
        if (musicEntity.path != null && musicEntity.path.isNotEmpty() && !isMissingPath(
                musicEntity.path
            )
        ) {
            return File(musicEntity.path)
        }
        val musicUrlFile = getMusicCacheFile(musicEntity.musicUrl)
        if (musicUrlFile.exists() && musicUrlFile.length() > 0) {
            return musicUrlFile
        }
        // 旧文件名的文件迁移到新文件名
        val fileDir = MediaFileUtils.getAudioDirectory(context())
        // The legacy name hashes the full URL, while getMusicCacheFile hashes only the part after
        // the host. For an http URL the two names therefore differ.
        val fileName = MD5Util.getMD5(musicEntity.musicUrl) + ".aud"
        val oldFile = File(fileDir, fileName)
        if (oldFile.exists() && oldFile.length() > 0) {
            if (!oldFile.renameTo(musicUrlFile)) {
                val success: Boolean = FileUtils2.copyFileOverwrite(oldFile, musicUrlFile)
                if (success) {
                    FileUtils2.deleteFileQuietly(oldFile)
                } else {
                    return oldFile
                }
            }
            return musicUrlFile
        }
        return musicUrlFile
    }

    // 获取音乐缓存列表
    fun getMusicItems(): List<SubInfo> {
        // Lists every file in the audio directory whose name contains .aud. Title and icon come
        // from the cache table record first. Without a record, the music entity is found through
        // the URL the music_download map gives for this path. When nothing matches, the file name
        // is used as the title.
        val audioDir = MediaFileUtils.getAudioDirectory(context())
        val subInfos = ArrayList<SubInfo>()
        //这里要加个download的关联判断映射关系
        val pathMap = loadDownloadedMusicMap()
        audioDir?.listFiles()?.forEach { file ->
            if (file.name.contains(".aud")) {
                val dao = DatabaseProvider.getInstance().getDatabase()?.cacheTableDao()
                val cacheInfo = dao?.findByFile(file.absolutePath)
                var title = cacheInfo?.name ?: ""
                var icon = cacheInfo?.icon ?: ""
                if (cacheInfo == null) {
                    // When the map has no URL for the file, findMusicEntity scans every stored
                    // entity and calls getMusicFile on each. That call may migrate legacy files
                    // while searching.
                    val musicEntity = findMusicEntity(findMusicUrl(pathMap, file), file)
                    title = musicEntity?.title ?: file.name
                    icon = musicEntity?.avatarUrl ?: ""
                }
                val fileSize = computeSize(file, null, ".aud")
                val time = formatSize(fileSize) + getTimeTip(file.lastModified())
                val iconInfo = IconInfo(null, icon, null, 2131689850, ImageView.ScaleType.CENTER_CROP)
                subInfos.add(SubInfo(title, time, iconInfo, fileSize, file.absolutePath))
            }
        }
        return sortItems(subInfos)
    }

    //获取本地的音乐数据
    fun getMusicEntities(): List<MusicQuery.MediaEntity> {
        // Unlike getMusicItems, it first scans stored entities for this file, then falls back to
        // the download map's URL. A file known only to the map gets a new entity holding just the
        // URL and path. A file known to neither is left out.
        val audioDir = MediaFileUtils.getAudioDirectory(context())
        val entities = ArrayList<MusicQuery.MediaEntity>()
        //这里要加个download的关联判断映射关系
        val pathMap = loadDownloadedMusicMap()
        audioDir?.listFiles()?.forEach { file ->
            if (file.name.contains(".aud")) {
                var musicEntity = findMusicEntity(null, file)
                if(musicEntity==null){
                    val url = findMusicUrl(pathMap, file)
                    musicEntity = findMusicEntity(url, file)
                    if(musicEntity==null && url != null){
                        musicEntity = MusicQuery.MediaEntity()
                        musicEntity.musicUrl = url
                        musicEntity.path = file.absolutePath
                    }
                }
                if(musicEntity!=null){
                    entities.add(musicEntity)
                }
            }
        }
        return entities
    }

    /**
     * Rows here have no time tip or icon and are not sorted. There is one row per top-level entry
     * of the sticker cache, the download cache and mvzip. Rows are also added for stickerUnzip
     * folders that match no sticker record by path or keyword, which are the folders
     * getStickerItems shows nothing for.
     */
    fun getOtherCacheItems(): List<SubInfo> {
        val subInfos: MutableList<SubInfo> = mutableListOf()
        //sticker
        val stickerDir = StickerCache.getInstance().cacheDir

        var dataFiles = File(stickerDir).listFiles()
        dataFiles?.forEach { file ->
            subInfos.add(SubInfo(file.name, "", null, computeSize(file, null, null), file.absolutePath))
        }

        val fontDir = FileDownloadManager.getInstance().cacheDir
        dataFiles = File(fontDir).listFiles()
        dataFiles?.forEach { file ->
            subInfos.add(SubInfo(file.name, "", null, computeSize(file, null, null), file.absolutePath))
        }

        //mvzip
        val mvZipFile = File(MediaFileUtils.getStorageDirectory(context(), false), "mvzip")
        dataFiles = mvZipFile.listFiles()
        dataFiles?.forEach { file ->
            subInfos.add(SubInfo(file.name, "", null, computeSize(file, null, null), file.absolutePath))
        }

        //stickerUnzip
        val stickerDirFile = File(PasterStorage.lannetroDir + "stickerUnzip")
        val dao = DatabaseProvider.getInstance().getDatabase().getStickerDao()
        dataFiles = stickerDirFile.listFiles()
        dataFiles?.forEach { file ->
            if (isSkipped(file, stickerSkipNames)) {
                return@forEach
            }
            var stickerList = dao.queryByPath(file.absolutePath)
            var isNull=true
            if (!stickerList.isNullOrEmpty()) {
                isNull=false
            }else{
                stickerList = dao.queryByKeyword(file.name)
                if (!stickerList.isNullOrEmpty()) {
                    isNull=false
                }
            }
            if (isNull) {
                subInfos.add(SubInfo(file.name, "", null, computeSize(file, null, null), file.absolutePath))
            }
        }
        return subInfos
    }

    // 获取MV列表
    fun getMvItems(): List<SubInfo> {
        // Matches each top-level folder in mvres against MV records and cut records. A record
        // matches when its resPath is the folder itself or a direct child. Each matching record
        // adds a row with the whole folder's size.
        val mvRoot = File(MediaFileUtils.getStorageDirectory(context(), false), "mvres")
        val subInfos = ArrayList<SubInfo>()

        val mvRes = ArrayList<MvDetailInfo>()
        this.mvUtil.listMvInfos()?.let { mvRes.addAll(it) }
        this.mvUtil.getCutInfos()?.let { mvRes.addAll(it) }
        mvRoot.listFiles()?.forEach { file ->
            if (isSkipped(file, mvSkipNames)) {
                return@forEach
            }
            mvRes.forEach {
                if (it.resPath == file.absolutePath || File(it.resPath).parentFile == file) {
                    val fileSize = computeSize(file, null, null)
                    val time = formatSize(fileSize) + getTimeTip(file.lastModified())
                    val iconInfo =
                        IconInfo(null, it.picture_url, null, 2131689851, ImageView.ScaleType.CENTER_CROP)
                    subInfos.add(SubInfo(it.title, time, iconInfo, fileSize, file.absolutePath))
                }
            }
        }
        return sortItems(subInfos)
    }

    private fun sortItems(subInfos: List<SubInfo>): List<SubInfo> {
        //排序，1,根据时间优先，2根据size优先
        return subInfos.sortedWith(Comparator { o1, o2 ->
            if (o1?.getFirstFile() == null) {
                return@Comparator 1
            }
            if (o2?.getFirstFile() == null) {
                return@Comparator -1
            }

            var time1 = -1
            var time2 = -1
            if (o1.getFirstFile() != null) {
                time1 = getTimeIndex(File(o1.getFirstFile()!!).lastModified())
            }
            if (o2.getFirstFile() != null) {
                time2 = getTimeIndex(File(o2.getFirstFile()!!).lastModified())
            }
            // Within the same bucket, the larger size comes first, and equal sizes compare as 0.
            if (time1 == time2) {
                val size1 = o1.size
                val size2 = o2.size
                if (size1 > size2) {
                    return@Comparator -1
                } else {
                    if (size1 >= size2) {
                        return@Comparator 0
                    }
                }
                return@Comparator 1
            }
            // A higher bucket index means an older file, so older buckets come first. For example,
            // a row from three days ago (bucket 2) sorts ahead of one from today (bucket 0).
            if (time1 > time2) {
                return@Comparator -1
            }
            return@Comparator 1
        })
    }

    /**
     * The fixed list of cache locations shared by getBaseCacheSize and clearCache, so sizing and
     * clearing cover the same places.
     */
    private fun collectCacheEntries(): List<CacheFileInfo> {
        val applicationContext = context().applicationContext
        val list = mutableListOf(
            // 图片
            CacheFileInfo(File(applicationContext.cacheDir, "image_manager_disk_cache"), null, null),
            CacheFileInfo(File(MediaFileUtils.getStorageDirectory(context(), false), "adres"), null, null),
            CacheFileInfo(File(MediaFileUtils.getImageDirectory(applicationContext), "image"), null, null),
            CacheFileInfo(Utils.getDiskCacheDir(applicationContext, "cache_an"), null, null),
            CacheFileInfo(File(FileUtils2.getHttpCacheDir()), null, null),
            CacheFileInfo(File(FileUtils2.getMediaCacheDir()), null, null),

            CacheFileInfo(File(run {
                // initCacheDirs is called first when cropDir has not been set up yet.
                if (FileUtils2.cropDir == null) {
                    FileUtils2.initCacheDirs()
                }
                FileUtils2.cropDir
            }), null, null),
            CacheFileInfo(File(applicationContext.cacheDir, "image_cache_blur"), null, null),
            CacheFileInfo(MvFileManager.getMediaThumbDirectory(), null, null),

            // 视频
            CacheFileInfo(File(VideoCacheFiles.getCacheDir2()), run {
                // When the static videoList is null, a LocalVideoManager is constructed before
                // videoList is read. The cache file name of each listed video, and of each of its
                // variant URLs, becomes a skip name. Those files are then left out of sizing and
                // survive clearCache.
                if (LocalVideoManager.videoList == null) {
                    LocalVideoManager(applicationContext)
                }
                val names = ArrayList<String>()
                val videoList = LocalVideoManager.videoList
                videoList?.forEach { info ->
                    names.add(VideoCacheFiles.getCacheFileForUrl(info.url).name)
                    val videoUrlList = info.videoUrlList
                    videoUrlList?.forEach {
                        val videoUrl = it.url
                        if (videoUrl != null && "null" != VideoCacheFiles.getCacheFileForUrl(videoUrl).name) {
                            names.add(VideoCacheFiles.getCacheFileForUrl(videoUrl).name)
                        }
                    }
                }
                names
            }, null),
            CacheFileInfo(applicationContext.externalCacheDir, null, ".exo"),
            CacheFileInfo(applicationContext.cacheDir, null, ".exo"),

            CacheFileInfo(File(applicationContext.cacheDir, "lannetroWeb"), null, null),

            // IM
            CacheFileInfo(File(applicationContext.cacheDir, "im_image_disk_cache"), null, null)
        )

        // 音乐
        applicationContext.getExternalFilesDir(null)?.let { list.add(CacheFileInfo(File(it, "music"), null, null)) }
        // Both the external and internal music folders are added when present. getExternalFilesDir
        // can return null when external storage is unavailable.
        applicationContext.filesDir?.let { list.add(CacheFileInfo(File(it, "music"), null, null)) }
        return list
    }

    /**
     * Parses the music_download preference, a JSON object whose keys are music URLs and whose
     * values are local paths. An empty or absent value yields an empty map. Nothing here catches a
     * parse failure.
     */
    private fun loadDownloadedMusicMap(): HashMap<String, String> {
        val pathMap = HashMap<String, String>()
        val musicJson =
            AppPreferences.getInstance().getString("music_download", "")
        if (musicJson != null && musicJson.isNotEmpty()) {
            val jsonObj = JsonParser().parse(musicJson).asJsonObject
            for (jsonEntry in jsonObj.entrySet()) {
                pathMap[jsonEntry.key] = jsonEntry.value.asString
            }
        }
        return pathMap
    }

    /**
     * A reverse lookup that returns the first key whose value equals the file's absolute path, so
     * stored paths must be in that same absolute form. If two URLs map to one path, HashMap
     * iteration order decides which key wins.
     */
    private fun findMusicUrl(pathMap: HashMap<String, String>?, file: File): String? {
        pathMap?.entries?.forEach {
            if (file.absolutePath == it.value) {
                return it.key
            }
        }
        return null
    }

    /**
     * The name is the MD5 of the URL with its scheme and host stripped, plus .aud. When the part
     * after the host is m/1.mp3, only m/1.mp3 is hashed, so the same track on another host maps to
     * the same file. A null or empty URL hashes a random number, giving a different name on each
     * call.
     */
    fun getMusicCacheFile(musicUrl: String?): File {
        val relativeUrl =
            if (musicUrl == null || musicUrl.isEmpty()) Random.nextLong()
                .toString() else toRelativeUrl(musicUrl)
        val audioDir = MediaFileUtils.getAudioDirectory(context())
        return File(audioDir, MD5Util.getMD5(relativeUrl) + ".aud")
    }

    fun toRelativeUrl(url: String): String {
        return if (url.startsWith("http", true)) {
            val parse = Uri.parse(url)
            val host = parse.host
            if (host != null) {
                val posInUrl = url.indexOf(host)
                if (posInUrl > 0) {
                    return url.substring(posInUrl + host.length + 1)
                }
            }
            url
        } else url
    }

    /**
     * Given a URL, it relies on the database lookup alone and never falls back to the file. Given
     * only a file, it scans all stored music and calls getMusicFile on each entity, which may
     * rename or copy legacy files.
     */
    private fun findMusicEntity(musicUrl: String?, file: File?): MusicQuery.MediaEntity? {
        val swSecondDao =
            DatabaseProvider.getInstance().getDatabase().musicDao()
        if (musicUrl != null) {
            return swSecondDao.findByMusicUrl(musicUrl)
        }
        if (file != null) {
            val entities = swSecondDao.allMusic
            if (entities != null) {
                for (musicEntity in entities) {
                    if (musicEntity != null && file == getMusicFile(musicEntity)) {
                        return musicEntity
                    }
                }
            }
        }
        return null
    }

    /**
     * An exact match on the last path segment only. A skip name matches neither partial names nor
     * deeper paths.
     */
    private fun isSkipped(file: File, skipDirName: List<String>?): Boolean {
        skipDirName?.forEach { name ->
            if (name == file.name) return true
        }
        return false
    }

    private fun toPathList(files: List<File>) = files.map { it.absolutePath }

    /**
     * Rounds to two decimals first. A whole result is printed with Double.toString, for example
     * 2.0. Any other result uses #.00, so 1.536 becomes 154 and then 1.54.
     */
    private fun formatNumber(value: Double): String {
        val newValue = (value * 100.0).roundToInt()
        return if(newValue%100==0){
            (newValue/100.0).toString()
        }else{
            decimalFormat.format(newValue/100.0)
        }
    }

    /**
     * A recursive byte count. A file counts only when its name is not skipped and, if a suffix is
     * given, contains that suffix. A non-matching file falls through to listFiles, which returns
     * null for a file, so it adds 0. The starting path's own name is never checked against the
     * skip list, but every entry below it is.
     */
    fun computeSize(path: File?, skipDirName: List<String>?, suffix: String?): Long {
        path ?: return 0L
        if (!path.exists()) {
            return 0L
        }
        if (path.isFile) {
            if (isSkipped(path, skipDirName)) {
                return 0L
            }
            if (suffix == null) {
                return path.length()
            }
            if (path.name.contains(suffix)) {
                return path.length()
            }
        }
        val files = path.listFiles()
        var size = 0L
        files?.forEach {
            if (!isSkipped(it, skipDirName)) {
                size += computeSize(it, skipDirName, suffix)
            }
        }
        return size
    }

    /**
     * Returns 0 for a null path or a path that does not exist.
     */
    private fun fileSize(path: String?): Long {
        path ?: return 0
        val file = File(path)
        if (!file.exists()) {
            return 0
        }
        return file.length()
    }

    /**
     * Deletes the same locations getBaseCacheSize measures, honouring each skip list and suffix.
     * It then asks the popular provider to refresh, resolving it through ARouter first if needed.
     * All of this runs on the caller's thread.
     */
    fun clearCache() {
        collectCacheEntries().forEach { cacheFileInfo ->
            deleteFiltered(cacheFileInfo.file, cacheFileInfo.skipDirName, cacheFileInfo.suffix)
        }

        if (popularProvider == null) {
            try {
                popularProvider = ARouter.getInstance().navigation(IPopularProvider::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        popularProvider?.let {
            it.refresh()
        }
    }

    /**
     * A file is deleted when its name is not in the list and, if a suffix is given, contains it. A
     * directory has each child handled by deleteChildUnlessSkipped and is then deleted itself.
     * File.delete fails on a non-empty directory, so a folder still holding skipped or
     * non-matching files stays.
     */
    fun deleteFiltered(file: File?, list: List<String>?, fileSuffix: String?) {
        file ?: return
        if (file.isFile) {
            var isSkipped = false
            list?.forEach {
                if (it == file.name) {
                    isSkipped = true
                    // forEach is inline, so this return exits deleteFiltered directly and a
                    // skipped file never reaches the checks below.
                    return
                }
            }
            if (!isSkipped) {
                if (fileSuffix != null && !file.name.contains(fileSuffix)) {
                    return
                }
                file.delete()
            }
            return
        }
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null && files.isNotEmpty()) {
                for (index in files.indices) {
                    deleteChildUnlessSkipped(list, file, files[index], fileSuffix)
                }
                file.delete()
            } else {
                file.delete()
            }
        }
    }

    // 父目录名在跳过列表中时不删除子文件
    private fun deleteChildUnlessSkipped(
        list: List<String>?,
        file: File,
        child: File,
        fileSuffix: String?
    ) {
        var canDelete = true
        // This tests the parent's name, not the child's. A child that is a file has its own name
        // tested again inside deleteFiltered.
        val fileName = file.name
        list?.forEach {
            if (it == fileName) {
                canDelete = false
                return
            }
        }
        if (canDelete) {
            deleteFiltered(child, list, fileSuffix)
        }
    }

    fun updateCacheSize() {
        // Computes the total on the default executor and posts the text, which keeps the directory
        // walk off the caller's thread.
        AppExecutors.getInstance().getDefaultExecutor().submit {
            refreshSizeText(this)
        }
    }

    private fun refreshSizeText(manager: VsSpaceManager) {
        val cacheSize = manager.getTotalCacheSize()
        // postValue is used because this runs on an executor thread, and LiveData.setValue
        // requires the main thread.
        manager.sizeText.postValue(manager.formatSize(cacheSize))
    }

    /**
     * The dialog needs over 50,000,000 cached bytes and getAvailableBytes() below 100,000,000. For
     * example, 60,000,000 cached bytes meets the first test. The stored show time is then checked
     * through TimeUtils.isToday before the event is posted.
     */
    private fun showSpaceDialogIfNeeded() {
        val totalSize = getTotalCacheSize()
        val spaceSize = 1000.0.pow(2.0) * 50
        val overflowSize = 1000.0.pow(2.0) * 100
        if (totalSize > spaceSize && getAvailableBytes() < overflowSize) {
            val showTime =
                AppPreferences.getInstance().getLong("space_dialog_show_time", 0)
            // Until setSpaceDialogShowTime stores a time, the default of 0 is not today, so the
            // event posts whenever both size tests pass.
            if (!TimeUtils.isToday(showTime)) {
                showSpaceDialog.postValue(OneTimeEvent<Boolean>(true))
            }
        }
    }
}
