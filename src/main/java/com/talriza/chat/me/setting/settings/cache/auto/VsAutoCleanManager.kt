/*
 * Singleton that coordinates automatic cache cleaning: it keeps a volatile configuration snapshot
 * and an on/off switch, both persisted in one SharedPreferences file, and hands out three lazily
 * built cleaner modules. On cold start, initAsync reads the switch and the cached config on a
 * background executor, then schedules each module's cleaning passes. Remote configuration arrives
 * through saveConfigAsync, which replaces the snapshot and writes it back as JSON. It also sorts
 * files by age and decides whether a file or directory is still referenced by a pending draft, so
 * cleaners can keep such files.
 */
package com.talriza.chat.me.setting.settings.cache.auto

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import com.aliyun.jasonparse.JSONSupport
import com.galviza.utils.JSONSupportImpl
import com.google.gson.JsonObject
import com.galviza.LannetroEditorConfig
import com.galviza.lannetro.media.utils.FileUtil
import com.talriza.chat.camera.edit.bean.RearSticker
import com.talriza.chat.data.PublishManager
import com.talriza.chat.me.setting.settings.cache.auto.impl.AutoCleanDemoVideoImpl
import com.talriza.chat.me.setting.settings.cache.auto.impl.ContentVideoCleaner
import com.talriza.chat.me.setting.settings.cache.auto.impl.ResourceImpl
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.utils.AppPreferences
import app.cache.StickerCache
import cache.autoclean.AutoCleanConfig
import cache.autoclean.AutoCleanDemoVideoBean
import cache.autoclean.AutoCleanResBean
import cache.autoclean.AutoCleanVideoBean
import executor.AppExecutors
import json.JsonUtils
import logging.Logger
import java.io.File

/**
 * 自动清理调度：
 * 1) 冷启动从缓存加载配置并调度各清理任务；
 * 2) 开关或远程配置变化时持久化到 SP。
 */
class VsAutoCleanManager {

    /* 最新配置快照：从 SP 缓存或远程配置读入 */
    @Volatile
    private var cacheConfig: AutoCleanConfig? = null

    /** 总开关：持久化到 SP */
    @Volatile
    private var autoCleanEnabled: Boolean = false

    /** Set once the switch has been changed through setAutoCleanEnabled; guarded by this. */
    private var autoCleanSwitchSet: Boolean = false

    /**
     * Each module is created on first access through its getter; Kotlin's default lazy mode is
     * synchronized, so only one instance is built.
     */
    private val mIContentVideo: AutoCleanContent by lazy {
        ContentVideoCleaner()
    }
    private val mIDemoVideo: AutoCleanScheduler by lazy {
        AutoCleanDemoVideoImpl()
    }
    private val mIResource: AutoCleanResource by lazy {
        ResourceImpl()
    }

    private var handler: Handler? = null

