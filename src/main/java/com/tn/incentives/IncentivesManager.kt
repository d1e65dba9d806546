/*
 * Coordinates an incentives feature with three parts. A config pipeline downloads, optionally
 * patches and unzips a zip into a cache directory. Banner and task lists are fetched, with their
 * ads and videos preloaded. A running tally of finished tasks is persisted in IncentivesMmkv.
 * processConfigJson drives the config chain into ConfigObserver, which stores the config and calls
 * back into preloadBanners; banner results then flow through BannerListObserver into setBanners
 * and preloadVideo. Shared state lives in this object's fields and in IncentivesMmkv. init must
 * run before cache or package lookups, since they use the context and package manager it stores.
 */
package com.tn.incentives

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.util.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.IncentivesNetApi
import api.IncentivesRxNetApi
import app.archive.TaskListener
import app.webres.ZipExtractor
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.talriza.chat.utils.VideoFileUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tn.incentives.bean.IncentivesBanner
import com.tn.incentives.bean.IncentivesBannerList
import com.tn.incentives.bean.IncentivesConfig
import com.tn.incentives.bean.TaskData
import com.tn.incentives.bean.TaskStatusBean
import com.tn.incentives.tornetra.IncentivesTornetraAdProvider
import com.liulishuo.okdownload.DownloadTask
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.libbsdiff.NativeLib
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.api.IPopularProvider
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import app.hosts.HostUrls
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import app.rx.RxSchedulers

@SuppressLint("StaticFieldLeak")
object IncentivesManager : AppForegroundListener {

    private var appContext: Context? = null
    private var packageManager: PackageManager? = null
    /**
     * Start mark for the durations sent by logTaskEvent. processConfigJson resets it before
     * parsing and downloadConfigStep before downloading, so each report measures its own stage.
     */
    private var lastRequestTime: Long = SystemClock.elapsedRealtime()

    /**
     * Replaced wholesale by setBanners and updateBannerList. preloadNextTask and getNextTask do
     * nothing while it is null or empty.
     */
    private var banners: List<IncentivesBanner>? = null
    /**
     * Running tally of finished tasks, mirrored into IncentivesMmkv by recordFinishedTask and
     * rebuilt from it in init.
     */
    private var taskStatus: TaskStatusBean? = null
    private var cacheDirName = "Incentives"

    private val configLiveData = MutableLiveData<IncentivesConfig>()
    private val typeLiveData = MutableLiveData<String>()
    private val videoInfoLiveData = MutableLiveData<AfVideoInfo>()
    /**
     * Keyed by video id and holds 50 entries, evicting the least recently used.
     * PreloadVideoObserver fills it through getVideoInfoCache.
     */
    private val videoInfoCache = LruCache<String, AfVideoInfo>(50)
    private val taskStatusLiveData = MutableLiveData<TaskStatusBean?>()

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling its siblings; work runs on the
     * IO dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val lock = ForegroundTracker()

    private val iIncentivesRxNetApi by lazy {
        RetrofitServiceGenerator.getInstance().getService(IncentivesRxNetApi::class.java)
    }

    private val iIncentivesNetApi by lazy {
        RetrofitServiceGenerator.getInstance().getService(IncentivesNetApi::class.java)
    }

    private val iPopularProvider by lazy {
        ARouter.getInstance().navigation(IPopularProvider::class.java)
    }

    private val iAppProvider by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    fun submitFinishRecord(json: String) {
        addFinishRecordTask(json)
    }

    private fun addFinishRecordTask(json: String) {
        Logger2.d("IncentivesManager", "addFinishRecordTask:")
        // Parses the JSON into TaskData inside the chain. A parse error reaches
        // onFinishRecordError, which does nothing, so the task is neither reported nor recorded.
        Observable.just(json)
            .map { parseTaskData(json, it) }
            .compose(RxSchedulers.ioToMain<TaskData>())
            .subscribe({
                onFinishRecordSuccess(it)
            }, {
                onFinishRecordError(it)
            })
    }

    private fun parseTaskData(json: String, s: String): TaskData {
        return GsonUtils.fromJson(json, TaskData::class.java)
    }

