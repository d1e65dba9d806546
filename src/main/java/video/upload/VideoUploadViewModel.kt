/*
 * Downloads the files a video item still needs, then hands the item to the UI as either a download
 * result or an upload result. upload and download both go through prepareDownload, which does one
 * of three things: posts the item at once, reports that the device is offline, or starts one task
 * per URL on a DownloadTaskManager. The manager's callbacks record per-task progress and outcome
 * in two maps keyed by task id. After each callback the code recomputes the average progress and
 * checks whether every task has finished. A cancelled flag, set by cancel or onCleared, stops any
 * further progress or result posts.
 */
package video.upload

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import app.retry.LoopViewModel
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import app.util2.NetworkUtils2
import download.info.DownloadUrlInfo
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import app.download4.DownloadListener
import downloader.DownloadTaskManager

class VideoUploadViewModel : LoopViewModel(), DownloadListener {

    /**
     * Created on the first download and reused after that; this view model is passed in as its
     * listener.
     */
    private var taskManager: DownloadTaskManager? = null

    //下载任务总数
    private var taskCount = 0

    /**
     * Maps task id to percent, 0 to 100; the values are summed and divided by taskCount to give
     * the overall progress.
     */
    private val progressByTask = ConcurrentHashMap<Int, Int>()
    /**
     * Maps task id to outcome; a task counts as finished as soon as it is present here, whatever
     * its value.
     */
    private val finishedByTask = ConcurrentHashMap<Int, Boolean>()

    /**
     * Hold the item and target set by the last prepareDownload that started downloads; true routes
     * the result to downloadedInfoLiveData and false to uploadInfoLiveData.
     */
    private var pendingInfo: AfUploadVideoInfo? = null
    private var resultFlag: Boolean? = null

    private var cancelled = AtomicBoolean(false)

    val errorMessageLiveData = MutableLiveData<Int>()
    val progressLiveData = MutableLiveData<Int>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val downloadedInfoLiveData = MutableLiveData<AfUploadVideoInfo>()
    val uploadInfoLiveData = MutableLiveData<AfUploadVideoInfo>()

    /**
     * 开始下载
     */
    private fun startDownload(urls: List<DownloadUrlInfo>) {
        if (taskManager == null) {
            taskManager = DownloadTaskManager(this)
        }
        // Resets the state before starting, so the new batch begins with no progress or finished
        // entries and is not treated as cancelled.
        cancelled.set(false)
        finishedByTask.clear()
        progressByTask.clear()
        taskCount = urls.size
        //启动任务
        taskManager?.start(urls)
    }

    private fun updateProgress() {
        val dis = cancelled.get()
        if (dis) return
        if (taskCount == 0) {
            return
        }
        var totalProgress = 0
        for ((_, progress) in progressByTask) {
            totalProgress += progress
        }
        // Integer average over all tasks, with tasks that have no entry yet counted as 0; for
        // example, 3 tasks at 100, 50 and 0 give 150 / 3 = 50.
        val finalProgress = totalProgress / taskCount
        postProgress(progress = finalProgress)
    }

    private fun checkAllFinished() {
        val dis = cancelled.get()
        if (dis){
            return
        }
        // Acts only once every task has reported either complete or error; taskCount > 0 keeps an
        // empty batch from counting as done.
        if (finishedByTask.size == taskCount && taskCount > 0) {
            //全部完成
            val allSuccess = allTasksSucceeded()
            if (allSuccess) {
                // If resultFlag is null, no item is posted, but loading still ends below.
                resultFlag?.let {
                    if (it) {
                        postResult(pendingInfo, downloadedInfoLiveData)
                    } else {
                        postResult(pendingInfo, uploadInfoLiveData)
                    }
                }
            } else {
                postErrorMessage(message = R.string.user_info_download_fail)
            }
            postLoadingFinished()
        }
    }

    private fun prepareDownload(
        videoInfo: AfUploadVideoInfo, context: Context, flag: Boolean,
        liveData: MutableLiveData<AfUploadVideoInfo>
    ) {
        val downloadInfos = videoInfo.needDownloadUrl
        if (downloadInfos.isNullOrEmpty()) {
            postResult(videoInfo, liveData)
            return
        }
        // Checked after the empty case, so items with nothing to download are posted even while
        // offline.
        val network = NetworkUtils2.isNetworkAvailable(context)
        if (!network) {
            postErrorMessage(message = R.string.personal_info_offline)
            return
        }
        //更新UI
        postLoadingStarted()
        // Stored before the tasks start so that checkAllFinished can post this item and choose its
        // target when the batch ends.
        pendingInfo = videoInfo
        resultFlag = flag
        startDownload(downloadInfos)
    }

    private fun allTasksSucceeded(): Boolean {
        for ((_, success) in finishedByTask) {
            if (!success) {
                return false
            }
        }
        return true
    }

    override fun onStart(taskId: Int, task: DownloadUrlInfo) {
        //初始化
        progressByTask[taskId] = 0
        updateProgress()
    }

    override fun onProgress(taskId: Int, task: DownloadUrlInfo, read: Long, total: Long) {
        // Integer percent from the bytes read; for example, 512 of 2048 gives 51200 / 2048 = 25.
        // total must be non-zero here.
        val progress = (100 * read / total).toInt()
        progressByTask[taskId] = progress
        updateProgress()
    }

    override fun onComplete(taskId: Int, task: DownloadUrlInfo, file: File) {
        progressByTask[taskId] = 100
        finishedByTask[taskId] = true
        updateProgress()
        checkAllFinished()
    }

    override fun onError(taskId: Int, task: DownloadUrlInfo, code: Int?, error: String) {
        // A 4xx code counts as a finished, successful task and triggers a check of the draft
        // files; any other code, including null, marks the task as failed, so the batch ends with
        // the download-fail message.
        if (code in 400..499) {
            progressByTask[taskId] = 100
            finishedByTask[taskId] = true
            //检查文件
            VsSpaceManager.getInstance().checkDraftFiles(false)
        } else {
            finishedByTask[taskId] = false
        }
        updateProgress()
        checkAllFinished()
    }

    fun cancel() {
        // compareAndSet lets only the first call end loading and cancel the tasks; later calls do
        // nothing until startDownload clears the flag.
        val dis = cancelled.compareAndSet(false, true)
        if (dis) {
            //更新UI
            postLoadingFinished()
            taskManager?.cancelAll()
        }
    }

    override fun onCleared() {
        // Set unconditionally so that callbacks arriving during teardown post nothing, whether or
        // not cancel ran before.
        cancelled.set(true)
        taskManager?.cancelAll()
        super.onCleared()
    }

    private fun postErrorMessage(@StringRes message: Int) {
        postResult(message, errorMessageLiveData)
    }

    private fun postProgress(progress: Int) {
        postResult(progress, progressLiveData)
    }

    private fun postLoadingFinished() {
        postResult(false, loadingLiveData)
    }

    private fun postLoadingStarted() {
        postResult(true, loadingLiveData)
    }


    /**
     * The two entry points differ only in flag and target: false with uploadInfoLiveData here,
     * true with downloadedInfoLiveData in download.
     */
    fun upload(context: Context, videoInfo: AfUploadVideoInfo) {
        prepareDownload(videoInfo = videoInfo, context = context, flag = false, liveData = uploadInfoLiveData)
    }

    fun download(context: Context, videoInfo: AfUploadVideoInfo) {
        prepareDownload(videoInfo = videoInfo, context = context, flag = true, liveData = downloadedInfoLiveData)
    }

}
