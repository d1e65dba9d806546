/*
 * Deletes cached media files (MV output, image crops, record-edit files, sticker clips and
 * composed videos) on one background HandlerThread. Each scheduler or setter call only posts a
 * message, and CleanHandler passes it to handleCleanMessage, which runs one or more clean
 * routines. All of those routines end in cleanFilesInDir. It deletes the direct children of a
 * directory that pass checks for in-use files, suffix, a per-call keep list, the shared
 * excludedPaths list and an optional modification-time cutoff. Every posting call except
 * addExcludePath first removes a pending message of the same kind, so repeated calls collapse into
 * one queued run. A counter shared by the three setCleanSuspended variants holds back the MV cache
 * clean until it drops to zero.
 */
package com.talriza.chat.me.setting.settings.cache.auto.impl

import logging.Logger2
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.rentevo.mvlibrary.utils.MediaFileUtils
import com.galviza.lannetro.mv.utils.SDCardUtil
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.media.MediaCacheManager
import com.talriza.chat.utils.CacheDirs
import com.talriza.chat.me.setting.settings.cache.auto.AutoCleanScheduler
import java.io.File

class AutoCleanDemoVideoImpl: AutoCleanScheduler {

    companion object {

        private const val TAG = "VsAuto-DemoVideoImpl"

        /**
         * 直接清除magicvideo
         */
        private const val MSG_MAGIC_VIDEO = 0

        /**
         * 清除image crop
         */
        private const val MSG_CLEAN_IMAGE_CROP = 3

        /**
         * 直接清除magicvideo
         */
        private const val MSG_CLEAN_MV = 4

        /**
         * 清除所有视频：MagicVideo
         */
        private const val MSG_CLEAN_ALL_VIDEO = 5

        /**
         * 清除录制的中间文件
         */
        private const val MSG_CLEAN_RECORD_CACHE = 6

        /**
         * 清除录制缓存，保留指定路径
         */
        private const val MSG_CLEAN_STOPPED_RECORD = 7

        /**
         * Runs cleanRecordCaches, which covers both record-edit files and sticker clips.
         */
        private const val MSG_CLEAN_EXTERNAL_RECORD_CACHE = 8

        /**
         * Carries a path in msg.obj that is appended to excludedPaths on the handler thread.
         */
        private const val MSG_ADD_EXCLUDE_PATH = 9

        /**
         * 清除录制缓存、图片裁剪缓存、合成视频
         */
        private const val MSG_CLEAN_ON_LAUNCH = 10

        /**
         * 按截止时间清除所有缓存
         */
        private const val MSG_CLEAN_RESET = 11


        // 配置项

        private const val RECORD_EDIT_DIR_NAME = "V_record_edit"
    }

    /**
     * Created once, under the lock in ensureHandler.
     */
    @Volatile
    private var handler: Handler? = null

    /**
     * Absolute paths that no clean deletes; created lazily and read and written only on the
     * handler thread, and entries are never removed in this class.
     */
    private var excludedPaths: ArrayList<String>? = null

    /**
     * Net count of suspend requests across the three setCleanSuspended variants: a false argument
     * adds one, a true argument takes one away.
     */
    @Volatile
    private var cleanSuspendCount = 0

    /**
     * Set from the caller's thread by setCutoffTime and read when the next MSG_CLEAN_RESET is
     * handled, which then clears it, so it has to be set before that reset message runs; a value
     * set later waits for the following reset.
     */
    private var cutoffTime: Long? = null
    /**
     * Non-null only while MSG_CLEAN_RESET runs; while it is null or false, isWithinCutoff lets
     * every file through, so other clean paths ignore cutoffTime.
     */
    private var useCutoff: Boolean? = null