    /**
     * Turns a response into zero or one item: data is emitted only when code is "0" and data is
     * non-null. Otherwise the chain completes empty, so downstream onNext is not called and no
     * error is raised.
     */
    private fun <T : Any> extractDataObservable(dto: BaseDto<T>): Observable<T> {
        return if (dto.code == "0" && dto.data != null) {
            Observable.just(dto.data!!)
        } else {
            Observable.empty()
        }
    }

    /**
     * Reports item "4" with type 136, then adds the task to the running tally.
     */
    private fun onFinishRecordSuccess(it: TaskData) {
        reportTaskEvent("4", 136, it)
        recordFinishedTask(it)
    }

    private fun onFinishRecordError(it: Throwable) {
    }

    fun processConfigJson(jsonObject: JsonObject) {
        lastRequestTime = SystemClock.elapsedRealtime()
        // Steps run in order: parse, stop if unchanged, download the patch or zip, rebuild the zip
        // from a patch, unzip, then prune the cache. A step that completes empty ends the chain
        // without ConfigObserver.onNext. retry(2) resubscribes from the same JsonObject up to two
        // more times before ConfigObserver.onError.
        Observable.just(jsonObject)
            .map { jsonToString(it) }
            .map { parseIncentivesConfig(it) }
            .flatMap { checkConfigUpdate(it) }
            .flatMap { downloadConfigStep(it) }
            .flatMap { patchConfigObservable(it) }
            .flatMap { unzipConfigObservable(it) }
            .retry(2)
            .doOnNext { deleteUnusedFiles(it) }
            .compose(RxSchedulers.ioToMain<IncentivesConfig>())
            .subscribe(ConfigObserver())
    }

    private fun parseIncentivesConfig(s: String): IncentivesConfig {
        Logger2.d("IncentivesManager", "updateConfig :$s")
        return GsonUtils.fromJson(s, IncentivesConfig::class.java)
    }

    private fun checkConfigUpdate(taskConfig: IncentivesConfig): Observable<IncentivesConfig> {
        Logger2.d("IncentivesManager", "config:$taskConfig")
        logTaskEvent(
            1,
            1, null,
            SystemClock.elapsedRealtime() - lastRequestTime
        )
        // Unchanged means zipVersion, type and htmlUrl all equal the stored values; the chain then
        // completes empty, so the config LiveData is not set and banners are not preloaded. init
        // clears the stored type to "", so the first config after start goes on unless its type is
        // also "".
        return if (taskConfig.zipVersion == IncentivesMmkv.getIncentivesZipVersion() && taskConfig.type == IncentivesMmkv.getIncentivesType() && taskConfig.htmlUrl == IncentivesMmkv.getIncentivesUrl()) {
            Logger2.d("IncentivesManager", "相同没有更新")
            Observable.empty()
        } else {
            typeLiveData.postValue(taskConfig.type)
            Observable.just(taskConfig)
        }
    }

    /**
     * Example: patchFileUrl "p", patchFileMd5 "m1" and zipMd5 "m2" download "p" to "m1.zip",
     * unless directory "m2" already exists. Without a patch url, zipUrl is saved as "m2.zip".
     */
    private fun downloadConfigStep(taskConfig: IncentivesConfig): Observable<IncentivesConfig> {
        // a non-empty patch url means the patch file is downloaded instead of the full zip
        val usePatch = !taskConfig.patchFileUrl.isNullOrEmpty()
        val fileUrl = if (usePatch) taskConfig.patchFileUrl else taskConfig.zipUrl
        val fileMd5 = if (usePatch) taskConfig.patchFileMd5 else taskConfig.zipMd5
        return if (fileMd5 != null && fileUrl != null && taskConfig.zipMd5 != null && taskConfig.zipUrl != null) {
            // The existence test is on the extracted directory named by zipMd5. The config goes on
            // without a new localPath, so applyPatch and unzipConfig pass it through.
            if (File(getTaskCacheDir(), taskConfig.zipMd5!!).exists()) {
                Logger2.d("IncentivesManager", "文件已存在无需下载")
                Observable.just(taskConfig)
            } else {
                // Restarted so the download report covers only the download.
                lastRequestTime = SystemClock.elapsedRealtime()
                // Bridges the callback listener into the chain; each listener outcome emits the
                // config once and completes.
                Observable.create<IncentivesConfig> { emitter -> downloadZipFile(taskConfig, fileUrl, fileMd5, emitter) }
            }
        } else {
            // With no usable url and md5 pair, everything in the cache directory is deleted and
            // the config continues with nothing to extract.
            val listFiles = getTaskCacheDir().listFiles()
            listFiles?.forEach { VideoFileUtils.deleteFileOrDir(it) }
            Logger2.d("IncentivesManager", "无文件信息无需下载")
            Observable.just(taskConfig)
        }
    }

