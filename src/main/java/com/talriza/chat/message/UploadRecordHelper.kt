/*
 * Keeps bookkeeping for file uploads in two stores. The first is AccountManager: one string entry
 * per uploadId holds a JSON map of per-block failure counts and server-reported byte totals, and a
 * separate int entry holds a retry counter. The second is EventCache, where events mark a file
 * upload as in progress in the current process. A file's start is recorded with
 * recordUploadStartAsync; when its request ends, increaseFailedTimes or addSuccessUploadTimes
 * removes its events and updates the JSON map. abortStaleUploads reports as failed any in-progress
 * events left by another process id, and the read methods load the map back until clearUploadInfo
 * or a successful post in buildFailedEffectJson removes it.
 */
package com.talriza.chat.message

import android.os.Process
import android.text.TextUtils
import app.events.EventCache
import com.google.gson.reflect.TypeToken
import com.talriza.chat.base.app.LogVideoParams
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.data.PublishManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo.FileUploadInfo
import com.talriza.chat.utils.AccountManager
import app.util2.AndroidUtils
import executor.AppExecutors
import json.JsonUtils
import logging.Logger2

object UploadRecordHelper {

    /**
     * 清除该上传任务的记录及失败次数
     */
    private fun clearUploadRecord(key: String) {
        // The first key holds the JSON map written by increaseFailedTimes and
        // addSuccessUploadTimes; the second is the int counter kept by incrementFailedTimes.
        AccountManager.getInstance().removeKey(key)
        AccountManager.getInstance().removeKey("failed_times_$key")
    }

    /**
     * 计算Range的长度
     */
    private fun getRangeLength(range: String?): Long {
        var len: Long = 0
        // A null range gives 0.
        range ?: return len
        // For a multi-part range, only parts whose parsed end exceeds the start and is positive
        // are added; e.g. parts parsed as [0,100] and [200,300] give 100 + 100 = 200.
        if (range.contains(",")) {
            range.split(",".toRegex()).forEach {
                val rangeArray = AndroidUtils.parseLongRange(it)
                if (rangeArray[0] < rangeArray[1] && rangeArray[1] > 0) {
                    len += rangeArray[1] - rangeArray[0]
                }
            }
        } else {
            // A single range is used as parsed, giving end minus start with no check on the two
            // values.
            val rangeArray = AndroidUtils.parseLongRange(range)
            len = rangeArray[1] - rangeArray[0]
        }
        return len
    }

    //清除非当前进程遗留的上传事件，并将对应任务回调为失败
    fun abortStaleUploads() {
        // Events of type 100113 in state 5 are the in-progress markers written by
        // recordUploadStart, with the writing process id in video_id; markers from the current
        // process are left untouched.
        EventCache.getInstance().queryEvents(5, 100113)?.forEach {
            if (!TextUtils.equals(it.video_id, Process.myPid().toString())) {
                // extra_2 holds the video info JSON saved when the marker was created. The event
                // is removed even when that JSON cannot be parsed, and in that case no failure is
                // reported.
                val videoInfo = JsonUtils.fromJson(it.extra_2, AfUploadVideoInfo::class.java) as AfUploadVideoInfo?
                EventCache.getInstance().removeEvent(it)
                videoInfo?.also { info ->
                    PublishManager.getInstance().onAllFilesFailed(info, 5, "abort PID:" + it.video_id + ":" + Process.myPid())
                }
            }
        }
    }