    /**
     * Runs on the handler thread; combined messages call their routines in the listed order, and
     * each routine filters its files through cleanFilesInDir.
     */
    private fun handleCleanMessage(msg: Message) {
        when(msg.what) {
            MSG_MAGIC_VIDEO -> {
                // Type 2 selects only the bit-2 MV cache branch of cleanAllDemoVideo.
                cleanAllDemoVideo(2)
            }

            MSG_CLEAN_IMAGE_CROP -> {
                cleanImageCropCache()
            }

            MSG_CLEAN_MV -> {
                // 14 (binary 1110) also has bit 2 set, so this clears the same MV cache as type 2.
                cleanAllDemoVideo(14)
            }

            MSG_CLEAN_ALL_VIDEO -> {
                cleanAllDemoVideo(14)
                cleanImageCropCache()
                cleanRecordEditCache()
                cleanComposeVideo()
                cleanStickerRecordCache()
            }

            MSG_CLEAN_RECORD_CACHE -> {
                cleanRecordEditCache()
            }

            MSG_CLEAN_STOPPED_RECORD -> {
                cleanSelectedPaths(msg.obj)
            }

            MSG_CLEAN_EXTERNAL_RECORD_CACHE -> {
                cleanRecordCaches()
            }

            MSG_ADD_EXCLUDE_PATH -> {
                addExcludedPath(msg.obj)
            }

            MSG_CLEAN_ON_LAUNCH -> {
                // This posts MSG_CLEAN_EXTERNAL_RECORD_CACHE instead of running it, so the record
                // caches are cleaned as a later message, after the three calls below.
                scheduleRecordClean()
                cleanImageCropCache()
                cleanComposeVideo()
                cleanStickerRecordCache()
            }

            MSG_CLEAN_RESET -> {
                // Cutoff filtering is on only for a positive cutoff; for example, cutoffTime 1000
                // keeps files modified after 1000, while null or 0 lets files of any age go.
                useCutoff = (cutoffTime ?: 0L) > 0L
                cleanAllDemoVideo(14)
                cleanImageCropCache()
                cleanRecordEditCache()
                cleanComposeVideo()
                cleanStickerRecordCache()
                // Both are cleared after the run, so later messages delete regardless of age and
                // the next reset needs a fresh setCutoffTime.
                useCutoff = null
                cutoffTime = null
            }
        }
    }

    /**
     * Lazily starts one HandlerThread under the instance lock; thread.looper blocks until the
     * looper is ready and is null only if the thread is no longer alive, in which case callers
     * silently do nothing.
     */
    @Synchronized
    private fun ensureHandler(): Handler? {
        if (this.handler == null) {
            val thread = HandlerThread("auto_clean_demo_impl")
            thread.start()
            val looper = thread.looper?: return null
            this.handler = CleanHandler(looper, this)
        }
        return this.handler
    }

    override fun scheduleMvClean(isDelayed: Boolean) {
        val handler = ensureHandler()?: return
        // Cancels any pending MV clean first, so a false argument only cancels and a true one
        // restarts the delay.
        handler.removeMessages(MSG_CLEAN_MV)

        if (!isDelayed) {
            return
        }

        // getExitPageDelayTime() is in seconds, so 30 becomes 30000 ms.
        val delay = VsAutoCleanManager.getInstance().getVideoRule().getExitPageDelayTime() * 1000L
        handler.sendMessageDelayed(
            Message.obtain(handler, MSG_CLEAN_MV),
            delay
        )
    }

    override fun scheduleImageClean(isDelayed: Boolean) {
        val handler = ensureHandler()?: return
        // When isDelayed is false this only cancels a queued crop clean; when it is true, the
        // clean is posted with no delay.
        handler.removeMessages(MSG_CLEAN_IMAGE_CROP)
        if (!isDelayed) {
            return
        }

        handler.sendMessage(
            Message.obtain(handler, MSG_CLEAN_IMAGE_CROP)
        )
    }

    override fun scheduleFullClean(reset: Boolean) {
        val handler = ensureHandler()?: return
        // Replaces any full clean still waiting in the queue.
        handler.removeMessages(MSG_CLEAN_ALL_VIDEO)
        handler.sendMessage(
            Message.obtain(handler, MSG_CLEAN_ALL_VIDEO, reset)
        )
    }

    override fun scheduleResetClean() {
        val handler = ensureHandler()?: return
        handler.removeMessages(MSG_CLEAN_RESET)
        // The cutoff used is the one present when the message is handled, not when it is posted.
        handler.sendMessage(
            Message.obtain(handler, MSG_CLEAN_RESET)
        )
    }

    override fun scheduleCleanPaths(paths: Array<String>?) {
        // Null or empty arrays post nothing, so an empty keep list never triggers a clean of the
        // whole record-edit directory.
        if (paths == null || paths.isEmpty()) {
            return
        }
        val handler = ensureHandler()?: return
        // A newer keep list replaces an older one that is still queued rather than adding to it.
        handler.removeMessages(MSG_CLEAN_STOPPED_RECORD)
        handler.sendMessage(
            Message.obtain(handler, MSG_CLEAN_STOPPED_RECORD, paths)
        )
    }