    private fun downloadZipFile(taskConfig: IncentivesConfig, fileUrl: String, fileMd5: String, emitter: ObservableEmitter<IncentivesConfig>) {
        if (taskConfig.zipUrl == null) {
            if (!emitter.isDisposed) {
                emitter.onNext(taskConfig)
                emitter.onComplete()
            }
            return
        }

        val listener = object : TaskListener {
            override fun onProgress(fileSize: Long, progress: Long, networkSpeed: Long) {
                Logger2.d("IncentivesManager", "onProgress progress:$progress")
            }

            override fun onDone(file: File?) {
                Logger2.d("IncentivesManager", "文件下载成功")
                logTaskEvent(
                    2,
                    1, null,
                    SystemClock.elapsedRealtime() - lastRequestTime
                )
                // A null file also lands here. The config moves on without a localPath from this
                // download, so the patch and unzip steps skip it, and ConfigObserver still
                // receives it.
                if (fileMd5 != file?.md5Hex()) {
                    if (!emitter.isDisposed) {
                        Logger2.d("IncentivesManager", "download fail md5..")
                        emitter.onNext(taskConfig)
                        emitter.onComplete()
                    }
                    return
                }
                // localPath points at the downloaded patch or full zip, whichever usePatch chose.
                if (!emitter.isDisposed) {
                    taskConfig.localPath = file?.absolutePath
                    emitter.onNext(taskConfig)
                    emitter.onComplete()
                }
            }

            // Reached once RetryDownloadListener has used up its attempts. The config is emitted
            // rather than an error, so the outer retry(2) does not run again.
            override fun onFailure(code: Int, message: String?) {
                Logger2.d("IncentivesManager", "文件下载失败 errorCode:$code  errorMsg:$message")
                logTaskEvent(
                    2,
                    2, code.toString(),
                    SystemClock.elapsedRealtime() - lastRequestTime
                )
                if (!emitter.isDisposed) {
                    emitter.onNext(taskConfig)
                    emitter.onComplete()
                }
            }
        }
        // A retry value of 2 gives two download attempts in total; see RetryDownloadListener.
        startDownload(fileUrl, fileMd5, listener, 2)
    }

    internal fun startDownload(url: String, md5: String, listener: TaskListener, retry: Int) {
        val retryListener = RetryDownloadListener(listener, retry, url, md5)
        val downloadAdapter = IncentivesDownloadAdapter(retryListener)
        // setPassIfAlreadyCompleted(false) makes okdownload fetch again even if an earlier task
        // completed the same file. The file is saved in the cache directory as "<md5>.zip".
        DownloadTask.Builder(url, getTaskCacheDir())
            .setFilename("$md5.zip")
            .setPassIfAlreadyCompleted(false)
            .build()
            .enqueue(downloadAdapter)
    }

    /**
     * applyPatch errors are retried twice more; then the chain falls back to a full zip download.
     * The fallback result goes straight on to the unzip step, since a full zip needs no patching.
     */
    private fun patchConfigObservable(config: IncentivesConfig): Observable<IncentivesConfig> {
        return Observable.just(config)
            .flatMap { applyPatch(config, it) }
            .retry(2)
            .onErrorResumeNext { fallbackToFullDownload(config, it) }
    }