    /**
     * Runs on the executor thread from recordUploadStartAsync. Events matching the uploadId, md5
     * and path are looked up, and those written by this process get buffer_count raised by one, so
     * repeated starts in one process share a single event.
     */
    private fun recordUploadStart(videoInfo: AfUploadVideoInfo?, fileUploadInfo: FileUploadInfo?) {
        if (videoInfo == null || fileUploadInfo == null) {
            return
        }
        val eventList = EventCache.getInstance().queryEventsByFilter(5, 100113, videoInfo.uploadId, fileUploadInfo.md5, fileUploadInfo.path)
        val eventUpdate = mutableListOf<Event1Min>()
        eventList?.forEach {
            if (TextUtils.equals(it.video_id, Process.myPid().toString())) { //只更新当前进程的
                it.buffer_count = it.buffer_count + 1
                eventUpdate.add(it)
            }
        }
        Logger2.info(
            "UploadLogHelper",
            "cls:" + UploadRecordHelper::class.java.simpleName
                    + ", threadId:" + Thread.currentThread().id
                    + ", method:traceSegmentUploadStart, list size is " + eventList?.size
                    + ", eventUpdate size is " + eventUpdate.size
        )
        // If no matching event belongs to this process, even when events from other processes
        // exist, a new one is created with both counters at 1; data, activity_id and music_id hold
        // the same three values the lookup filters by.
        if (eventUpdate.isEmpty()) {
            StatisticsManager.getInstance().createEventForType(100113).apply {
                uploadState = 5
                data = videoInfo.uploadId
                activity_id = fileUploadInfo.md5
                music_id = fileUploadInfo.path
                counter = 1
                buffer_count = 1 //缓冲进程参与上传次数
                video_id = Process.myPid().toString()
                extra = StatisticsManager.getInstance().sessionId
                extra_2 = JsonUtils.toJson(videoInfo)
                EventCache.getInstance().addEvent(this)
            }
        } else {
            EventCache.getInstance().update(eventUpdate)
        }
    }

    /**
     * Drops every start marker for this file regardless of process id; once removed,
     * abortStaleUploads no longer sees them.
     */
    private fun deleteUploadEvents(videoInfo: AfUploadVideoInfo?, fileUploadInfo: FileUploadInfo?) {
        if (videoInfo == null || fileUploadInfo == null) {
            return
        }
        EventCache.getInstance().queryEventsByFilter(5, 100113, videoInfo.uploadId, fileUploadInfo.md5, fileUploadInfo.path)?.also {
            EventCache.getInstance().deleteEvents(*it.toTypedArray())
        }
    }

    /**
     * Key for one block's failure count; e.g. a file named a.mp4 whose range spans 3 blocks gives
     * logFailed_a.mp4_3.
     */
    private fun buildLogFailedNameKey(fileUploadInfo: FileUploadInfo, rangeNum: Long): String {
        return "logFailed_" + fileUploadInfo.name + "_" + rangeNum
    }

    private fun buildSessionMd5Key(fileUploadInfo: FileUploadInfo): String {
        return UseOkHttp.getStringMD5(fileUploadInfo.sessionId + "_" + fileUploadInfo.name)
    }

    /**
     * Key for the byte total the server reported for this file; it depends only on sessionId and
     * name, not on the range.
     */
    private fun buildResultBytesKey(fileUploadInfo: FileUploadInfo): String {
        return "resultBytes_" + buildSessionMd5Key(fileUploadInfo)
    }

    /**
     * Removes the file's start markers first, even when the other arguments are null. Nothing is
     * stored if fileUploadInfo or the uploadId is missing, or if the stored map cannot be parsed.
     */
    fun increaseFailedTimes(videoInfo: AfUploadVideoInfo?, fileUploadInfo: FileUploadInfo?) {
        deleteUploadEvents(videoInfo, fileUploadInfo)
        fileUploadInfo ?: return
        val uuid = videoInfo?.uploadId ?: return
        //按每片 524288 字节向上取整得到分片序号
        val rangeNum: Long = if (TextUtils.isEmpty(fileUploadInfo.range)) {
            0L
        } else {
            val rangeLength = getRangeLength(fileUploadInfo.range)
            // E.g. a length of 1,048,576 gives 2, and 1,048,577 gives 2 + 1 = 3; an empty range
            // gives 0.
            rangeLength / 524288L + if (rangeLength % 524288L > 0) 1 else 0
        }

        val failedTimesStr = AccountManager.getInstance().getString(uuid, null)
        val failedTimesMap = if (TextUtils.isEmpty(failedTimesStr)) {
            HashMap<String, Long>()
        } else {
            JsonUtils.fromJson(failedTimesStr, object : TypeToken<HashMap<String, Long>>() {}.type) as HashMap<String, Long>?
        } ?: return
        val key = buildLogFailedNameKey(fileUploadInfo, rangeNum)
        // A missing count starts at 0, so the first failure of a block stores 1.
        failedTimesMap[key] = (failedTimesMap[key] ?: 0L) + 1
        AccountManager.getInstance().putString(uuid, JsonUtils.toJson(failedTimesMap))
    }

