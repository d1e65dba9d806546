/*
 * Keeps video upload records in a concurrent in-memory map, persists the whole map as one JSON
 * string in preferences, and starts transfers through FileTransportIntentService while posting
 * EventBeanUploadVideo events tagged with numeric kinds. Stored records are loaded lazily by init,
 * getList or addAll, with a one-time move from an older preference store. Nearly every change ends
 * in markStarted, which rewrites the full map. Most entries are keyed by video path, but put and
 * updateInfo use caller ids, so path lookups scan values. pendingFlag, guarded by the shared LOCK,
 * decides whether resumeNext may hand back a failed upload.
 */
package com.talriza.chat.data.uploadmanager

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.camera.edit.helper.VideoEditorCache
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.FileTransportIntentService
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.VideoCacheManager
import app.util2.AppPrefs
import app.util2.FileUtils2
import de.greenrobot.event.EventBus
import executor.AppExecutors
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import json.JsonUtils
import logging.Logger2
import app.storage2.EffectReportUtil
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class UploadVideoDraftService : UploadDraftStore {

    /**
     * Read without a lock by getList and addAll as a fast path, then checked again inside the
     * synchronized loadIfNeeded so the stored map is merged at most once.
     */
    @Volatile
    private var loaded = false

    /**
     * Set only through setPaused and reset by resumeNext on every call that finds it true, so one
     * setPaused(true) allows one resumeNext attempt; upload clears it when a transfer starts.
     */
    @Volatile
    private var pendingFlag = false

    /**
     * Set by onUploadQueued, then read and zeroed on the main thread for action 100113; zero means
     * no start time was recorded.
     */
    private var uploadStartMs = 0L

    /**
     * Read and zeroed for action 100112; while it is zero, that report falls back to
     * uploadDuration + 1 as its duration.
     */
    private var sendStartMs = 0L

    /**
     * Keyed by video file path, except entries added through put or updateInfo, which use the
     * given id.
     */
    private val uploadInfoMap = ConcurrentHashMap<String, AfUploadVideoInfo>()

    /**
     * Replaces any entry stored under the same path and persists the map.
     */
    private fun putUploadInfo(info: AfUploadVideoInfo) {
        uploadInfoMap[info.videoFile] = info
        markStarted()
    }

    /**
     * Scans values instead of looking up the key because put and updateInfo store entries
     * under an id, which need not equal the video file path.
     */
    private fun findByPath(path: String?): AfUploadVideoInfo? {
        // An empty path never matches, so it returns null before the scan.
        if (TextUtils.isEmpty(path)) return null
        // Returns the first match in the map's iteration order, which is unspecified, so when
        // several entries share a path, any one of them may be returned.
        for (info in uploadInfoMap.values) {
            if (info?.videoFile == path) {
                return info
            }
        }
        return null
    }

    private fun readUploadInfoMap(): Map<String, AfUploadVideoInfo>? {
        val json = AppPrefs.getInstance().getStringPreference(
            "upload_info",
            "video_upload_list",
            ""
        )
        // Reads the JSON string that saveUploadInfoMap writes under the same store and key.
        return JsonUtils.fromJsonMap(json, String::class.java, AfUploadVideoInfo::class.java)
    }

    @Synchronized
    private fun loadIfNeeded() {
        // Checked again under the monitor so a thread that waited on a concurrent load returns
        // without merging the entries twice.
        if (loaded) return

        var map: Map<String, AfUploadVideoInfo>?
        if (AppPreferences.getInstance().hasPreference(
                "upload_info",
                "video_upload_list"
            )
        ) {
            map = readUploadInfoMap()
        } else {
            // Move the list from the old preference store to the new one
            map = AppPreferences.getInstance().videoUploadList
            if (map != null) {
                // The migrated map is queued for writing to the new store before the old key is
                // removed.
                saveUploadInfoMap(map)
                AppPreferences.getInstance().removeKey("video_upload_list")
            }
        }

        if (map == null) {
            loaded = true
            return
        }

        // Entries with a null or empty path keep their state here, but putAll below still adds
        // them to the map.
        for (info in map.values) {
            if (info == null || TextUtils.isEmpty(info.videoFile)) continue
            // A record still marked as in progress when it was saved is loaded as failed, and
            // every loaded record becomes a draft.
            if (info.isUnderHandling) {
                info.setFailed()
            }
            if (!info.isDraft) {
                info.setAsDraft()
            }
        }
        // Stored entries overwrite any in-memory entries with the same key.
        uploadInfoMap.putAll(map)
        VideoEditorCache.getInstance().loadAsync()
        loaded = true
    }

    @SuppressLint("CheckResult")
    private fun saveUploadInfoMap(map: Map<String, AfUploadVideoInfo>?) {
        if (!map.isNullOrEmpty()) {
            // The live map is passed in, so it is serialized when the IO thread runs and holds
            // whatever it contains then, not a snapshot from the call; write errors go to the
            // empty error handler.
            Observable.just(map)
                .map { JsonUtils.toJson(it) }
                .map {
                    AppPrefs.getInstance().putStringPreference("upload_info", "video_upload_list", it)
                    true
                }
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
        } else {
            // An empty or null map is written as an empty string on the caller's thread.
            AppPrefs.getInstance().putStringPreference("upload_info", "video_upload_list", "")
        }
    }

    private fun publishUploadInfo(info: AfUploadVideoInfo, force: Boolean) {
        // Drops the editor cache entry for the record's url_config and passes the force flag to
        // the asynchronous video deletion.
        VideoEditorCache.getInstance().removeByPath(info.url_config)
        VideoCacheManager.getInstance().deleteVideoAsync(
            VshowApplication.getApp(),
            force, info
        )
    }

    @SuppressLint("CheckResult")
    private fun reportUploadStatus(action: Int, info: AfUploadVideoInfo, params: String, finish: Boolean) {
        var fileSize = 0L
        var uploadDuration = 0L
        // Size and elapsed time are filled only when finish is true; every caller in this class
        // passes false, so both stay 0.
        if (finish) {
            fileSize = info.getUploadBytes()
            uploadDuration = info.getUploadElapseMs()
        }
        // dataLog is read on an IO thread, and the report is built and sent on the main thread.
        Observable.just(1).map { info.dataLog }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dataLog ->
                val duration = if (action == 100113) {
                    // Example: with uploadStartMs 1000 and a clock of 6000 the duration is 5000;
                    // the field is then zeroed, so a second report without a new start uses
                    // uploadDuration + 1, which is 1 when finish is false.
                    val elapsed = if (uploadStartMs != 0L) SystemClock.elapsedRealtime() - uploadStartMs else (uploadDuration + 1)
                    uploadStartMs = 0L
                    elapsed
                } else if (action == 100112) {
                    val elapsed = if (sendStartMs != 0L) SystemClock.elapsedRealtime() - sendStartMs else (uploadDuration + 1)
                    sendStartMs = 0L
                    elapsed
                } else {
                    0L
                }
                val sessionId = "2"
                StatisticsManager.reportPageStatsWithDelay(
                    action,
                    info.logPathId,
                    info.time,
                    params,
                    info.tag,
                    dataLog,
                    info.getVideoId(),
                    fileSize,
                    uploadDuration,
                    info.getVideoRealSize(),
                    true,
                    duration,
                    sessionId
                )
            }, {
                LogUtils.debug(it.message)
            })
    }

    /**
     * Copies the upload record's size, path, cover, time and title into a display model owned by
     * the cached current user.
     */
    private fun toVideoInfo(uploadVideoInfo: AfUploadVideoInfo): AfVideoInfo {
        val info = AfVideoInfo()
        info.heigh = uploadVideoInfo.height
        info.width = uploadVideoInfo.width
        info.setUrl(uploadVideoInfo.videoFile)
        info.img_url = uploadVideoInfo.getPicFile()
        info.duration = uploadVideoInfo.time
        info.uploadtime = uploadVideoInfo.ts
        info.tips = uploadVideoInfo.title
        info.mUserinfo = CacheManager.getInstance().userInfo
        info.video_status = 1
        info.duetCameraType = uploadVideoInfo.duetCameraType
        return info
    }

    private fun reportEmptyVideoFile(info: AfUploadVideoInfo) {
        val params = EffectReportUtil.buildEffectParams(
            info, "3", null, "videoFile field is empty", 0, true)
        // Reported with action 100113 and item "3" so the missing path shows up under the same
        // action as a deleted file.
        reportUploadStatus(100113, info, params, false)
    }

    private fun reportComposerUpload(info: AfUploadVideoInfo) {
        val params = EffectReportUtil.buildEffectParams(
            info, "0", null, null, 0, true)
        // Uploads entered through isMvCutEnter skip the 100112 report.
        if (!info.isMvCutEnter) {
            reportUploadStatus(100112, info, params, false)
        }
    }

    private fun reportFileDeleted(info: AfUploadVideoInfo) {
        val params = buildExtra(info, 3, "video file deleted")
        reportUploadStatus(100113, info, params, false)
    }

    /**
     * Records the start time for the next 100113 duration and posts event kind 1.
     */
    fun onUploadQueued(info: AfUploadVideoInfo) {
        uploadStartMs = SystemClock.elapsedRealtime()
        EventBus.getDefault().post(EventBeanUploadVideo(info, 1))
    }

    /**
     * With the map empty, markStarted writes an empty string synchronously before the editors are
     * cleared.
     */
    override fun clear() {
        uploadInfoMap.clear()
        markStarted()
        VideoEditorCache.getInstance().clearEditors()
    }

    override fun put(id: String?, info: AfUploadVideoInfo?) {
        if (id == null) return
        if (info == null || TextUtils.isEmpty(info.videoFile)) return
        val videoId = id
        // An existing entry under the same id is kept, not replaced, yet the map is persisted
        // either way.
        if (!uploadInfoMap.containsKey(videoId)) {
            uploadInfoMap[videoId] = info
        }
        Logger2.log("UploadVideoManager", "putDraft: $info")
        markStarted()
    }

    /**
     * Loads stored records on first use, then skips finished uploads; the list holds the map's own
     * objects, so changing them changes the stored records.
     */
    override fun getList(): MutableList<AfUploadVideoInfo> {
        if (!loaded) {
            loadIfNeeded()
        }
        val list = mutableListOf<AfUploadVideoInfo>()
        for (info in uploadInfoMap.values) {
            if (info == null) continue
            if (info.isUploadDone()) continue
            LogUtils.infoWithTag("UploadVideoManager", "add upload video ${info.videoFile}")
            list.add(info)
        }
        return list
    }

    override fun addAll(infos: List<AfUploadVideoInfo>?) {
        if (infos == null) return
        // Loading first means stored entries cannot later overwrite the entries added here that
        // share a key.
        if (!loaded) {
            loadIfNeeded()
        }
        for (info in infos) {
            if (info != null) {
                // Unlike put, this replaces entries with the same path.
                uploadInfoMap[info.videoFile] = info
            }
        }
        markStarted()
    }

    override fun add(info: AfUploadVideoInfo?) {
        // Marks the record with status 3 and deletes its video file before removing it from the
        // store.
        info?.setStatus(3)
        FileUtils2.deleteFileByPath(info?.videoFile)
        if (info?.isDraft == true) {
            // Drafts are removed by scanning paths and their cached video is deleted with force;
            // other records are removed by exact key, so one stored under an id stays in the map,
            // and kind 5 is posted.
            removeByPath(info.videoFile)
            publishUploadInfo(info, true)
        } else {
            remove(info?.videoFile)
            EventBus.getDefault().post(EventBeanUploadVideo(info, 5))
        }
    }

    override fun removeByPath(path: String?) {
        if (path == null) return
        val info = findByPath(path) ?: return
        // Removal drops the entry found by scanning, whatever its key. The event carries that entry.
        uploadInfoMap.values.removeAll { it === info }
        // Kind 4 is posted and the map is persisted only when a matching entry was found.
        EventBus.getDefault().post(EventBeanUploadVideo(info, 4))
        markStarted()
    }

    override fun upload(context: Context?, info: AfUploadVideoInfo?, fromComposer: Boolean) {
        if (info == null) {
            Logger2.log("UploadVideoManager", "video info is null")
            return
        }
        // A record with no path is reported on a background executor and never enters the map.
        if (TextUtils.isEmpty(info.videoFile)) {
            Logger2.log("UploadVideoManager", "video info video file is null")
            AppExecutors.getInstance().defaultExecutor.execute {
                reportEmptyVideoFile(info)
            }
            return
        }
        if (info.isDraft) {
            info.setFormalVideo()
        }
        synchronized(LOCK) {
            // A new path is stored and announced with kind 3; for a known path the passed record
            // is not stored, and the method returns when that passed record is done or ongoing.
            if (!uploadInfoMap.containsKey(info.videoFile)) {
                uploadInfoMap[info.videoFile] = info
                EventBus.getDefault().post(EventBeanUploadVideo(info, 3))
            } else {
                if (info.isUploadDone() || info.isOngoing) {
                    Logger2.log("UploadVideoManager", "video info isUploadDone=${info.isUploadDone} isOnGoing= ${info.isOngoing}")
                    return
                }
            }
            if (!info.isUploadComposeError()) {
                info.setResumed()
            }
        }
        Logger2.log("UploadVideoManager", "upload fromComposer= $fromComposer")
        // Composer uploads send their 100112 report in the background and leave uploadStartMs
        // untouched; all others record the start time through onUploadQueued.
        if (fromComposer) {
            AppExecutors.getInstance().defaultExecutor.execute { reportComposerUpload(info) }
        } else {
            onUploadQueued(info)
        }
        Logger2.log("UploadVideoManager", "isUploadedFiles=${info.isUploadedFiles}")

        // Files already uploaded go to the check service; a video already uploaded, or one whose
        // file is still on disk, starts a transfer; otherwise the record is cancelled with kind
        // -1. Both start paths clear pendingFlag.
        if (info.isUploadedFiles) {
            info.setUploadTimestamp()
            setPaused(false)
            FileTransportIntentService.startCheckService(context, info)
        } else if (info.isVideoFileUpload || File(info.videoFile).exists()) {
            Logger2.log("UploadVideoManager", "video file is exists")
            info.setUploadTimestamp()
            setPaused(false)
            FileTransportIntentService.startUpload(context, info)
        } else {
            // A compose error keeps its own status instead of being overwritten with status 3.
            if (!info.isUploadComposeError()) {
                info.setStatus(3)
            }
            Logger2.log("UploadVideoManager", "upload cancel")
            AppExecutors.getInstance().defaultExecutor.execute { reportFileDeleted(info) }
            EventBus.getDefault().post(EventBeanUploadVideo(info, -1))
        }
        Logger2.log("UploadVideoManager", "upload: $info")
        markStarted()
    }

    override fun flush() {
        var active: AfUploadVideoInfo? = null
        // Re-posts progress for the first ongoing record found; which one is first is unspecified
        // if several are ongoing.
        for (info in uploadInfoMap.values) {
            if (info?.isOngoing == true) {
                active = info
                break
            }
        }
        if (active == null) return
        val progress = active.getPostProgress()
        updateStatus(progress, active)
    }

    override fun updateStatus(progress: Int, videoInfo: AfUploadVideoInfo) {
        // The progress event is posted even for records that are not in the map.
        val event = EventBeanUploadVideo(videoInfo, 2)
        event.progress = progress
        EventBus.getDefault().post(event)

        // Only an entry keyed by the record's path gets the progress and the video, music and
        // cover upload files copied in, and only then is the map persisted.
        val info = uploadInfoMap[videoInfo.videoFile]
        if (info != null) {
            info.setPostProgress(progress)
            videoInfo.setPostProgress(progress)
            info.updateUploadFile(videoInfo.getUploadFile("videoFile"))
            info.updateUploadFile(videoInfo.getUploadFile("musicFile"))
            info.updateUploadFile(videoInfo.getUploadFile("coverFile"))
            markStarted()
        }
    }

    // Returns the most recently failed upload, unless one is running or a video is being composed
    @Synchronized
    override fun resumeNext(): AfUploadVideoInfo? {
        synchronized(LOCK) {
            if (!pendingFlag) {
                return null
            }
            // The flag is used up before the composing and ongoing checks, so a call that returns
            // null for those reasons still needs another setPaused(true).
            pendingFlag = false
            if (VideoComposer.getInstance().isComposing) {
                return null
            }
            var latest: AfUploadVideoInfo? = null
            for (info in uploadInfoMap.values) {
                if (info == null) continue
                if (info.isOngoing) {
                    return null
                }
                if (info.isUploadFailed) {
                    // Because the comparison starts at 0, a failed record with a timestamp of 0 or
                    // less is never chosen; with failures at 100 and 250, the one at 250 is
                    // returned.
                    val latestTs = latest?.uploadTimestamp ?: 0L
                    if (info.uploadTimestamp > latestTs) {
                        latest = info
                    }
                }
            }
            return latest
        }
    }

    override fun updateInfo(oldId: String?, newId: String?, info: AfUploadVideoInfo?) {
        if (oldId == null || newId == null || info == null) return
        // Removes oldId whether or not it existed and stores the record under newId, which need
        // not be its path.
        uploadInfoMap.remove(oldId)
        uploadInfoMap[newId] = info
        markStarted()
    }

    override fun save(info: AfUploadVideoInfo?) {
        if (info == null) return
        // Failed status is not set on records marked as a compose error; either way the record is
        // stored under its path.
        if (!info.isUploadComposeError()) {
            info.setFailed()
        }
        putUploadInfo(info)
    }

    override fun getVideoInfo(id: String?): AfVideoInfo? {
        if (id == null) return null
        val videoId = id
        // Exact key lookup, unlike findByUri, which scans by path.
        val uploadVideoInfo = uploadInfoMap[videoId] ?: return null
        return toVideoInfo(uploadVideoInfo)
    }

    override fun discard(info: AfUploadVideoInfo?) {
        // Every other record is dropped; with a null argument the map ends up empty and the editor
        // cache is left as it is.
        uploadInfoMap.clear()
        if (info != null) {
            uploadInfoMap[info.videoFile] = info
            val keepUrlConfig = info.url_config
            VideoEditorCache.getInstance().keepOnly(keepUrlConfig)
        }
        markStarted()
    }

    override fun remove(id: String?) {
        if (id == null) return
        val videoId = id
        // The editor cache entry is dropped and the map persisted only when a record was actually
        // removed.
        val removed = uploadInfoMap.remove(videoId)
        if (removed != null) {
            markStarted()
            VideoEditorCache.getInstance().removeByPath(removed.url_config)
        }
    }

    private fun buildExtra(videoInfo: AfUploadVideoInfo, itemId: Int, detail: String): String {
        val params = EffectReportUtil.buildEffectParams(
            videoInfo,
            itemId.toString(),
            null,
            detail,
            0,
            true
        )
        return params
    }

    override fun findByUri(uri: String?): AfUploadVideoInfo? {
        return findByPath(uri)
    }

    override fun getAll(): Map<String, AfUploadVideoInfo> {
        // Returns the live map, so changes made through it skip markStarted and are not persisted.
        return uploadInfoMap
    }

    override fun init(context: Context) {
        // The context is not used; this only triggers the lazy load.
        loadIfNeeded()
    }

    override fun setPaused(paused: Boolean) {
        synchronized(LOCK) {
            pendingFlag = paused
        }
    }

    override fun markStarted() {
        // Always writes the whole map, so a change to one record rewrites every record.
        saveUploadInfoMap(uploadInfoMap)
    }

    /**
     * These four delegate to UploadDraftStore.UploadDraftHelper, passing this store.
     */
    override fun hasPending(): Boolean = UploadDraftStore.UploadDraftHelper.hasUnderHandling(this)

    override fun getLatest(): AfUploadVideoInfo? = UploadDraftStore.UploadDraftHelper.findLatestUnfinished(this)

    override fun hasUnfinished(): Boolean = UploadDraftStore.UploadDraftHelper.hasUnfinished(this)

    override fun reset() = UploadDraftStore.UploadDraftHelper.recoverDrafts(this)

    companion object {
        private val instance by lazy { UploadVideoDraftService() }
        // Held in the companion, so this lock is shared by every instance of the class.
        private val LOCK = Any()
    }
}