    private fun applyPatch(config0: IncentivesConfig, config: IncentivesConfig): Observable<IncentivesConfig> {
        val pathFilePath = config.localPath
        if (pathFilePath != null && config.zipMd5 != null) {
            if (!config0.patchFileUrl.isNullOrEmpty()) {
                // getConfigZipFile uses the md5 stored in IncentivesMmkv. ConfigObserver updates
                // that only after this chain ends, so it names the previous config's zip, which
                // serves as the patch base.
                val originFile = getConfigZipFile()
                val newFile = File(getTaskCacheDir(), "${config.zipMd5}.zip")
                val pathFile = File(pathFilePath)
                if (!pathFile.exists()) {
                    return Observable.error(IOException("pathFile is not exists"))
                }
                // Removes output left by an earlier attempt so the md5 check reads only this run's
                // result.
                if (newFile.exists()) {
                    newFile.delete()
                }
                try {
                    // Writes the rebuilt zip from the base zip and the patch. An md5 that differs
                    // from zipMd5 returns an IOException, which triggers the retry. Retries rerun
                    // only the patching, not the patch download.
                    NativeLib.patch(originFile.absolutePath, pathFile.absolutePath, newFile.absolutePath)
                    if (newFile.md5Hex() != config0.zipMd5) {
                        return Observable.error(IOException("合成失败:md5校验失败"))
                    }
                    config.localPath = newFile.absolutePath
                    Logger2.d("IncentivesManager", "合成成功")
                    return Observable.just(config)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return Observable.error(IOException("合成失败:${e.message}"))
                }
            }
            Logger2.d("IncentivesManager", "无需合成")
        }
        return Observable.just(config)
    }

    /**
     * Works on a copy so config0 stays unchanged. Blank patch fields make downloadConfigStep pick
     * zipUrl and zipMd5.
     */
    private fun fallbackToFullDownload(config0: IncentivesConfig, e: Throwable): Observable<IncentivesConfig> {
        val config = config0.copy()
        config.patchFileUrl = ""
        config.patchFileMd5 = ""
        return downloadConfigStep(config)
    }

    private fun unzipConfigObservable(config: IncentivesConfig): Observable<IncentivesConfig> {
        return Observable.just(config)
            .map { unzipConfig(it) }
    }

    private fun unzipConfig(config: IncentivesConfig): IncentivesConfig {
        if (config.localPath != null && config.zipMd5 != null) {
            // Extracts into the directory named by zipMd5, the same directory that
            // downloadConfigStep, deleteUnusedFiles and isConfigZipDownloaded test.
            val taskDirFile = File(getTaskCacheDir(), config.zipMd5 ?: System.currentTimeMillis().toString())
            ZipExtractor.unzip(config.localPath!!, taskDirFile.absolutePath)
        }
        return config
    }

    private fun deleteUnusedFiles(config: IncentivesConfig) {
        Logger2.d("IncentivesManager", "提取配置成功后检查删除无用文件")
        val taskCacheDir = getTaskCacheDir()
        // Keeps "<zipMd5>.zip" and the "<zipMd5>" directory and deletes the rest, including the
        // patch file. If zipMd5 is null or its directory does not exist, nothing is deleted.
        val zipMd5 = config.zipMd5 ?: return
        if (!File(taskCacheDir, zipMd5).exists()) return
        taskCacheDir.listFiles()?.forEach {
            if (!it.name.contains(zipMd5)) {
                VideoFileUtils.deleteFileOrDir(it)
            }
        }
    }

    /**
     * Logs the banner request with the given time, then replaces banners from the JSON on an IO
     * thread, but only when the app provider reports itself available. No preloading happens here,
     * and parse errors are dropped.
     */
    @SuppressLint("CheckResult")
    fun parseAndUpdateBanners(data: String, time: Long) {
        logTaskEvent(
            3,
            1, null, time
        )
        if (iAppProvider?.isAvailable() != true) return
        Observable.just(data)
            .map { parseBannerListDto(it) }
            .subscribeOn(Schedulers.io())
            .subscribe({ updateBannerList(it) }, { onBannerListError(it) })
    }

    private fun parseBannerListDto(json: String): BaseDto<IncentivesBannerList> {
        return GsonUtils.fromJson(json, object : TypeToken<BaseDto<IncentivesBannerList>>() {}.type)
    }