    override fun scheduleCleanOnLaunch() {
        val handler = ensureHandler()?: return
        handler.removeMessages(MSG_CLEAN_ON_LAUNCH)
        handler.sendMessage(
            Message.obtain(handler, MSG_CLEAN_ON_LAUNCH)
        )
    }

    override fun scheduleRecordClean() {
        val handler = ensureHandler()?: return
        // Coalesces like the others; MSG_CLEAN_ON_LAUNCH also posts it.
        handler.removeMessages(MSG_CLEAN_EXTERNAL_RECORD_CACHE)
        handler.sendMessage(
            Message.obtain(handler, MSG_CLEAN_EXTERNAL_RECORD_CACHE)
        )
    }

    override fun scheduleRecordEditClean() {
        val handler = ensureHandler()?: return
        // Runs only cleanRecordEditCache, not the sticker clip clean.
        handler.removeMessages(MSG_CLEAN_RECORD_CACHE)
        handler.sendMessage(
            Message.obtain(handler, MSG_CLEAN_RECORD_CACHE)
        )
    }

    override fun setCleanSuspendedForCache(isSuspend: Boolean) {
        val handler = ensureHandler()?: return

        // Any pending MSG_MAGIC_VIDEO is dropped on every call, so it fires only the exit-page delay after
        // the last call that brings the count to zero.
        handler.removeMessages(MSG_MAGIC_VIDEO)

        // A false argument adds a suspension and returns without scheduling; for example, two
        // false calls give 2, the first true call brings it to 1 and returns, and the second
        // brings it to 0 and schedules the clean.
        if (!isSuspend) {
            cleanSuspendCount++
            return
        }

        // Counts at or below zero, including ones pushed negative by extra true calls, still
        // schedule the clean.
        cleanSuspendCount--

        if (cleanSuspendCount > 0) {
            return
        }

        // getExitPageDelayTime() is in seconds, so a value of 5 becomes 5000 ms.
        val delay = VsAutoCleanManager.getInstance().getVideoRule().getExitPageDelayTime() * 1000L

        handler.sendMessageDelayed(
            Message.obtain(handler, MSG_MAGIC_VIDEO),
            delay
        )
    }

    /**
     * Shares the counter and message with setCleanSuspendedForCache, so calls through any of the
     * three variants balance each other.
     */
    override fun setCleanSuspended(isSuspend: Boolean) {
        val handler = ensureHandler()?: return

        handler.removeMessages(MSG_MAGIC_VIDEO)

        if (!isSuspend) {
            cleanSuspendCount++
            return
        }

        cleanSuspendCount--

        if (cleanSuspendCount > 0) {
            return
        }

        val delay = VsAutoCleanManager.getInstance().getVideoRule().getExitPageDelayTime() * 1000L

        handler.sendMessageDelayed(
            Message.obtain(handler, MSG_MAGIC_VIDEO),
            delay
        )
    }

    /**
     * Third variant on the same counter; mixing variants across suspend and resume calls still
     * nets out.
     */
    override fun setCleanSuspendedForDisplay(isSuspend: Boolean) {
        val handler = ensureHandler()?: return

        handler.removeMessages(MSG_MAGIC_VIDEO)

        if (!isSuspend) {
            cleanSuspendCount++
            return
        }

        cleanSuspendCount--

        if (cleanSuspendCount > 0) {
            return
        }

        val delay = VsAutoCleanManager.getInstance().getVideoRule().getExitPageDelayTime() * 1000L

        handler.sendMessageDelayed(
            Message.obtain(handler, MSG_MAGIC_VIDEO),
            delay
        )
    }

    /**
     * The value is compared with File.lastModified, so it is in epoch milliseconds.
     */
    override fun setCutoffTime(cutoff: Long) {
        cutoffTime = cutoff
    }

    /**
     * Each call queues its own message without removing earlier ones, so every path is added, in
     * order, on the handler thread.
     */
    override fun addExcludePath(path: String?) {
        if (path == null) {
            return
        }

        val handler = ensureHandler()?: return

        handler.sendMessage(
            Message.obtain(handler, MSG_ADD_EXCLUDE_PATH, path)
        )
    }