    /**
     * Returns the count as it was before this call, so the first call returns 0 and stores 1; a
     * null uuid returns 0 and stores nothing.
     */
    fun incrementFailedTimes(uuid: String?): Int {
        val key = "failed_times_${uuid}"
        uuid?.also {
            val times = AccountManager.getInstance().getInt(key, 0)
            AccountManager.getInstance().putInt(key, times + 1)
            return times
        }
        return 0
    }

    /**
     * Uses the same marker cleanup and block number as increaseFailedTimes. The server byte total
     * replaces any earlier value for the file, and the log line is still written when the stored
     * map cannot be parsed.
     */
    fun addSuccessUploadTimes(videoInfo: AfUploadVideoInfo?, fileUploadInfo: FileUploadInfo?, uploadedBytesFromResponse: Long) {
        deleteUploadEvents(videoInfo, fileUploadInfo)
        fileUploadInfo ?: return

        val uuid = videoInfo?.uploadId ?: return
        val rangeNum: Long = if (TextUtils.isEmpty(fileUploadInfo.range)) {
            0L
        } else {
            val rangeLength = getRangeLength(fileUploadInfo.range)
            rangeLength / 524288L + if (rangeLength % 524288L > 0) 1 else 0
        }
        val failedTimesStr = AccountManager.getInstance().getString(uuid, null)
        val failedTimesMap = if (TextUtils.isEmpty(failedTimesStr)) {
            HashMap<String, Long>()
        } else {
            JsonUtils.fromJson(failedTimesStr, object : TypeToken<HashMap<String, Long>>() {}.type) as HashMap<String, Long>?
        }
        if (failedTimesMap != null) {
            failedTimesMap[buildResultBytesKey(fileUploadInfo)] = uploadedBytesFromResponse
            // Keeps the block's failure count, and records 0 for a block that never failed.
            failedTimesMap.getOrPut(buildLogFailedNameKey(fileUploadInfo, rangeNum)) { 0L }
            AccountManager.getInstance().putString(uuid, JsonUtils.toJson(failedTimesMap))
        }

        Logger2.info(
            "UploadLogHelper",
            "cls:" + this.javaClass.simpleName
                    + ", threadId:" + Thread.currentThread().id
                    + ", method:addSuccessUploadTimes, uuid = " + uuid
                    + ", uploadBytesFromResponse is " + uploadedBytesFromResponse
                    + ", uploadBytes is " + fileUploadInfo.uploadBytes
                    + ", map is " + failedTimesMap
        )
    }

    /**
     * Separates failure-count entries from the resultBytes_ entries kept in the same map.
     */
    private fun isLogFailedEntry(item: Map.Entry<String, Int>): Boolean {
        return item.key.startsWith("logFailed_")
    }

    /**
     * Sums the counts of all failure entries for the upload, across blocks and files. Returns 0
     * for a null uuid, a missing entry or a map that fails to parse.
     */
    fun getLogFailedCount(uuid: String?): Int {
        var logFailedCount = 0
        uuid ?: return logFailedCount
        val logFailedCountStr = AccountManager.getInstance().getString(uuid, null)
        val logFailedCountMap = if (TextUtils.isEmpty(logFailedCountStr)) {
            HashMap<String, Int>()
        } else {
            JsonUtils.fromJson(logFailedCountStr, object : TypeToken<HashMap<String, Int>>() {}.type) as HashMap<String, Int>?
        }
        logFailedCountMap?.entries?.forEach { item ->
            if (isLogFailedEntry(item)) {
                logFailedCount += item.value
            }
        }
        return logFailedCount
    }