    private fun updateBannerList(dto: BaseDto<IncentivesBannerList>) {
        banners = dto.data?.bannerList
        Logger2.d("IncentivesManager", "更新bannerList :$banners")
    }

    private fun onBannerListError(it: Throwable) {
    }

    /**
     * Besides network and provider checks, loadBannerList requires the stored type "money". Until
     * ConfigObserver stores that type, nothing is fetched.
     */
    fun preloadBanners() {
        if (!NetworkUtils.isConnected()) {
            Logger2.d("IncentivesManager", "预加载，失败 无网")
            return
        }
        if (iAppProvider?.isAvailable() != true) {
            Logger2.d("IncentivesManager", "预加载，失败 没登录")
            return
        }
        loadBannerList()
            .subscribeOn(Schedulers.io())
            .subscribe(BannerListObserver())
    }

    private fun loadBannerList(): Observable<List<IncentivesBanner>> {
        return if (IncentivesMmkv.getIncentivesType() == "money") {
            getRxApi()?.getBannerList()
                ?.map { extractBannerList(it) } ?: Observable.empty()
        } else {
            Logger2.d("IncentivesManager", "预加载失败，没有登录或者不是任务中心")
            Observable.empty()
        }
    }

    /**
     * A null data field yields an empty list, which BannerListObserver then stores as the banners.
     */
    private fun extractBannerList(dto: BaseDto<*>): List<IncentivesBanner> {
        val incentivesBannerList = dto.data as IncentivesBannerList?
        return incentivesBannerList?.bannerList ?: emptyList()
    }

    internal fun setBanners(banners: List<IncentivesBanner>?) {
        this.banners = banners
    }

    /**
     * PreloadVideoObserver caches the fetched info and hands it to the popular provider. A task
     * without a videoId produces an empty chain, so nothing happens.
     */
    internal fun preloadVideo(item: TaskData) {
        getVideoInfoObservable(item)
            .subscribeOn(Schedulers.io())
            .subscribe(PreloadVideoObserver(item))
    }

    fun getVideoInfoObservable(item: TaskData): Observable<AfVideoInfo> {
        return if (getRxApi() != null && item.videoId != null) {
            getRxApi()!!.getVideoInfo(item.videoId!!).flatMap { extractDataObservable(it) }
        } else {
            Observable.empty()
        }
    }

    /**
     * Sends {"task_id": taskId, "type": 5} as JSON. Returns null when the API service is absent.
     */
    @Throws(JSONException::class)
    suspend fun finishClickTask(taskId: String?): BaseDto<TaskData>? {
        val jsonObject = JSONObject()
        jsonObject.put("task_id", taskId)
        jsonObject.put("type", 5)
        val body: RequestBody = jsonObject.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
        return getNetApi()?.finishClick(body = body)
    }

    suspend fun postTaskFinish(taskId: String?): BaseDto<TaskData>? {
        val param = JSONObject()
        param.put("task_id", taskId)
        val body: RequestBody = param.toString().toRequestBody("application/json".toMediaTypeOrNull())
        return getNetApi()?.postTaskFinish(body = body)
    }

    suspend fun checkPostTaskStart(taskData: TaskData?) {
        // Acts only at taskStep 0. On success it sets the caller's taskData to step 1, so a second
        // call sends no request.
        if (taskData != null && taskData.taskStep == 0) {
            val res = request { postTaskStartRequest(taskData.taskId) }
            if (res is ApiResult.Success) {
                taskData.taskStep = 1
            }
            if (res is ApiResult.Fail) {
                val errorCode = res.code
                val errorMsg = res.msg
            }
        }
    }

    /**
     * A null taskId returns null without sending a request.
     */
    suspend fun postTaskStartRequest(taskId: String?): BaseDto<String>? {
        if (taskId == null) return null
        val param = JSONObject().apply { put("task_id", taskId) }
        val body = param.toString().toRequestBody("application/json".toMediaTypeOrNull())
        return getNetApi()?.postTaskStart(body = body)
    }