    /**
     * Non-String objects are dropped and duplicate paths are ignored.
     */
    private fun addExcludedPath(obj: Any?) {
        if (obj !is String) {
            return
        }

        if (excludedPaths == null) {
            excludedPaths = ArrayList()
        }
        excludedPaths?.let {
            if (!it.contains(obj)) {
                it.add(obj)
            }
        }
    }

    /**
     * type is a bit mask and only bit 2 is checked; for example, 14 and 2 gives 2, so the MV cache
     * is cleaned, while 4 cleans nothing.
     */
    private fun cleanAllDemoVideo(type: Int) {
        Logger2.d(TAG, "cleanAllDemoVideo, type:$type")

        val context = BaseApp.getInstance().applicationContext?: return

        // 位 2：MV 合成视频缓存
        if ((type and 2) == 2) {
            // The getCacheFile result is treated as a directory; cleanFilesInDir returns early if
            // it is missing or cannot be listed.
            val file = MediaCacheManager.getInstance()
                .getCacheFile(context, 1)
            if (file != null) {
                cleanFilesInDir(file, null, null)
                Logger2.d(TAG, "cleanAllDemoVideo, MV:" + file.absolutePath)
            }
        }

    }

    /**
     * 清除合成视频目录
     */
    private fun cleanComposeVideo() {
        // Returns when there is no context; a null or empty compose path is skipped.
        val context = BaseApp.getInstance().applicationContext?: return
        val path = CacheDirs.getComposeDir(context)
        if (path != null) {
            Logger2.d(TAG, "cleanComposeVideoAsync, file:$path")
            if (path.isNotEmpty()) {
                val rootDir = File(path)
                cleanFilesInDir(
                    rootDir,
                    null,
                    null
                )
            }
        }
    }

    /**
     * 清除录制产生的中间文件
     */
    private fun cleanRecordEditCache() {
        val context = BaseApp.getInstance().applicationContext?: return
        // With an SD card, only the record-edit subfolder of external files is scanned; without
        // one, the whole app cacheDir is scanned, limited to the listed audio, video and image
        // suffixes.
        val dir = if (SDCardUtil.isSDCardEnable()) {
            context.getExternalFilesDir(RECORD_EDIT_DIR_NAME)
        } else {
            context.cacheDir
        }
        if (dir == null) {
            return
        }
        cleanFilesInDir(
            dir,
            listOf(".aac", ".mp4", ".jpeg", ".jpg", ".png"),
            null
        )
    }

    /**
     * 清除录制缓存，保留传入的路径
     */
    private fun cleanSelectedPaths(obj: Any?) {
        if (obj == null) {
            return
        }

        if (obj !is Array<*>) {
            return
        }

        // Non-String items are skipped, so only string paths are kept from deletion.
        val paths = ArrayList<String>()
        for(item in obj) {
            if (item is String) {
                paths.add(item)
            }
        }

        val context = BaseApp.getInstance().applicationContext?: return
        // Same directory choice and suffix list as cleanRecordEditCache, with the given paths
        // passed as the keep list.
        val dir = if (SDCardUtil.isSDCardEnable()) {
            context.getExternalFilesDir(RECORD_EDIT_DIR_NAME)
        } else {
            context.cacheDir
        }
        if (dir == null) {
            return
        }

        cleanFilesInDir(
            dir,
            listOf(".aac", ".mp4", ".jpeg", ".jpg", ".png"),
            paths
        )
    }

    /**
     * 清除录制缓存与贴纸录制缓存
     */
    private fun cleanRecordCaches() {
        cleanRecordEditCache()
        cleanStickerRecordCache()
    }

    private fun cleanStickerRecordCache() {
        val context = BaseApp.getInstance().applicationContext?: return
        // Falls back to cacheDir when external storage is unavailable; only .mp4 entries directly
        // inside mediaClip are removed.
        var root: File? = context.getExternalFilesDir(null)
        if (root == null) {
            root = context.cacheDir
        }
        if (root == null) {
            return
        }
        val file = File(root, "mediaClip")
        Logger2.d(TAG, "cleanStickerRecordCacheVideo, sticker dir:" + file.absolutePath)
        cleanFilesInDir(
            file,
            listOf(".mp4"),
            null
        )
    }