    companion object {
        /**
         * SYNCHRONIZED lazy guarantees a single manager even when getInstance races on several
         * threads.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VsAutoCleanManager()
        }

        @JvmStatic
        fun getInstance(): VsAutoCleanManager = instanceLazy.value
    }

    /**
     * HandlerThread.getLooper waits until the started thread has prepared its looper, so the
     * handler exists unless the thread has already died.
     */
    init {
        val handlerThread = HandlerThread("")
        handlerThread.start()
        val looper = handlerThread.looper
        if (looper != null) {
            handler = Handler(looper)
        }
    }

    /**
     * Orders by last-modified time ascending, and a null f1 sorts after f2; e.g. t1=100, t2=200
     * gives -1, so the older file comes first.
     */
    private fun compareFiles(f1: File?, f2: File?): Int {
        if (f1 == null) return 1
        if (f2 == null) return -1
        val t1 = f1.lastModified();
        val t2 = f2.lastModified()
        return when {
            t1 == t2 -> 0
            t1 > t2 -> 1
            else -> -1
        }
    }

    /**
     * Returns a new list, oldest file first; the input list is left unchanged.
     */
    fun sortFiles(files: List<File>): List<File> {
        return files.sortedWith(Comparator { f1, f2 ->
            compareFiles(f1, f2)
        })
    }

    fun sortFileArray(files: Array<File>): List<File> {
        return files.sortedWith(Comparator { f1, f2 ->
            compareFiles(f1, f2)
        })
    }


    /**
     * 判断文件（或目录下任一文件）是否被草稿或其工程配置引用。
     */
    fun isFileUsed(file: File?, drafts: List<AfUploadVideoInfo>?): Boolean {
        if (file == null) return false
        // With no drafts passed in, the pending videos from PublishManager are used; the recursive
        // call forwards the original argument, so each level fetches them again.
        val originDrafts = if (drafts == null) {
            PublishManager.getInstance().pendingVideos
        } else {
            drafts
        }
        // With no drafts at all, nothing counts as used, directories included.
        if (originDrafts.isNullOrEmpty()) return false

        // A directory is used if any child is; once ret is true, || skips further recursive calls,
        // and a null listFiles result gives false.
        if (file.isDirectory) {
            var ret = false
            file.listFiles()?.forEach {
                ret = (ret || isFileUsed(it, drafts))
            }
            return ret
        }

        val filePath = file.absolutePath
        // Each draft is checked first against its direct media paths, then against its editor
        // project config.
        originDrafts.forEach {
            if (filePath == it.mvPath) return true
            if (filePath == it.picFile) return true
            if (filePath == it.choose_audio || filePath == it.recordPath || filePath == it.videoFile) return true

            val projectFile = File(it.url_config)
            // An unreadable project config makes readProjectConfig return null, and return@forEach
            // moves on to the next draft instead of failing.
            val projectBean = readProjectConfig(projectFile, JSONSupportImpl()) ?: return@forEach
            if (filePath == projectBean.bgMusicFile) return true

            // Inside the project, filter resource and sticker paths, dynamic sticker paths, and
            // each clip's music source and source are all compared.
            projectBean.clips?.forEach { c ->
                c?.videoFilters?.forEach { t ->
                    if (filePath == t?.resPath) return true
                    if (filePath == t?.stickerPath) return true

                    t?.dynamicStickerPaths?.forEach { s ->
                        if (filePath == s) return true
                    }
                }

                if (filePath == c?.musicSource || filePath == c?.source) return true
            }
        }

        return false
    }

    /**
     * Any Throwable, including a failed cast, is logged and turned into null.
     */
    private fun readProjectConfig(file: File, jsonSupport: JSONSupport): LannetroEditorConfig? {
        try {
            return jsonSupport.readValue(file, LannetroEditorConfig::class.java) as LannetroEditorConfig
        } catch (throwable: Throwable) {
            Logger.e("VsAuto-", "error unmarshalling project", throwable)
            return null
        }
    }

    /**
     * The rule getters fall back to defaults when there is no snapshot or the section is missing.
     */
    fun getFileRules(): AutoCleanVideoBean =
        cacheConfig?.video ?: defaultFileRules()

    fun getVideoRule(): AutoCleanDemoVideoBean =
        cacheConfig?.demo ?: AutoCleanDemoVideoBean.default()

    fun getStorageRule(): AutoCleanResBean =
        cacheConfig?.res ?: AutoCleanResBean.default()

    /** 冷启动初始化：在后台线程读取开关与配置，并初始化各清理任务 */
    fun initAsync(context: Context, isAppUpgraded: Boolean) {
        AppExecutors.getInstance().getDefaultExecutor().submit {
            val preferences = getPreferences()
            // A missing key or missing preferences turns the switch on.
            val storedEnabled = preferences?.getBoolean("_key_auto_clean_switch", true) ?: true
            // If setAutoCleanEnabled ran before this background read, the user's choice wins and
            // the stored value is ignored.
            synchronized(this) {
                if (!autoCleanSwitchSet) {
                    autoCleanEnabled = storedEnabled
                }
            }
            // The config is loaded before the modules are scheduled, so the snapshot is in place
            // when they start.
            loadConfig()
            initSync(context, isAppUpgraded)
        }
    }

    fun saveConfigAsync(config: JsonObject?) {
        if(config == null) {
            return
        }
        AppExecutors.getInstance().getDefaultExecutor().submit {
            // A parse failure keeps the previous snapshot and writes nothing.
            val newConfig = JsonUtils.fromJson(config.toString(), AutoCleanConfig::class.java) ?: return@submit
            // The in-memory snapshot is updated before it is persisted.
            cacheConfig = newConfig

            val prefs = getPreferences()
            prefs?.edit()?.putString("_key_auto_clean_config", JsonUtils.toJson(newConfig))?.apply()
        }
    }

    /** 变更总开关并异步持久化 */
    fun setAutoCleanEnabled(enabled: Boolean) {
        synchronized(this) {
            // This flag stops a pending initAsync from overwriting the new value.
            autoCleanSwitchSet = true
            autoCleanEnabled = enabled
        }
        AppExecutors.getInstance().getDefaultExecutor().submit {
            // saveSwitch reads the field when it runs, so rapid toggles persist the latest value.
            saveSwitch()
        }
    }

    private fun loadConfig() {
        try {
            val json = getPreferences()?.getString("_key_auto_clean_config", "")

            // An empty or missing stored string clears the snapshot; an exception while reading
            // leaves the previous snapshot as it was.
            cacheConfig = if (json.isNullOrEmpty()) {
                null
            } else {
                JsonUtils.fromJson(json, AutoCleanConfig::class.java)
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    private fun saveSwitch() {
        getPreferences()?.edit()?.putBoolean("_key_auto_clean_switch", autoCleanEnabled)?.apply()
    }

    private fun initSync(context: Context, isAppUpgraded: Boolean) {
        Logger.i("VsAuto-","initSync, upgrade:$isAppUpgraded")

        // Schedules the start-up passes of all three modules; the upgrade flag goes only to the
        // demo video full clean and the resource onAppStart.
        getContentVideo().apply {
            scheduleWatchedClean(0, true)
            scheduleDuetClean(0, null, false)
        }
        getDemoVideo().apply {
            scheduleFullClean(isAppUpgraded)
        }
        getResource().apply {
            onMvPathChanged(false, null)
            onOldStickersClean()
            onDownloadStopClean()
            onAppStart(isAppUpgraded)
        }
    }

    /**
     * 配置变化时通知各清理模块
     */
    fun onConfigChanged(refreshList: Boolean) {
        // A config change reschedules a smaller set of passes, forwarding refreshList to the
        // content and demo modules.
        getContentVideo().apply {
            scheduleExitClean(refreshList)
        }

        getDemoVideo().apply {
            scheduleImageClean(refreshList)
        }

        getResource().apply {
            onOldStickersClean()
        }
    }

    /**
     * All switch and config state lives in the "_sp_auto_clean" file; a null result makes callers
     * skip reading or writing.
     */
    fun getPreferences(): SharedPreferences? = AppPreferences.getInstance().getSharedPreferences("_sp_auto_clean")

    private fun defaultFileRules(): AutoCleanVideoBean = AutoCleanVideoBean.default()

    fun getContentVideo(): AutoCleanContent = mIContentVideo
    fun getDemoVideo(): AutoCleanScheduler = mIDemoVideo
    fun getResource(): AutoCleanResource = mIResource

    /**
     * Reads the volatile field without taking the lock.
     */
    fun isAutoCleanEnabled(): Boolean = autoCleanEnabled

    fun deleteRearStickerFiles(stickerBeans: MutableList<RearSticker>?) {
        stickerBeans?.forEach {
            val md5 = it.resourceMd5
            // Stickers without an MD5 are skipped, since their cache directory is keyed by it.
            if(md5 == null) {
                return@forEach
            }
            val dir = StickerCache.getStickerDir(md5)
            // The delete result is only logged, so a failed delete does not stop the remaining
            // stickers.
            val deleteResult = FileUtil.deleteDir(dir)

            Logger.i("VsAuto-","deleteRearStickerFile, dir:$dir, deleteResult:$deleteResult")
        }
    }
}