    /**
     * Sends page event 100340 with extra_1 set to the mapped ddl code and extra_2 to the task id.
     */
    fun reportTaskEvent(itemId: String, itemType: Int, taskData: TaskData?) {
        iAppProvider?.getPageEvent(100340, itemType)?.also { event ->
            event.item_id = itemId
            event.extra_1 = mapDdlTypeToCode(taskData)
            event.extra_2 = taskData?.taskId
            iAppProvider?.reportEvent(event, true)
        }
    }

    fun reportTaskStatusEvent(itemId: String, itemType: Int, taskStatus: TaskStatusBean?) {
        iAppProvider?.getPageEvent(100340, itemType)?.also { event ->
            event.item_id = itemId
            // Once recordFinishedTask has built an aggregate, the comma-joined ids and codes are
            // sent; otherwise the single task's values are sent.
            if (taskStatus?.allTaskId == null) {
                event.extra_1 = mapDdlTypeToCode(taskStatus?.taskData)
                event.extra_2 = taskStatus?.taskData?.taskId
            } else {
                event.extra_1 = taskStatus.allDdl
                event.extra_2 = taskStatus.allTaskId
            }
            iAppProvider?.reportEvent(event, true)
        }
    }


    /**
     * Examples: 130 gives "2" and 111 gives "5". An unlisted 7 gives "7", and a null task or
     * ddlType gives "0".
     */
    private fun mapDdlTypeToCode(taskData: TaskData?): String {
        return when (taskData?.ddlType) {
            128 -> "1"
            130 -> "2"
            3, 4 -> "3"
            108 -> "4"
            111, 122 -> "5"
            129 -> "6"
            9 -> "7"
            10 -> "8"
            101 -> "9"
            131 -> "10"
            else -> taskData?.ddlType?.toString() ?: "0"
        }
    }

    suspend fun getVideoInfo(vid: String?): AfVideoInfo? {
        if (vid.isNullOrEmpty()) return null
        // Returns the cached entry without a request. A network hit with code "0" and data is
        // posted to videoInfoLiveData and returned; otherwise the result is null.
        val cached = videoInfoCache[vid]
        if (cached != null) return cached
        getNetApi()?.run {
            val dto = getVideoInfo(vid)
            if (dto != null && dto.code == "0" && dto.data != null) {
                videoInfoLiveData.postValue(dto.data)
                return dto.data
            }
        }
        return null
    }

    fun getCachedVideoInfo(vid: String?): AfVideoInfo? {
        return if (vid.isNullOrEmpty()) null else videoInfoCache[vid]
    }

    /**
     * Returns the stored version only while "<stored md5>.zip" exists in the cache directory, so a
     * missing zip reports null.
     */
    fun getZipVersion(): String? {
        return if (getConfigZipFile().exists()) {
            IncentivesMmkv.getIncentivesZipVersion()
        } else null
    }

    fun getBaseUrl(): String {
        return if (HostUrls.isRelease) "https://money.example/" else HostUrls.getConfigUrl()
    }

    /**
     * Checks the extracted directory, not the zip file.
     */
    fun isConfigZipDownloaded(): Boolean {
        val md5 = IncentivesMmkv.getIncentivesMd5() ?: return false
        return File(getTaskCacheDir(), md5).exists()
    }

    fun init(context: Context) {
        Logger2.d("IncentivesManager", "init")
        appContext = context.applicationContext
        packageManager = context.packageManager
        typeLiveData.postValue(IncentivesMmkv.getIncentivesType())
        // Clearing the stored type makes checkConfigUpdate treat the next config as changed, and
        // makes loadBannerList return nothing until ConfigObserver stores a type again.
        IncentivesMmkv.setIncentivesType("")
        val userCount = IncentivesMmkv.getUserCount()
        // Restores the tally only when the stored coin count is positive; the restored taskData
        // carries just the coins.
        if (userCount > 0) {
            taskStatus = TaskStatusBean()
            val taskData = TaskData()
            taskData.coins = userCount
            taskStatus?.taskData = taskData
            taskStatus?.allTaskId = IncentivesMmkv.getUserId()
            taskStatus?.allDdl = IncentivesMmkv.getUserDdl()
        }
    }


