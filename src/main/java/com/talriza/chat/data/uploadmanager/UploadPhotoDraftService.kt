/*
 * Keeps a map of photo upload entries, stored as JSON in MMKV, and restores it in init. Each
 * upload runs buildAfUploadInfo, which scales the chosen images, zips them and points videoFile at
 * the zip. enqueueUpload then registers the entry and calls
 * FileTransportIntentService.startUpload. Progress, success and removal come back through
 * updateStatus, updateInfo, add and remove, which change the map, post EventBeanUploadVideo events
 * and call saveData to rewrite the stored map. init must run first, because appContext, used for
 * the photo and cover paths, stays null until then.
 */
package com.talriza.chat.data.uploadmanager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.text.TextUtils
import com.aliyun.downloader.zipprocessor.ZipUtils
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.camera.edit.helper.VideoEditorCache
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils
import com.talriza.chat.camera.upload.photo.PhotoMMKV
import com.talriza.chat.data.FileTransportIntentService
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.utils.VideoFileUtils
import app.util2.FileUtils2
import de.greenrobot.event.EventBus
import executor.AppExecutors
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import json.JsonUtils
import logging.Logger2
import app.storage2.EffectReportUtil
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class UploadPhotoDraftService : UploadDraftStore {

    private val logTag: String = "UploadPhotoDraftService"

    /**
     * Guards the check-then-insert in enqueueUpload, so two concurrent enqueues of one uuid cannot
     * both insert and post the queued event.
     */
    private val lock: Any = Any()

    /**
     * Set only by init; buildAfUploadInfo passes it to VideoFileUtils to build the photo and cover
     * directories.
     */
    private var appContext: Context? = null

    /**
     * Holds the paused state: setPaused writes it, enqueueUpload clears it, and resumeNext runs
     * only when it is true, clearing it in the same atomic step.
     */
    private val uploadingFlag: AtomicBoolean = AtomicBoolean(false)

    /**
     * Subscription of the build that is running. While it is live, further upload calls return
     * early; both terminal callbacks dispose it to reopen that gate.
     */
    private var uploadDisposable: Disposable? = null

    private var initialized = false

    /**
     * Elapsed-realtime mark taken in enqueueUpload. reportUploadStatus turns it into a duration
     * for event 100113 and resets it to zero.
     */
    private var composeStartMs = 0L
    private var uploadStartMs = 0L


    // 存储待上传的任务
    private val mQueue: ConcurrentHashMap<String, AfUploadPhotoInfo> =
        ConcurrentHashMap<String, AfUploadPhotoInfo>()

    /**
     * Restores entries from the JSON under k_photo_draft. Nothing is written back here, so the
     * adjusted states reach storage only on the next saveData.
     */
    override fun init(context: Context) {
        appContext = context
        val valueStr = PhotoMMKV.mmkv.getString("k_photo_draft","")
        val map = JsonUtils.parseMap(
            valueStr,
            String::class.java,
            AfUploadPhotoInfo::class.java
        )
        map?.let {
            for (info in it.values) {
                // Only entries with a videoFile are adjusted; the others are still added unchanged
                // by putAll below.
                if (info != null && !TextUtils.isEmpty(info.videoFile)) {
                    // An entry still under handling when the map was stored is marked failed, and
                    // then made a draft like every other restored entry.
                    if (info.isUnderHandling) {
                        info.setFailed()
                    }
                    if (!info.isDraft) {
                        info.setAsDraft()
                    }
                }
            }
            mQueue.putAll(map)
        }

        // The cache loads asynchronously, so initialized becomes true before that load finishes.
        VideoEditorCache.getInstance().loadAsync()
        initialized = true
    }

    //存储等待上传的视频
    override fun getList(): List<AfUploadVideoInfo> {
        // Builds a new list of the entries whose upload is not done, so later map changes do not
        // alter it.
        val todo : MutableList<AfUploadPhotoInfo> = mutableListOf()
        for (info in mQueue.values) {
            if (!info.isUploadDone) todo.add(info)
        }
        return todo
    }

    /**
     * Keys the entry by the given path, not by its uuid. A null path or a non-photo info is
     * ignored without saving.
     */
    override fun put(path: String?, info: AfUploadVideoInfo?) {
        if (path==null) return
        if (info is AfUploadPhotoInfo) {
            mQueue[path] = info
            saveData()
        }
    }

    //重新发送正在上传任务的进度
    override fun flush() {
        // Re-posts stored progress only for the first ongoing entry the map yields; updateStatus
        // also saves again.
        for (info in mQueue.values) {
            if (info.isOngoing) {
                val postProgress: Int = info.postProgress
                updateStatus(postProgress, info)
                break
            }
        }
    }

    /**
     * Keys entries by videoFile here and skips non-photo items, yet saveData runs even when
     * nothing was added.
     */
    override fun addAll(list: List<AfUploadVideoInfo>?) {
        list?:return
        for (info in list) {
            if (info is AfUploadPhotoInfo) {
                mQueue[info.videoFile] = info
            }
        }
        saveData()
    }

    override fun upload(context: Context?, info: AfUploadVideoInfo?, flag: Boolean) {

        // A null info and a non-photo info are both dropped with the same log message.
        info?: kotlin.run {
            Logger2.logger.log(logTag, "video info is null")
            return
        }

        if (info !is AfUploadPhotoInfo) {
            Logger2.logger.log(logTag, "video info is null")
            return
        }

        //正在上传的话，等待上传完成
        if (uploadDisposable != null && !uploadDisposable!!.isDisposed) {
            // A call made while a build is live is dropped, not queued, so the caller must call
            // upload again later.
            Logger2.logger.log(logTag, "uploading , wait")
            return
        }

        // Scaling, zipping and enqueueUpload all run on the io scheduler; only the callbacks move
        // to the main thread.
        buildAfUploadInfo(info)
            .map { newAfUploadVideoInfo ->
                val ctx = context ?: BaseApp.getInstance()
                // The Boolean from enqueueUpload reaches onSuccess unread, so a refused enqueue
                // and a started one both just reopen the gate.
                enqueueUpload(ctx, newAfUploadVideoInfo)
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSubscribe(disposable: Disposable) {
                    // Stored before the work starts, which closes the gate checked above.
                    uploadDisposable = disposable
                }

                override fun onSuccess(isStarted: Boolean) {
                    if (uploadDisposable != null && !uploadDisposable!!.isDisposed) {
                        uploadDisposable!!.dispose()
                    }
                }

                // Any exception thrown while building or enqueueing marks the entry, and
                // enqueueUpload later skips setResumed for it.
                override fun onError(e: Throwable) {
                    // 构建上传信息错误
                    info.setUploadComposeError()
                    if (uploadDisposable != null && !uploadDisposable!!.isDisposed) {
                        uploadDisposable!!.dispose()
                    }
                }
            })

    }

    /**
     * Posts event code 2 on every call. The progress is stored and saved only when the info's uuid
     * is in the queue, and it is set on both the stored and the passed object.
     */
    override fun updateStatus(progress: Int, videoInfo: AfUploadVideoInfo) {
        if (videoInfo is AfUploadPhotoInfo){
            val event = EventBeanUploadVideo(videoInfo, 2)
            event.progress = progress
            EventBus.getDefault().post(event)

            val afUploadVideoInfoFind = mQueue[videoInfo.uuid]
            if (afUploadVideoInfoFind != null) {
                afUploadVideoInfoFind.postProgress = progress
                videoInfo.postProgress = progress

                //持久化保存变更信息
                saveData()
            }
        }
    }

    /**
     * Returns early on any null argument. Otherwise it moves the entry from oldPath to its uuid
     * key and schedules deletion of its source folder.
     */
    override fun updateInfo(oldPath: String?, videoId: String?, info: AfUploadVideoInfo?) {
        oldPath?:return
        videoId?:return
        info?:return
        if (info is AfUploadPhotoInfo){
            Logger2.logger.log(logTag, "uploadSuccessAndPutVideoId :" + info.uuid)
            mQueue.remove(oldPath)
            mQueue[info.uuid] = info

            // 上传成功，延时删除源文件
            deleteSourceDelay(info)
            saveData()
        }
    }

    /**
     * Returns the live map itself, so callers see later changes.
     */
    override fun getAll(): Map<String, AfUploadPhotoInfo> {
        return mQueue
    }

    override fun getVideoInfo(videoId: String?): AfVideoInfo? {
        return null
    }

    /**
     * Stores the info under its uuid with status 0 before saving.
     */
    override fun save(info: AfUploadVideoInfo?) {
        if (info is AfUploadPhotoInfo) {
            mQueue[info.uuid] = info
            info.setStatus(0)
            saveData()
        }
    }

    /**
     * Empties the whole queue first, so afterwards it holds at most this info; a null or non-photo
     * info leaves it empty, and saveData clears storage at once.
     */
    override fun discard(info: AfUploadVideoInfo?) {
        mQueue.clear()
        if (info is AfUploadPhotoInfo) {
            mQueue[info.uuid] = info
        }

        saveData()

    }

    /**
     * Sets status 3 and schedules source deletion. A draft is removed through removeByPath, which
     * posts event code 4; any other entry goes through remove, followed by event code 5.
     */
    override fun add(info: AfUploadVideoInfo?) {
        if (info is AfUploadPhotoInfo) {
            info.setStatus(3)
            deleteSourceDelay(info)

            if (info.isDraft) {
                // 如果视频是草稿，做草稿上传成功的处理
                removeByPath(info.uuid)
            } else {
                remove(info.uuid)
                // 上传成功
                EventBus.getDefault().post(EventBeanUploadVideo(info, 5))
            }
        }
    }

    /**
     * Tries the argument as a key first. If nothing is stored there, it scans for the first entry
     * whose videoId matches and removes that entry by uuid.
     */
    override fun remove(videoId: String?) {
        if (mQueue.remove(videoId) == null) {
            // toList copies the values, so the scan does not walk the live map.
            val iterator: Iterator<AfUploadPhotoInfo> = mQueue.values.toList().iterator()
            var info: AfUploadPhotoInfo?
            do {
                if (iterator.hasNext()) {
                    info = iterator.next()
                } else {
                    return
                }
            } while (info?.videoId != videoId)
            // Saves only when this remove actually took an entry out.
            if (mQueue.remove(info?.uuid) != null) {
                saveData()
            }
        } else {
            saveData()
        }
    }

    /**
     * Looks up by key only, and posts event code 4 before saving; an unknown path returns without
     * posting anything.
     */
    override fun removeByPath(path: String?) {
        path?:return

        val afUploadVideoInfoFind = findUploadVideoInfo(path)
        afUploadVideoInfoFind?:return

        mQueue.remove(path)

        EventBus.getDefault().post(EventBeanUploadVideo(afUploadVideoInfoFind, 4))
        saveData()
    }

    override fun resumeNext(): AfUploadVideoInfo? {
        // Proceeds only when the flag was true, and clears it even when nothing is returned, so a
        // second call right after yields null.
        if (uploadingFlag.compareAndSet(true, false)) {
            var first: AfUploadVideoInfo? = null
            for (i in mQueue.values) {
                // Meeting an ongoing entry before any failed one returns null.
                if (i.isOngoing) {
                    return null
                }
                // Only the first failed entry the map yields is checked: it is returned if its
                // upload timestamp is positive, and otherwise null is returned. Example: failed
                // entries with timestamps 0 and then 5 give null.
                if (i.isUploadFailed) {
                    if (i.uploadTimestamp > 0L) {
                        first = i
                    }
                    return first
                }
            }
            return first
        }
        return null
    }

    override fun setPaused(paused: Boolean) {
        uploadingFlag.set(paused)
    }

    override fun findByUri(uri: String?): AfUploadVideoInfo? = UploadDraftStore.UploadDraftHelper.findByFile(this, uri)

    override fun hasPending(): Boolean = UploadDraftStore.UploadDraftHelper.hasUnderHandling(this)

    override fun getLatest(): AfUploadVideoInfo? = UploadDraftStore.UploadDraftHelper.findLatestUnfinished(this)

    override fun markStarted() = saveData()

    override fun hasUnfinished(): Boolean = UploadDraftStore.UploadDraftHelper.hasUnfinished(this)

    override fun reset() = UploadDraftStore.UploadDraftHelper.recoverDrafts(this)

    /**
     * An empty queue is written synchronously. Otherwise the map is serialized and written on the
     * io scheduler, so the stored JSON shows the map as it is when that task runs.
     */
    fun saveData() {
        if (mQueue.isEmpty()) {
            PhotoMMKV.mmkv.putString("k_photo_draft", "")
            return
        }

        val all = Observable.just(mQueue).map { map ->
            return@map JsonUtils.toJson(map)
        }.map { info ->
            PhotoMMKV.mmkv.putString("k_photo_draft", info)
            return@map true
        }.subscribeOn(Schedulers.io())

        // Both callbacks are empty, so a serialization or write failure is dropped.
        all.subscribe({ onSuccess -> }, { onError -> })


    }

    /**
     * Returns false without starting anything when videoFile is empty or a known entry is done or
     * ongoing. Otherwise it returns true after the transport has been started.
     */
    private fun enqueueUpload(
        context: Context,
        newAfUploadVideoInfo: AfUploadPhotoInfo
    ): Boolean {
        if (TextUtils.isEmpty(newAfUploadVideoInfo.videoFile)) {
            Logger2.logger.log(logTag, "video info video file is null")
            // The empty-file report runs on the default executor, off the calling thread.
            AppExecutors.getInstance().defaultExecutor.execute {
                reportEmptyVideoFile(newAfUploadVideoInfo)
            }
            return false
        }

        // 草稿转为正式视频
        if (newAfUploadVideoInfo.isDraft) {
            newAfUploadVideoInfo.setFormalVideo()
        }

        synchronized(lock) {
            // A new uuid is inserted and announced with event code 3. A known uuid continues only
            // when its entry is neither done nor ongoing, and the map keeps whatever object it
            // already held.
            if (!mQueue.containsKey(newAfUploadVideoInfo.uuid)) {
                mQueue[newAfUploadVideoInfo.uuid] = newAfUploadVideoInfo
                EventBus.getDefault().post(EventBeanUploadVideo(newAfUploadVideoInfo, 3))
            } else if (newAfUploadVideoInfo.isUploadDone || newAfUploadVideoInfo.isOngoing) {
                Logger2.logger.log(
                    logTag,
                    "video info isUploadDone=${newAfUploadVideoInfo.isUploadDone} isOnGoing= ${newAfUploadVideoInfo.isOngoing}"
                )
                return false
            }
            // An entry that failed in an earlier build is not passed to setResumed.
            if (!newAfUploadVideoInfo.isUploadComposeError) {
                newAfUploadVideoInfo.setResumed()
            }
        }

        // Start mark for the duration that reportUploadStatus sends with event 100113.
        composeStartMs = SystemClock.elapsedRealtime()
        // Post event
        EventBus.getDefault().post(EventBeanUploadVideo(newAfUploadVideoInfo, 1))
        // resumeNext checks this timestamp before returning a failed entry.
        newAfUploadVideoInfo.setUploadTimestamp()
        // Clears the flag, so resumeNext returns null until setPaused(true) is called.
        setPaused(false)

        FileTransportIntentService.startUpload(context, newAfUploadVideoInfo)
        Logger2.logger.log(logTag, "upload: $newAfUploadVideoInfo")
        saveData()
        return true
    }

    private fun reportEmptyVideoFile(info: AfUploadPhotoInfo) {
        val effectParams =
            EffectReportUtil.buildEffectParams(info, "3", null, "videoFile field is empty", 0, true)
        // isFinal is false, so the byte count and the final elapsed time are sent as zero.
        reportUploadStatus(100113, info, effectParams, false)
    }

    @SuppressLint("CheckResult")
    private fun reportUploadStatus(
        event: Int,
        videoInfo: AfUploadVideoInfo,
        extra: String?,
        isFinal: Boolean
    ) {
        val finalFileSize: Long = if (isFinal) videoInfo.uploadBytes else 0L
        val finalElapseMs: Long = if (isFinal) videoInfo.uploadElapseMs else 0L
        // dataLog is read on the io scheduler. The report is built on the main thread, where the
        // start marks are read and reset.
        Observable.just(1)
            .map {
                return@map videoInfo.dataLog
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Uses the matching start mark when set, else finalElapseMs plus one, and then
                // resets the mark. Example: a mark of 1000 at a clock of 4000 gives 3000; with no
                // mark and a non-final report the value is 1.
                val elapseTime = when (event) {
                    100113 -> (if (composeStartMs != 0L) SystemClock.elapsedRealtime()-composeStartMs else finalElapseMs + 1L)
                        .also { composeStartMs = 0 }
                    100112 -> (if (uploadStartMs != 0L) SystemClock.elapsedRealtime()-uploadStartMs else finalElapseMs + 1L)
                        .also { uploadStartMs = 0 }
                    else -> 0L
                }
                StatisticsManager.reportPageStatsWithDelay(
                    event,
                    videoInfo.logPathId,
                    videoInfo.time,
                    extra,
                    videoInfo.tag,
                    it,
                    videoInfo.videoId,
                    finalFileSize,
                    finalElapseMs,
                    videoInfo.videoRealSize,
                    true,
                    elapseTime,
                    "1"
                )
            }, {
                // Failures while reading dataLog or reporting are only logged.
                LogUtils.debug(it.message)
            })
    }



    /**
     * The queue is now empty, so saveData writes storage synchronously.
     */
    override fun clear() {
        mQueue.clear()
        saveData()
    }

    private fun findUploadVideoInfo(uuid: String?): AfUploadPhotoInfo? {
        if (TextUtils.isEmpty(uuid)) return null
        return mQueue[uuid]
    }

    private fun deleteSourceDelay(uploadVideoInfo: AfUploadPhotoInfo){
        // 延时5秒后删除源文件目录
        Logger2.logger.log(logTag, "deleteSourceDelay 1 :" + uploadVideoInfo.uuid)
        // Deletes the entry's folder five seconds later. A folder that is missing at subscription
        // ends in the empty error callback.
        Single.just(uploadVideoInfo)
            .flatMap { photoInfo ->
                val photoDir = VideoFileUtils.getPhotoDir(BaseApp.getInstance()) + photoInfo.uuid
                val sourceFile = File(photoDir)
                if (sourceFile.exists()) {
                    Single.just(sourceFile)
                }else{
                    Single.error<File>(FileNotFoundException())
                }
            }
            .delay(5,TimeUnit.SECONDS)
            .subscribe({
               Logger2.logger.log(logTag, "deleteSourceDelay 2: " + uploadVideoInfo.uuid)
               FileUtils2.deleteRecursively(it)
            },{

        })
    }

    // 缩放图片并打包成zip，生成上传信息
    private fun buildAfUploadInfo(afUploadPhotoInfo: AfUploadPhotoInfo): Single<AfUploadPhotoInfo> {
        // The work sits inside map, so nothing runs until upload subscribes, and it then runs on
        // the io scheduler.
        return Single.just(afUploadPhotoInfo)
            .map {
                //生成md5
                var zipName = ""
                // Scaled copies go into a dif folder under the uuid folder. It is created, or
                // emptied of direct children, so only this build's files get zipped.
                val directory = VideoFileUtils.getPhotoDir(appContext) + afUploadPhotoInfo.uuid + File.separator + "dif"
                val mediaDir = File(directory)
                val isExists = mediaDir.exists()
                if (!isExists) {
                    mediaDir.mkdirs()
                } else {
                    val listFiles = mediaDir.listFiles()
                    if (listFiles != null) {
                        for (keyFile in listFiles) {
                            keyFile.delete()
                        }
                    }
                }
                afUploadPhotoInfo.mediaList?.let { list->
                    for (info in list) {
                        // Uses the cropped image when there is one, otherwise the original.
                        val srcPath = info.cropFilePath ?: info.filePath
                        // The scaled file is named by the MD5 of the source path string, not of
                        // its content.
                        val md5Name = UseOkHttp.getStringMD5(srcPath)
                        val md5file = directory + File.separator + md5Name + "."
                        // With inJustDecodeBounds set, the decode allocates no bitmap and only
                        // fills the size and MIME fields.
                        val options = BitmapFactory.Options()
                        options.inSampleSize = 1
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(srcPath, options)

                        val format = getImageExtension(options)
                        val md5file2 = md5file + format

                        // Writes the scaled copy, passing 720 by 720 as the bounds.
                        BitmapFileUtils.scaleImageFile(srcPath, md5file2, 720, 720)

                        val file = File(md5file2)
                        // The content MD5 of the scaled file is stored on the item and appended to
                        // zipName. These hashes, in list order, decide the zip's name below.
                        info.md5 = UseOkHttp.getFileMD5(file)
                        zipName += info.md5
                        // The same bounds-only options now read the scaled file, so width and
                        // height describe the uploaded copy.
                        BitmapFactory.decodeFile(md5file2, options)
                        info.width = options.outWidth
                        info.height = options.outHeight
                    }
                }

                // A cover is processed only when it has no crop path yet; setting cropFilePath at
                // the end makes later builds skip it.
                afUploadPhotoInfo.coverMedia?.let { cover->

                    if (cover.cropFilePath.isNullOrEmpty()) {
                        val srcPath = cover.filePath
                        val coverDir = File(VideoFileUtils.getCoverDir(appContext))
                        if (!coverDir.exists()) {
                            coverDir.mkdirs()
                        }
                        val md5Name = UseOkHttp.getStringMD5(srcPath)
                        val md5file = VideoFileUtils.getCoverDir(appContext) + md5Name + "."

                        val options = BitmapFactory.Options()
                        options.inSampleSize = 1
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(srcPath, options)

                        val format = getImageExtension(options)
                        val md5file2 = md5file + format

                        // An existing scaled cover is reused, and its width and height are then
                        // left unchanged.
                        if (!File(md5file2).exists()) {
                            BitmapFileUtils.scaleImageFile(srcPath, md5file2, 720, 720)
                            BitmapFactory.decodeFile(md5file2, options)
                            cover.width = options.outWidth
                            cover.height = options.outHeight
                        }

                        cover.cropFilePath = md5file2
                    }

                }


                // Example: item hashes a1 and b2 give zipName a1b2, and the zip is named by the
                // MD5 of that. The same scaled content in the same order maps to the same zip,
                // which is not rebuilt if it exists.
                val md5Name = UseOkHttp.getStringMD5(zipName)
                val photoDir = VideoFileUtils.getPhotoDir(appContext) + afUploadPhotoInfo.uuid + File.separator + md5Name + ".zip"
                val file = File(photoDir)
                if (!file.exists()){
                    //压缩
                    ZipUtils.zip(directory, photoDir)
                }
                // The dif folder is removed once the zip is written.
                FileUtils2.deleteRecursively(mediaDir)
                // videoFile now holds the zip path, which enqueueUpload requires to be non-empty.
                afUploadPhotoInfo.videoFile = photoDir
                afUploadPhotoInfo.buildUploadPhotoInfo()//生成参数
                return@map afUploadPhotoInfo
            }
    }

    /**
     * Returns the extension without a dot, because callers already end the name with one. A
     * missing or unknown MIME type yields png. Example: image/jpeg gives jpg.
     */
    private fun getImageExtension(sourceOptions: BitmapFactory.Options): String? {

        val outMimeType = sourceOptions.outMimeType ?: return "png"

        var extension = ".png"
        val mime = outMimeType.lowercase(Locale.ROOT)

        if (mime.contains("png")) {
            extension = ".png"
        } else if (mime.contains("jpeg") || mime.contains("jpg")) {
            extension = ".jpg"
        } else if (mime.contains("webp")) {
            extension = ".webp"
        }

        var types = "png"

        when (extension) {
            ".png" -> types = "png"
            ".jpg" -> types = "jpg"
            ".webp" -> types = "webp"
        }
        return types
    }
}