    /**
     * Returns the extra list with one entry appended per failure key: item_type is the key without
     * its logFailed_ prefix, i.e. name_blockNumber, and item_id is the count as text. A null uuid
     * gives an empty string.
     */
    fun buildFailedEffectJson(uuid: String?, extra: String?): String {
        var resultList = ""
        uuid ?: return resultList
        val arrayList = if (TextUtils.isEmpty(extra)) {
            ArrayList<CameraEffectTypeId>()
        } else {
            JsonUtils.fromJson(extra, object : TypeToken<ArrayList<CameraEffectTypeId>>() {}.type) as ArrayList<CameraEffectTypeId>
        }
        val logFailedCountStr = AccountManager.getInstance().getString(uuid, null)
        val logFailedCountMap = if (TextUtils.isEmpty(logFailedCountStr)) {
            HashMap<String, Int>()
        } else {
            JsonUtils.fromJson(logFailedCountStr, object : TypeToken<HashMap<String, Int>>() {}.type) as HashMap<String, Int>?
        }
        logFailedCountMap?.entries?.forEach { item ->
            if (isLogFailedEntry(item)) {
                val cameraEffectTypeId = CameraEffectTypeId()
                cameraEffectTypeId.item_type = item.key.replace("logFailed_", "")
                cameraEffectTypeId.item_id = item.value.toString()
                arrayList.add(cameraEffectTypeId)
            }
        }

        // If any entry, whether from extra or from the map, has type T_POST_RESULTS with id 0, the
        // upload's stored records are cleared; the returned JSON still contains the entries read
        // before clearing.
        var isUploadSuccess = false
        arrayList.forEach { item ->
            if (item.item_type == LogVideoParams.T_POST_RESULTS.name && item.item_id == "0") {
                isUploadSuccess = true
            }
        }
        if (isUploadSuccess) {
            clearUploadRecord(uuid)
        }

        resultList = JsonUtils.toJson(arrayList)
        return resultList
    }

    /**
     * Returns the byte total that addSuccessUploadTimes stored for this file's sessionId and name.
     * Returns 0 when either argument is null, nothing was stored or the map fails to parse.
     */
    fun getUploadBytesResult(videoInfo: AfUploadVideoInfo?, fileUploadInfo: FileUploadInfo?): Long {
        if (fileUploadInfo == null || videoInfo == null) return 0L
        val uuid = videoInfo?.uploadId ?: return 0L
        val failedTimesStr = AccountManager.getInstance().getString(uuid, null)
        val failedTimesMap = if (TextUtils.isEmpty(failedTimesStr)) {
            HashMap<String, Long>()
        } else {
            JsonUtils.fromJson(failedTimesStr, object : TypeToken<HashMap<String, Long>>() {}.type) as HashMap<String, Long>?
        }
        return failedTimesMap?.let {
            val result = failedTimesMap[buildResultBytesKey(fileUploadInfo)] ?: 0L
            Logger2.info(
                "UploadLogHelper",
                "cls:" + failedTimesMap.javaClass.simpleName
                        + ", threadId:" + Thread.currentThread().id
                        + ", method:isUploadSuccess, uuid = " + uuid
                        + ", key is " + buildResultBytesKey(fileUploadInfo)
                        + ", result is result, bytes is " + result
            )
            result
        } ?: 0L
    }

    /**
     * Null-safe entry point for removing both stored records of an upload.
     */
    fun clearUploadInfo(videoInfo: AfUploadVideoInfo?) {
        videoInfo?.let {
            it.uploadId?.let { uploadId ->
                UploadRecordHelper.clearUploadRecord(uploadId)
            }
        }
    }

    /**
     * Null arguments are logged and ignored here. Otherwise the lookup and write run on the fixed
     * executor, so the marker may not exist yet when this returns.
     */
    fun recordUploadStartAsync(videoInfo: AfUploadVideoInfo?, fileUploadInfo: FileUploadInfo?) {
        if (videoInfo == null || fileUploadInfo == null) {
            Logger2.info("UploadLogHelper", "videoInfo or fileUploadInfo is null")
            return;
        }
        AppExecutors.getInstance().getFixedExecutor().submit(Runnable {
            recordUploadStart(videoInfo, fileUploadInfo)
        })
    }
}