    /**
     * 删除目录下符合后缀、未被使用、未被排除且不晚于截止时间的文件
     */
    private fun cleanFilesInDir(
        dir: File,
        suffix: List<String>?,
        expandPaths: List<String>?
    ) {
        // A missing directory, one that cannot be listed (listFiles returns null) or an empty one
        // ends the call; only direct children are examined.
        if (!dir.exists()) {
            return
        }

        val files = dir.listFiles()?: return

        if (files.isEmpty()) {
            return
        }

        for(file in files) {
            if (file == null) {
                continue
            }

            // Files that VsAutoCleanManager reports as in use are always kept, whatever the other
            // checks say.
            if (VsAutoCleanManager.getInstance().isFileUsed(file, null)) {
                continue
            }

            if (!matchesSuffix(file, suffix)) {
                continue
            }

            // expandPaths is the per-call keep list; excludedPaths below is the long-lived list
            // built up by addExcludePath.
            if (isExcludedPath(file, expandPaths)) {
                continue
            }

            if (isExcludedPath(file, excludedPaths)) {
                continue
            }

            // This limits deletion only during a reset with a positive cutoff.
            if (!isWithinCutoff(file)) {
                continue
            }

            // The delete result is only logged; a failed delete does not stop the loop.
            val delete = CacheDirs.deleteFileOrDir(file)

            Logger2.d(TAG,
                "cleanFileExcludeDrafts, file:"
                        + file.absolutePath
                        + ", deleteResult:" + delete
            )
        }
    }

    /**
     * A null list matches every name; the check is case-sensitive, so clip.MP4 does not match
     * .mp4.
     */
    private fun matchesSuffix(file: File, suffix: List<String>?): Boolean {
        if (suffix == null) {
            return true
        }
        for(c in suffix) {
            if (file.name.endsWith(c)) {
                return true
            }
        }
        return false
    }

    /**
     * Compares by exact string equality with absolutePath, so a keep path written in another form,
     * such as with a trailing slash, does not protect the file.
     */
    private fun isExcludedPath(file: File, excludeFile: List<String>?): Boolean {
        if (excludeFile == null) {
            return false
        }
        for(c in excludeFile) {
            if (file.absolutePath == c) {
                return true
            }
        }
        return false
    }

    /**
     * For example, with useCutoff true and cutoffTime 1000, a file modified at 900 passes and one
     * modified at 1100 is kept; a null cutoffTime becomes Long.MAX_VALUE, so every file passes.
     */
    private fun isWithinCutoff(file: File): Boolean {
        if (useCutoff == null || !useCutoff!!) {
            return true
        }
        return file.lastModified() <= cutoffTime?: Long.MAX_VALUE
    }

    /**
     * Gets its context from VshowApplication rather than BaseApp and returns if there is none;
     * cleans four directories, image/crop and crop under each of the two getMediaRootDir roots,
     * with no suffix or keep-list filter.
     */
    private fun cleanImageCropCache() {
        val context = VshowApplication.getInstanceOrNull()?: return
        val internalImageRoot = File(MediaFileUtils.getMediaRootDir(context, true), "image")
        val sdCardImageRoot = File(MediaFileUtils.getMediaRootDir(context, false), "image")

        val internalCropRoot = File(internalImageRoot, "crop")
        val sdCardCropRoot = File(sdCardImageRoot, "crop")

        val internalCropUserRoot = File(
            MediaFileUtils.getMediaRootDir(context, true),
            "crop"
        )
        val sdCardCropUserRoot = File(
            MediaFileUtils.getMediaRootDir(context, false),
            "crop"
        )

        cleanFilesInDir(
            internalCropRoot,
            suffix = null,
            expandPaths = null
        )
        cleanFilesInDir(
            sdCardCropRoot,
            suffix = null,
            expandPaths = null
        )
        cleanFilesInDir(
            internalCropUserRoot,
            suffix = null,
            expandPaths = null
        )
        cleanFilesInDir(
            sdCardCropUserRoot,
            suffix = null,
            expandPaths = null
        )
    }

    /**
     * Holds a strong reference to impl for as long as the looper keeps running.
     */
    private class CleanHandler(
        looper: Looper,
        private val impl: AutoCleanDemoVideoImpl
    ): Handler(looper) {

        override fun handleMessage(msg: Message) {
            // Exceptions from any clean are caught and printed, so the looper thread keeps
            // handling later messages.
            try {
                impl.handleCleanMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