    /**
     * Example: task "a" with ddlType 128 and 10 coins gives ids "a", codes "1" and 10 coins. Task
     * "b" with ddlType 130 and 5 coins then gives "a,b", "1,2" and 15 coins.
     */
    fun recordFinishedTask(task: TaskData, nextTaskData: TaskData? = null) {
        if (taskStatus == null) {
            taskStatus = TaskStatusBean()
            taskStatus?.taskData = TaskData().apply { coins = task.coins }
            taskStatus?.allTaskId = task.taskId
            taskStatus?.allDdl = mapDdlTypeToCode(task)
        } else {
            taskStatus?.taskData?.coins = (taskStatus?.taskData?.coins ?: 0) + task.coins
            taskStatus?.allTaskId = taskStatus?.allTaskId + "," + task.taskId
            taskStatus?.allDdl = taskStatus?.allDdl + "," + mapDdlTypeToCode(task)
        }

        if (nextTaskData != null) {
            taskStatus?.nextTaskData = nextTaskData
        }

        IncentivesMmkv.setUserId(taskStatus?.allTaskId)
        IncentivesMmkv.setUserDdl(taskStatus?.allDdl)
        IncentivesMmkv.setUserCount(taskStatus?.taskData?.coins ?: 0)

        // LiveData.setValue must run on the main thread, so other threads go through postValue.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            taskStatusLiveData.value = taskStatus
        } else {
            taskStatusLiveData.postValue(taskStatus)
        }
    }

    /**
     * Acts only for the stored type "money" with an existing tally. It fills the display texts,
     * resets the tally and stored values, and returns the old status. setValue below requires a
     * main-thread caller.
     */
    fun clearFinishedTask(context: Context): TaskStatusBean? {
        if (IncentivesMmkv.getIncentivesType() == "money") {
            Logger2.d("IncentivesManager", "showClearFinishTask：$taskStatus")
            val ts = taskStatus
            if (ts != null) {
                ts.taskStatus = context.getString(R.string.incentives_task_completed)
                ts.btnText = context.getString(R.string.incentives_continue_earning)
                taskStatus = null
                IncentivesMmkv.setUserCount(0)
                IncentivesMmkv.setUserId("")
                IncentivesMmkv.setUserDdl("")
                taskStatusLiveData.value = null
                return ts
            }
        }
        return null
    }

    fun getHtmlUrl() = IncentivesMmkv.getIncentivesUrl()

    fun openTaskPage(activity: Activity?) {
        activity?.let {
            iAppProvider?.openWebPage(it, "example://app.example/notify?type=web_page&pageId=136")
        }
    }

    fun openWebPage(activity: Activity?, url: String) {
        activity?.let {
            try {
                iAppProvider?.openWebPage(it, url)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Success and error reports use item type 3 with item id 1 or 2.
     */
    fun logTaskSuccess(body: String?, cost: Long) = logTaskEvent(3, 1, null, cost)
    fun logTaskError(errorCode: Int, msg: String, cost: Long) = logTaskEvent(3, 2, errorCode.toString(), cost)
    /**
     * Measures from lastRequestTime, whichever stage last reset it.
     */
    fun logTaskFinishError(errorCode: Int, msg: String) = logTaskEvent(1, 2, errorCode.toString(), SystemClock.elapsedRealtime() - lastRequestTime)

    /**
     * Sends event 100343. Call sites pass item id 1 for success and 2 for failure; extra_2 holds
     * the duration in milliseconds from elapsedRealtime.
     */
    private fun logTaskEvent(itemType: Int, itemId: Int, errCode: String?, duration: Long) {
        Logger2.d("IncentivesManager", "logPoint100343 itemType:$itemType  itemId:$itemId  errCode:$errCode  time:$duration")
        iAppProvider?.getEvent(100343)?.also { event ->
            event.item_type = itemType.toString()
            event.item_id = itemId.toString()
            event.extra_1 = errCode
            event.extra_2 = duration.toString()
            iAppProvider?.reportEvent(event, true)
        }
    }

    fun preloadNextTask(data: TaskData?) {
        Logger2.d("IncentivesManager", "开始检测预加载下一个任务")
        if (data == null || banners.isNullOrEmpty()) {
            Logger2.d("IncentivesManager", "检测预加载下一个任务失败，没有任务")
            return
        }
        // For type 128 the current task's ad is preloaded again before the next task is looked up.
        if (data.ddlType == 128) {
            Logger2.d("IncentivesManager", "预加载下一个任务Hisavana 开始")
            IncentivesTornetraAdProvider.preloadAd(data)
        }
        val nextTask = getNextTask(data)
        if (nextTask != null) {
            // The next task receives the same kind of preload as the current one: an ad for 128, a
            // video for 129 or 130.
            if (data.ddlType == 128) {
                IncentivesTornetraAdProvider.preloadAd(nextTask)
            } else if (data.ddlType == 129 || data.ddlType == 130) {
                Logger2.d("IncentivesManager", "预加载下一个任务视频 开始")
                preloadVideo(nextTask)
            }
        } else {
            Logger2.d("IncentivesManager", "预加载下一个任务视频 失败，没有同类型的下一个任务")
        }
    }

    private fun getNextTask(currentTask: TaskData?): TaskData? {
        if (currentTask == null || banners.isNullOrEmpty()) return null
        // The ddlType picks the bannerType to search: 128 maps to 1, 129 to 6 and 130 to 2. Any
        // other type has no next task.
        val targetType = when (currentTask.ddlType) {
            128 -> 1
            129 -> 6
            130 -> 2
            else -> return null
        }
        // Takes the first banner with that type.
        val targetBanner = banners?.find { it.bannerType == targetType } ?: return null
        val taskList = targetBanner.taskList ?: return null
        // indexOf relies on TaskData equality. If the current task is not found, the index is -1
        // and the result is null.
        val index = taskList.indexOf(currentTask)
        // Example: with tasks [A, B, C], B yields C and C yields null.
        return if (index >= 0 && index < taskList.size - 1) {
            taskList[index + 1]
        } else {
            null
        }
    }

    fun notifyAppBackground() {
        iAppProvider?.preload()
    }

    /**
     * On coming to the foreground with no config set yet, this asks the app provider to preload.
     */
    override fun onForegroundChanged(isBackground: Boolean) {
        Logger2.d("IncentivesManager", "onBackgroundStatusChange :$isBackground")
        if (!isBackground && configLiveData.value == null) {
            notifyAppBackground()
        }
    }

    fun trackPageView(eventId: Int, pageName: String, params: Map<String, String>?) {
        iAppProvider?.trackEvent(eventId, pageName, params)
    }

    @JvmName("getScopeInstance")
    fun getScope() = scope

    fun getConfigLiveData(): LiveData<IncentivesConfig> = configLiveData

    fun getTypeLiveData(): LiveData<String> = typeLiveData

    fun getVideoInfoLiveData(): LiveData<AfVideoInfo> = videoInfoLiveData

    fun getTaskStatusLiveData(): LiveData<TaskStatusBean?> = taskStatusLiveData

    fun getTaskCacheDir(): File {
        // Before init, appContext is null, and File with a null parent resolves "Incentives" as a
        // relative path.
        val dir = File(appContext?.cacheDir, cacheDirName)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Named by the stored md5, so it refers to the zip of the last config ConfigObserver recorded.
     */
    private fun getConfigZipFile() = File(getTaskCacheDir(), "${IncentivesMmkv.getIncentivesMd5()}.zip")
    private fun jsonToString(json: JsonObject) = json.toString()
    private fun getRxApi() = iIncentivesRxNetApi
    private fun getNetApi() = iIncentivesNetApi
    internal fun getPopularProvider() = iPopularProvider
    internal fun getConfigMutable() = configLiveData
    fun getLastRequestTime() = lastRequestTime
    internal fun getVideoInfoCache() = videoInfoCache
    /**
     * getPackageInfo throws for a missing package, which is caught and gives false. A null name or
     * a missing package manager also gives false.
     */
    internal fun isPackageInstalled(packageName: String?): Boolean {
        return try {
            packageName != null && packageManager?.getPackageInfo(packageName, 0) != null
        } catch (e: Exception) {
            false
        }
    }
}
