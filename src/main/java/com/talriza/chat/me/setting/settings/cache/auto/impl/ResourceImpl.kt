/*
 * Deletes cached sticker files, MV template folders, music files and stalled download files, and
 * keeps lists of the items that must survive a clean. Every public callback except
 * onDownloadStopClean first checks the auto-clean flag. Each callback then posts a message to one
 * lazily created background handler thread, and dispatchMessage routes each message to a private
 * worker, so the workers run one at a time off the caller's thread. The keep-lists are stored in
 * the preferences from VsAutoCleanManager: selected music ids, collected music aggregates, preview
 * sticker uuids, the newest sticker uuid and stickers replaced by updates. Most clean passes
 * compare database and cache queries against these lists and delete only what no list protects;
 * the MV and stalled-download passes choose files by count and by age instead.
 */
package com.talriza.chat.me.setting.settings.cache.auto.impl

import logging.Logger2
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.google.gson.reflect.TypeToken
import com.rentevo.mvlibrary.utils.MediaFileUtils
import com.galviza.lannetro.media.utils.FileUtil
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.camera.music.util.MusicResponseCacheUtil
import com.talriza.chat.camera.mvcut.MvFileManager
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerListBean
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerResponse
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerServiceImpl
import com.talriza.chat.camera.recorder.common.util.MusicQuery.MediaEntity
import com.talriza.chat.download.okdownload.OkDownloadManager
import com.talriza.chat.expose.camera.bean.Sticker
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.utils.PresetMvHelper
import de.greenrobot.event.EventBus
import app.data.model.EffectItem
import app.database.DatabaseProvider
import app.sticker2.StickerDao
import json.JsonUtils
import kr.AggregatePageInfo
import com.talriza.chat.me.setting.settings.cache.auto.AutoCleanResource
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 资源清理模块：贴纸、MV模版、音乐文件的清理实现
 */
class ResourceImpl : AutoCleanResource {

    /**
     * Created once by getHandler and then reused; it is volatile so that callers on any thread see
     * the handler once it has been built.
     */
    @Volatile
    private var handler: Handler? = null
    /**
     * In-memory list of selected music ids, newest first. It is read and written only on the
     * handler thread, by handleMusicSelected. Only its first N entries are persisted, and the list
     * itself is not trimmed.
     */
    private val musicSelectedIds = ArrayList<String>()
    /**
     * Flips to true on the first handleMusicSelected call, so the persisted selection is merged
     * into musicSelectedIds only once per instance.
     */
    private val musicLoaded = AtomicBoolean(false)
    /**
     * Pages of stickers keyed by page indicator. Callers write it on their own threads and
     * cleanUnusedStickers reads it on the handler thread, which is why it is a concurrent map. A
     * later list for the same indicator replaces the earlier one.
     */
    private val stickersByPage = ConcurrentHashMap<Int, List<Sticker>>()
    /**
     * Null until the first addOldSticker call, which seeds it from the persisted old-sticker list
     * before adding to it.
     */
    private var oldStickers: ConcurrentLinkedQueue<Sticker>? = null
    /**
     * Number of paged screens currently entered. onPageExit changes it on the caller's thread, and
     * a pending music clean is scheduled only when it returns to zero.
     */
    @Volatile
    private var pageCount = 0
    /**
     * Folder name of the preset MV, resolved once when the object is built. cleanMvResources never
     * deletes a folder with this name.
     */
    private var presetMvName: String = MvFileManager.resolveMd5Key(PresetMvHelper.getPresetMvDetail())
    /**
     * Sticker ids that the sticker clean passes never delete. It stays null until a clean pass
     * first needs it.
     */
    private var excludedStickerIds: List<Int>? = null

    override fun onOldStickerAdded(sticker: Sticker?) {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        // Message equality here is by the object carried, so two different Sticker instances each
        // remain queued.
        getHandler()?.let {
            // Most public callbacks remove any pending message of the same kind before sending.
            // This one removes only a pending message for the same sticker.
            it.removeMessages(MSG_CLEAN_STICKER_UPDATE, sticker)
            it.sendMessage(it.obtainMessage(MSG_CLEAN_STICKER_UPDATE, sticker))
        }
    }

    /**
     * Runs whether or not auto-clean is enabled, unlike the other callbacks.
     */
    override fun onDownloadStopClean() {
        getHandler()?.let {
            it.removeMessages(MSG_CLEAN_RES_STICKER_DOWNLOAD_STOP)
            it.sendMessage(it.obtainMessage(MSG_CLEAN_RES_STICKER_DOWNLOAD_STOP))
        }
    }

    override fun onStickerPageCached(indicator: Int, dataList: List<Sticker>?) {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        getHandler()?.let {
            // A null list leaves the page cache unchanged, but a clean pass is still queued.
            dataList?.let { list ->
                stickersByPage.put(indicator, list)
            }
            // Collapses bursts of page callbacks into one pending cleanUnusedStickers pass.
            it.removeMessages(MSG_CLEAN_RES_STICKER)
            it.sendMessage(it.obtainMessage(MSG_CLEAN_RES_STICKER))
        }
    }

    override fun onOldStickersClean() {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        getHandler()?.let {
            it.removeMessages(MSG_CLEAN_OLD_STICKER)
            it.sendMessage(it.obtainMessage(MSG_CLEAN_OLD_STICKER))
        }
    }

    override fun onAppStart(hasDraft: Boolean) {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        getHandler()?.let {
            it.removeMessages(MSG_CLEAN_APP_START)
            // hasDraft is sent along as the message object, and only the empty onOldStickerUpdated
            // receives it.
            it.sendMessage(it.obtainMessage(MSG_CLEAN_APP_START, hasDraft))
        }
    }

    /**
     * 分页数据页面退出时，清理音乐 $exit:退出或进入，true:退出，false:进入
     */
    override fun onPageExit(exit: Boolean) {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        // The pending clean is removed on every enter and exit. Entering any page within the delay
        // therefore cancels a music clean that was already scheduled.
        val handler = getHandler() ?: return
        handler.removeMessages(MSG_CLEAN_MUSIC)
        //记录
        if (exit) {
            // Example: enter A (1), enter B (2), exit B (1, return), exit A (0, schedule the clean
            // 30 seconds later).
            pageCount -= 1
            //所有页面都退出后，才进行清理操作
            if (pageCount > 0) {
                return
            }
            // Resets to zero so that more exits than entries cannot leave the count negative.
            pageCount = 0
            val msg = handler.obtainMessage(MSG_CLEAN_MUSIC)
            VsAutoCleanManager.getInstance().getStorageRule().music?.getExitPageDelayTime()
            Logger2.log(TAG, "cleanMusicResource, isExitPage:$exit, count:$pageCount, delay:$CLEAN_MUSIC_PAGE_EXIT_DELAY");
            // 固定延时 30 秒
            handler.sendMessageDelayed(msg, CLEAN_MUSIC_PAGE_EXIT_DELAY * 1000L)
        } else {
            pageCount += 1
        }
    }

    /**
     * music agg收藏变化时，保存音乐Agg
     */
    override fun onMusicAggChanged(aggInfo: AggregatePageInfo) {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        getHandler()?.let {
            // Removes only a queued message that carries this same aggInfo object; earlier changes
            // for other objects are still processed in order.
            it.removeMessages(MSG_CACHE_MUSIC_AGG, aggInfo)
            it.sendMessage(it.obtainMessage(MSG_CACHE_MUSIC_AGG, aggInfo))
        }
    }

    /**
     * MV根目录更新事件，清理旧文件
     */
    override fun onMvPathChanged(changed: Boolean, newPath: String?) {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        // The pair is unpacked again in cleanMvResources. The first element must be a Boolean or
        // that pass does nothing.
        val newPathFolder = Pair(changed, newPath)
        getHandler()?.let {
            it.removeMessages(MSG_CLEAN_MV)
            it.sendMessage(it.obtainMessage(MSG_CLEAN_MV, newPathFolder))
        }
    }

    /**
     * 新贴纸生效回调 $newSticker:新贴纸
     */
    override fun onNewStickerChanged(newSticker: Sticker?) {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        if (newSticker == null) {
            return
        }
        //记录新贴纸uuid
        getHandler()?.let {
            it.removeMessages(MSG_CACHE_NEW_STICKER)
            it.sendMessage(it.obtainMessage(MSG_CACHE_NEW_STICKER, newSticker))
        }
    }

    /**
     * 贴纸预览列表数据回调
     */
    override fun onStickerPreviewAdded(op: Int, sticker: Sticker?, previewList: List<Sticker>?) {
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        getHandler()?.let {
            it.removeMessages(MSG_CACHE_STICKER_PREVIEW)
            // The op argument is not forwarded, so every preview event is handled in the same way.
            it.sendMessage(it.obtainMessage(MSG_CACHE_STICKER_PREVIEW, Pair(sticker, previewList)))
        }
    }

    /**
     * 用户选择某音乐后，记录该音乐
     */
    override fun onMusicSelected(musicFileName: String?) {
        if (musicFileName.isNullOrEmpty()) {
            return
        }
        if (!VsAutoCleanManager.getInstance().isAutoCleanEnabled()) {
            return
        }
        getHandler()?.let {
            // A new String instance of the same name does not cancel an earlier queued message.
            it.removeMessages(MSG_CACHE_MUSIC_SELECTED, musicFileName)
            it.sendMessage(it.obtainMessage(MSG_CACHE_MUSIC_SELECTED, musicFileName))
        }
    }

    /**
     * Synchronized so that concurrent first calls start only one HandlerThread; the thread's
     * looper then serialises all work.
     */
    @Synchronized
    private fun getHandler(): Handler? {
        if (handler == null) {
            val thread = HandlerThread("auto_clean_res_impl")
            thread.start()
            thread.getLooper()?.also {
                handler = ResourceImplHandlerImpl(it, this)
            }
        }
        return handler
    }

    /**
     * Codes not listed in this switch are ignored.
     */
    private fun dispatchMessage(msg: Message) {
        when (msg.what) {
            MSG_CLEAN_MUSIC -> cleanMusicResources()
            MSG_CACHE_MUSIC_SELECTED -> handleMusicSelected(msg.obj)
            MSG_CACHE_MUSIC_AGG -> saveMusicAggCollected(msg.obj)
            //------------------------------------------------------
            MSG_CLEAN_STICKER_UPDATE -> addOldSticker(msg.obj)
            MSG_CLEAN_OLD_STICKER -> cleanOldStickers()
            MSG_CACHE_NEW_STICKER -> updateNewStickerUuid(msg.obj)
            MSG_CLEAN_RES_STICKER -> cleanUnusedStickers()
            MSG_CACHE_STICKER_PREVIEW -> updateStickerPreviewUuid(msg.obj)
            // The app-start order is: clean stickers against the online shoot list, then clean
            // music, then the old-sticker hook.
            MSG_CLEAN_APP_START -> {
                cleanStickerAppStart()
                cleanMusicResources()
                onOldStickerUpdated(msg.obj)
            }
            MSG_CLEAN_MV -> cleanMvResources(msg.obj)
            MSG_CLEAN_RES_STICKER_DOWNLOAD_STOP -> cleanDownloadStopStickers()
        }
    }

    private fun handleMusicSelected(obj: Any?) {
        // Music already present in the response cache or the local list is protected anyway, so it
        // is not recorded as selected.
        val musicSelectedId = obj as? String ?: return
        //若音乐缓存或本地音乐存在，不需要处理
        if (containsMusicId(getMusicCache(), musicSelectedId)) {
            return
        }
        if (containsMusicId(getLocalMusicList(), musicSelectedId)) {
            return
        }
        // compareAndSet makes sure the persisted selection is merged into memory only once, before
        // the new id is added.
        if (musicLoaded.compareAndSet(false, true)) {
            val selectedMusic = getSelectedMusic()
            selectedMusic?.forEach {
                musicSelectedIds.add(it.music_id)
            }
        }
        if (musicSelectedIds.contains(musicSelectedId)) {
            musicSelectedIds.remove(musicSelectedId)
        }
        // The id moves to the front. Example with count 5: [a,b,c,d,e] plus c gives [c,a,b,d,e];
        // adding f gives [f,c,a,b,d,e], and [f,c,a,b,d] is saved.
        musicSelectedIds.add(0, musicSelectedId)
        val musicRule = VsAutoCleanManager.getInstance().getStorageRule().music
        val count = musicRule?.getCount() ?: CACHE_MUSIC_SELECTED_COUNT
        // min keeps subList in range when fewer ids than the count have been selected.
        val cacheList = musicSelectedIds.subList(0, Math.min(count, musicSelectedIds.size));
        VsAutoCleanManager.getInstance().getPreferences()?.let {
            val json = JsonUtils.toJson(cacheList);
            it.edit().putString(KEY_MUSIC_SELECTED, json ?: "").apply()
        }
    }

    /**
     * Matches on the same music_id, or on an equal musicUrl when the cached entry's URL is
     * non-empty.
     */
    private fun isSameMusic(cacheList: List<MediaEntity>?, musicResource: MediaEntity): Boolean {
        cacheList?.forEach {
            if (it.music_id == musicResource.music_id) {
                return true
            }
            if (!it.musicUrl.isNullOrEmpty() && it.musicUrl == musicResource.musicUrl) {
                return true
            }
        }
        return false
    }

    /**
     * Compares URLs only, so a null URL on both sides also counts as a match.
     */
    private fun containsMusicUrl(cacheList: List<AggregatePageInfo>?, musicResource: MediaEntity): Boolean {
        cacheList?.forEach {
            if (it.musicUrl == musicResource.musicUrl) {
                return true
            }
        }
        return false
    }

    private fun containsMusicId(cacheList: List<MediaEntity>?, musicId: String?): Boolean {
        cacheList?.forEach {
            if (it.music_id == musicId) {
                return true
            }
        }
        return false
    }

    private fun getSelectedMusic(): ArrayList<MediaEntity>? {
        return VsAutoCleanManager.getInstance().getPreferences()?.let {
            // An empty stored string goes on to fromJsonList; null is returned only when
            // preferences are missing or parsing yields null.
            val json = it.getString(KEY_MUSIC_SELECTED, "") ?: return null
            val list: List<String>? = JsonUtils.fromJsonList(json, String::class.java) ?: return null
            val resultList = ArrayList<MediaEntity>()
            list?.forEach {
                // Only music_id is filled in, so isSameMusic can match these entries by id.
                val item = MediaEntity()
                item.music_id = it
                resultList.add(item)
            }
            return resultList
        }
    }

    private fun getLocalMusicList(): List<MediaEntity>? {
        // Uses the first query when it has entries; otherwise it falls back to category 0 of the
        // same page.
        val localMusic = getMusicCacheByCategory(1, 0, 1)
        if (!localMusic.isNullOrEmpty()) {
            return localMusic
        }
        return getMusicCacheByCategory(1, 0, 0)
    }

    private fun getMusicCacheByCategory(pageType: Int, pageIndex: Int, categoryId: Int): List<MediaEntity>? {
        return MusicResponseCacheUtil.instance.loadPage(pageType, pageIndex, categoryId)
    }

    private fun getMusicCache(): List<MediaEntity>? {
        return MusicResponseCacheUtil.instance.getAllMediaEntities(-1, 0)
    }

    /**
     * 获取贴纸预览条数
     */
    private fun getStickerPreviewCount(): Int {
        val stickerRule = VsAutoCleanManager.getInstance().getStorageRule().sticker
        return stickerRule?.getOtherCount() ?: STICKER_PREVIEW_COUNT
    }

    /**
     * 获取贴纸保留条数
     */
    private fun getStickerKeepCount(): Int {
        val stickerRule = VsAutoCleanManager.getInstance().getStorageRule().sticker
        return stickerRule?.getHistoryCount() ?: STICKER_KEEP_COUNT
    }

    private fun getPreviewUuids(): MutableList<String>? {
        return VsAutoCleanManager.getInstance().getPreferences()?.let {
            // Returns null when preferences are unavailable or nothing has been stored under the
            // preview key.
            return JsonUtils.fromJson(
                it.getString(KEY_STICKER_PREVIEW_UUID, null),
                object : TypeToken<ArrayList<String>>() {}.type
            ) as MutableList<String>?
        }
    }


    /**
     * 应用启动后，清理缓存
     */
    private fun cleanStickerAppStart() {
        val stickerResult = StickerServiceImpl.getInstance().fetchOnlineStickers() ?: return
        // The cleanup runs inside map when the online sticker stream emits. A null shootList is
        // treated as success without cleaning.
        val subscribe = stickerResult.map { response: StickerResponse ->
            val shootList = response.shootList ?: return@map true;
            cleanShootStickers(shootList)
            return@map true
        } ?: return
        // Both handlers are empty, so errors from the fetch or the clean are dropped.
        subscribe.subscribe({}, {
        })
    }

    private fun cleanMusicResources() {
        // This is the pool of music entries that can be deleted; every other list here only
        // protects entries from deletion.
        val musicList = VsSpaceManager.getInstance().getMusicEntities()
        if (musicList.isEmpty()) {
            return
        }
        val unusedMusicList = ArrayList<MediaEntity>()
        val musicCache = getMusicCache()
        val localMusicList = getLocalMusicList()
        val aggList = getMusicAggCollected()
        //已选择的音乐
        val selectedMusic = getSelectedMusic()
        musicList.forEach {
            // An entry stays on disk if any one source still refers to it: the response cache, the
            // local list, the recent selections, or a collected aggregate with the same URL.
            if (!isSameMusic(musicCache, it)
                && !isSameMusic(localMusicList, it)
                && !isSameMusic(selectedMusic, it)
                && !containsMusicUrl(aggList, it)
            ) {
                unusedMusicList.add(it)
            }
        }
        if (unusedMusicList.isEmpty()) {
            return
        }
        unusedMusicList.forEach {
            val musicFile = VsSpaceManager.getInstance().getMusicFile(it)
            // Files that isFileUsed reports as needed, such as by a draft, are skipped and logged.
            if (VsAutoCleanManager.getInstance().isFileUsed(musicFile, null)) {
                Logger2.log(TAG, "deleteMusicResource, id:${it.title}, path:${musicFile.getAbsolutePath()}," +
                        " is draft need file.");
                return@forEach
            }
            val deleteResult = FileUtil.deleteFile(musicFile.absolutePath)
            // The database row is removed only after the file itself has been deleted.
            if (deleteResult) {
                DatabaseProvider.getInstance().getDatabase()?.musicDao()?.deleteByPath(musicFile.absolutePath)
            }
            Logger2.log(TAG, "deleteMusicResource, id:${it.title}, path:${musicFile.getAbsolutePath()}," +
                    " deleteResult:${deleteResult}");
        }
    }

    private fun cleanMvResources(obj: Any?) {
        val pair = obj as? Pair<*, *> ?: return
        val isChanged = pair.first
        val newMvPath = pair.second
        var newMvFolder: File? = null
        // The new MV path protects folders only when it is non-empty and exists on disk.
        if (newMvPath is String && newMvPath.isNotEmpty()) {
            val newPathFolder = File(newMvPath);
            if (newPathFolder.exists()) {
                newMvFolder = newPathFolder
            }
        }
        isChanged as? Boolean ?: return
        // Candidates are the direct children of the "mvres" folder under the storage directory.
        val mvCacheFolder = File(MediaFileUtils.getStorageDir(BaseApp.getInstance().applicationContext, false), "mvres")
        val cleanList = ArrayList<File>()
        mvCacheFolder.listFiles()?.forEach {
            if (it.name == presetMvName) {
                return@forEach
            }
            if (isRelatedDir(it, newMvFolder)) {
                return@forEach
            }
            cleanList.add(it)
        }
        if (cleanList.isEmpty()) {
            return
        }
        val mvRule = VsAutoCleanManager.getInstance().getStorageRule().mv
        val historyCount = mvRule?.getCount() ?: MV_CACHE_COUNT_MAX
        //未达到清理条数，不执行清理
        if (cleanList.size < historyCount) {
            return
        }
        val diff = cleanList.size - historyCount
        if (diff <= 0) {
            return
        }
        var index = diff
        // Deletion follows the order that sortFiles returns, and the loop stops after diff
        // folders.
        for (mvDir in VsAutoCleanManager.getInstance().sortFiles(cleanList)) {
            val deleteResult = FileUtil.deleteDir(mvDir)
            // deleteDir clears the contents first; the now-empty folder is removed only when that
            // succeeded.
            if (deleteResult) {
                mvDir.delete()
            }
            index -= 1
            Logger2.log(TAG, "cleanMvResourceAsync, dir:${mvDir.getAbsolutePath()}, deleteResult:${deleteResult}");
            if (index <= 0) {
                break
            }
        }
        onMvCleanFinished()
    }

    private fun onMvCleanFinished() {}

    /**
     * A folder counts as related when it is the new folder, its parent, or a direct child of it.
     */
    private fun isRelatedDir(exist: File?, newMvFolder: File?): Boolean {
        if (exist == null || newMvFolder == null) {
            return false
        }
        if (exist == newMvFolder) {
            return true
        }
        //弱关联1
        if (exist == newMvFolder.getParentFile()) {
            return true
        }
        //弱关联2
        if (exist.getParentFile() == newMvFolder) {
            return true
        }
        return false
    }

    private fun getNewStickerUuid(): String? {
        return VsAutoCleanManager.getInstance().getPreferences()?.getString(KEY_NEW_STICKER, null)
    }

    /**
     * 缓存收藏的音乐aggInfo信息
     */
    private fun saveMusicAggCollected(obj: Any?) {
        val aggInfo = obj as? AggregatePageInfo ?: return
        // Copies only the fields needed later, type, cover, title, id, musicUrl, musicId and
        // collected, so the stored JSON stays small.
        val currentAgg = AggregatePageInfo(
            aggInfo.type, aggInfo.cover, aggInfo.title, null, null, null, null,
            aggInfo.id, aggInfo.musicUrl, aggInfo.musicId, aggInfo.collected, null, null
        );
        // An aggregate with no collected value leaves the stored list unchanged.
        val canCollected = currentAgg.collected ?: return
        VsAutoCleanManager.getInstance().getPreferences()?.let {
            val list = ArrayList<AggregatePageInfo>()
            val cacheList = getMusicAggCollected()
            if (cacheList != null) {
                list.addAll(cacheList)
            }
            // Removes every entry with the same URL first, so one URL is stored at most once. A
            // true collected value adds it back at the end; false just removes it.
            removeSameMusicAgg(currentAgg, list)
            if (canCollected) {
                list.add(currentAgg)
            }
            // An empty list removes the key rather than storing an empty array.
            if (list.isNotEmpty()) {
                val json = JsonUtils.toJson(list);
                it.edit().putString(KEY_MUSIC_AGG_COLLECT, json ?: "").apply()
            } else {
                it.edit().remove(KEY_MUSIC_AGG_COLLECT).apply()
            }
        }
    }

    private fun getMusicAggCollected(): List<AggregatePageInfo>? {
        return VsAutoCleanManager.getInstance().getPreferences()?.let {
            val json = it.getString(KEY_MUSIC_AGG_COLLECT, null) ?: return null
            return JsonUtils.fromJsonList(json, AggregatePageInfo::class.java)
        }
    }

    private fun removeSameMusicAgg(currentAgg: AggregatePageInfo, list: ArrayList<AggregatePageInfo>?) {
        if (list == null) {
            return
        }
        val sameList = ArrayList<AggregatePageInfo>()
        list.forEach {
            if (it.musicUrl == currentAgg.musicUrl) {
                sameList.add(it)
            }
        }
        list.removeAll(sameList)
    }

    //---------------------- 贴纸部分start ----------------------------------
    /**
     * 应用启动后，清理贴纸缓存
     */
    private fun cleanShootStickers(shootList: List<StickerListBean>?) {
        if (shootList.isNullOrEmpty()) {
            return
        }
        val database = DatabaseProvider.getInstance().getDatabase()
        val dao = database.stickerDao() ?: return
        // querySubStickers with the keep count gives the recent stickers that are always kept,
        // checked together with their sub-stickers.
        val dataList = dao.querySubStickers(getStickerKeepCount())
        val listPreview = getPreviewUuids()
        val newStickerUuid = getNewStickerUuid()
        val unUsedList = ArrayList<Sticker>()
        if (excludedStickerIds == null) {
            initExcludedIds()
        }
        // A sticker is deleted only if it is not recent, not in the shoot list, not among the
        // preview uuids, not excluded and not the current new sticker.
        dao.queryAll()?.forEach {
            if (isStickerInList(it, dataList, true)) {
                return@forEach
            }
            if (isStickerInList(it, shootList, true)) {
                return@forEach
            }
            if (containsChartletId(it, listPreview)) {
                return@forEach
            }
            if (hasExcludedId(it, excludedStickerIds)) {//特殊贴纸，不清理
                return@forEach
            }
            if (!newStickerUuid.isNullOrEmpty() && newStickerUuid == it.chartletId) {
                return@forEach
            }
            unUsedList.add(it)
        }
        deleteStickerFiles(dao, unUsedList)
    }

    private fun deleteStickerFiles(dao: StickerDao?, unUsedList: List<Sticker>) {
        if (dao != null && unUsedList.isNotEmpty()) {
            unUsedList.forEach {
                val filePath = it.path
                // deleteDir clears the folder; the path itself is then removed as a file.
                val deleteResult = FileUtil.deleteDir(filePath)
                if (deleteResult) {
                    FileUtil.deleteFile(filePath)
                }
                Logger2.log(TAG, "deleteStickerResource, id:${it.id}, path:${filePath}, deleteResult:${deleteResult}");
                if (deleteResult) {
                    // Marks the sticker as not downloaded and posts an EffectItem so that
                    // subscribers can refresh their state.
                    it.path = null
                    it.downStatus = 0
                    EventBus.getDefault().post(EffectItem(it));
                }
            }
            // Writes every candidate back, including those whose deletion failed and so were not
            // changed.
            dao.update(unUsedList)
        }
    }

    private fun cleanUnusedStickers() {
        val database = DatabaseProvider.getInstance().getDatabase()
        val dao = database.stickerDao() ?: return
        // Uses the same keep rules as cleanShootStickers, except that stickers in the cached pages
        // are protected in place of the online shoot list.
        val dataList = dao.querySubStickers(getStickerKeepCount())
        val listPreview = getPreviewUuids()
        val newStickerUuid = getNewStickerUuid()
        val unUsedList = ArrayList<Sticker>()
        if (excludedStickerIds == null) {
            initExcludedIds()
        }
        dao.queryAll()?.forEach {
            if (isStickerInList(it, dataList, true)) {
                return@forEach
            }
            if (isInPageCache(it)) {
                return@forEach
            }
            if (containsChartletId(it, listPreview)) {
                return@forEach
            }
            if (hasExcludedId(it, excludedStickerIds)) {//特殊贴纸，不清理
                return@forEach
            }
            if (!newStickerUuid.isNullOrEmpty() && newStickerUuid == it.chartletId) {
                return@forEach
            }
            unUsedList.add(it)
        }
        deleteStickerFiles(dao, unUsedList)
    }

    private fun initExcludedIds() {
        // Built once as a mutable list; hasExcludedId matches each value and its negation.
        excludedStickerIds = mutableListOf(1088, 1090, 1123, -9999)
    }

    private fun isInPageCache(sticker: Sticker?): Boolean {
        sticker ?: return false
        for (entry in stickersByPage.entries) {
            if (isStickerInList(sticker, entry.value, true)) {
                return true
            }
        }
        return false
    }

    // 递归遍历子贴纸列表
    private fun <T : Sticker> isStickerInList(sticker: T?, targetList: List<T>?, searchSubList: Boolean): Boolean {
        if (sticker == null || targetList == null) return false
        for (item in targetList) {
            if (item == sticker) {
                return true
            } else if (searchSubList) {
                val subList = item.subStickerBeanList
                if (subList != null && subList.isNotEmpty()) {
                    if (isStickerInList(sticker, subList, false)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun <T : Sticker> containsChartletId(sticker: T?, targetList: List<String>?): Boolean {
        if (sticker == null || targetList == null) return false
        targetList.forEach {
            if (sticker.chartletId == it) {
                return true
            }
        }
        return false
    }

    private fun <T : Sticker> hasExcludedId(sticker: T?, list: List<Int>?): Boolean {
        if (sticker == null || list == null) return false
        list.forEach {
            val abs = sticker.id
            // Example: an entry 5 protects stickers with id 5 and id -5.
            if (abs == it || abs == -it) {
                return true
            }
        }
        return false
    }

    /**
     * 贴纸生效回调
     */
    private fun updateStickerPreviewUuid(obj: Any?) {
        val pair = obj as? Pair<*, *> ?: return
        val sticker = pair.first as? Sticker ?: return
        // Non-Sticker and null elements are dropped; an event with no valid preview stickers
        // changes nothing.
        val dataList = pair.second as? List<*> ?: return
        val resultList = ArrayList<Sticker>()
        dataList.forEach {
            it?.let { item ->
                if (item is Sticker) {
                    resultList.add(item)
                }
            }
        }
        if (resultList.isEmpty()) {
            return
        }
        addStickerPreview(sticker, resultList)
    }

    /**
     * 添加贴纸预览uuid缓存
     */
    private fun addStickerPreview(newSticker: Sticker?, dataList: List<Sticker>?): Boolean {
        newSticker ?: return false
        if (dataList.isNullOrEmpty()) {
            return false
        }
        // Stickers already inside the preview list, or among the recent database stickers, are
        // protected elsewhere and are not recorded.
        if (isStickerInList(newSticker, dataList, true)) {
            return false
        }
        val database = DatabaseProvider.getInstance().getDatabase()
        val dao = database.stickerDao() ?: return false
        val dataListDb = dao.querySubStickers(getStickerKeepCount())
        if (isStickerInList(newSticker, dataListDb, true)) {
            return false
        }

        val newUuid = newSticker.chartletId ?: return false
        //缓存的预览列表集合：历史和预览
        val otherCount = getStickerPreviewCount()
        var canClean = false
        val prefs = VsAutoCleanManager.getInstance().getPreferences() ?: return false
        val currentUuid = getNewStickerUuid()
        // True only when a new-sticker uuid is stored and it equals this sticker's uuid.
        val isSameNewSticker = !(currentUuid.isNullOrEmpty() || currentUuid != newUuid)

        var uuidList: ArrayList<String>? = JsonUtils.fromJson(
            prefs.getString(KEY_STICKER_PREVIEW_UUID, null),
            object : TypeToken<ArrayList<String>>() {}.type
        ) as ArrayList<String>?
        if (uuidList == null) {
            uuidList = ArrayList()
        }
        //删除已存在的
        if (uuidList.contains(newUuid)) {
            uuidList.remove(newUuid)
        }

        //在全部列表首位加入
        uuidList.add(0, newUuid)
        Logger2.log(TAG, "add uuid:" + newUuid + ", id:${newSticker.id}, preview size:" + uuidList.size + ", otherCount:${otherCount}")
        if (uuidList.size > otherCount) {
            val subList = uuidList.subList(0, otherCount)
            val subJson = JsonUtils.toJson(subList);
            prefs.edit().putString(KEY_STICKER_PREVIEW_UUID, subJson).apply()
            canClean = true
            //新贴纸已在预览列表中生效：清除新贴纸记录
            if (isSameNewSticker) {
                // Once the new sticker is in the preview list, that list protects it, so its
                // separate record is cleared to an empty string.
                prefs.edit().putString(KEY_NEW_STICKER, "").apply()
            }
        } else {
            val json = JsonUtils.toJson(uuidList)
            prefs.edit().putString(KEY_STICKER_PREVIEW_UUID, json).apply()
            //新贴纸已在预览列表中生效：清除新贴纸记录
            if (isSameNewSticker) {
                prefs.edit().putString(KEY_NEW_STICKER, "").apply()
            }
        }
        return canClean
    }

    private fun updateNewStickerUuid(obj: Any?) {
        // A missing sticker or uuid is stored as an empty string.
        val uuid = (obj as? Sticker)?.chartletId ?: ""
        val preference = VsAutoCleanManager.getInstance().getPreferences() ?: return
        val last = preference.getString(KEY_NEW_STICKER, "")
        if (last != uuid) {
            preference.edit().putString(KEY_NEW_STICKER, uuid)?.apply()
            // When the uuid changes, the previous new sticker loses its protection, so a clean
            // pass runs right away. On the very first record there is nothing to release.
            if (!last.isNullOrEmpty()) {
                cleanUnusedStickers()
            }
        }
    }

    /**
     * 加入更新的贴纸
     */
    private fun addOldSticker(obj: Any?) {
        val sticker = obj as? Sticker ?: return
        if (oldStickers == null) {
            oldStickers = ConcurrentLinkedQueue<Sticker>()
            getUpdateOldStickers()?.let { stored -> oldStickers?.addAll(stored) }
        }
        // Adds only stickers not yet queued (compared with equals), then persists the whole queue
        // again.
        oldStickers?.takeIf {
            !it.contains(sticker)
        }?.add(sticker)
        VsAutoCleanManager.getInstance().getPreferences()?.let {
            val json = queueToJson(oldStickers)
            it.edit().putString(KEY_OLD_STICKER_FOLDER, json).apply()
        }
    }

    private fun queueToJson(queue: ConcurrentLinkedQueue<Sticker>?): String {
        if (queue == null) {
            return ""
        }
        // Serialises a snapshot list, because the queue itself is what addOldSticker changes.
        return JsonUtils.toJson(queue.toMutableList()) ?: ""
    }

    /**
     * 清理已更新贴纸的旧缓存目录
     */
    private fun cleanOldStickers() {
        // Works from the persisted list rather than the in-memory queue. The key is removed after
        // every path has been tried, including failed ones.
        val dataList = getUpdateOldStickers()
        if (dataList != null) {
            dataList.forEach {
                deleteOldSticker(it)
            }
            VsAutoCleanManager.getInstance().getPreferences()?.let {
                it.edit().remove(KEY_OLD_STICKER_FOLDER).apply()
            }
        }
    }

    private fun deleteOldSticker(oldSticker: Sticker?) {
        val oldStickerFolder = oldSticker?.path ?: return
        val deleteResult = FileUtil.deleteDir(oldStickerFolder)
        if (deleteResult) {
            FileUtil.deleteFile(oldStickerFolder)
            // Only the deserialized copy is changed and announced through EventBus; the sticker
            // database is not updated here.
            oldSticker.path = null
            oldSticker.downStatus = 0
            EventBus.getDefault().post(EffectItem(oldSticker));
        }
        Logger2.log(TAG, "cleanOldStickerAsync, path:${oldStickerFolder}, deleteResult:${deleteResult}");
    }

    private fun getUpdateOldStickers(): List<Sticker>? {
        VsAutoCleanManager.getInstance().getPreferences()?.let {
            val json = it.getString(KEY_OLD_STICKER_FOLDER, null)
            if (json == null) {
                // Leaves the let block so that the function returns null when nothing is stored.
                return@let
            }
            return JsonUtils.fromJsonList(json, Sticker::class.java)
        }
        return null
    }

    private fun onOldStickerUpdated(obj: Any?) {}

    //-----------------下载停止音乐及音乐缓存清理start -----------------------------
    private fun cleanDownloadStopStickers() {
        // The download manager is initialised here when it has no directory yet, so this pass can
        // run before anything else has set it up.
        var downloadDir = OkDownloadManager.instance.getDownloadDir()
        if (downloadDir == null) {
            OkDownloadManager.instance.init(BaseApp.getInstance().applicationContext)
            downloadDir = OkDownloadManager.instance.getDownloadDir()
        }
        if (downloadDir != null) {
            downloadDir.listFiles()?.forEach {
                if (it == null) {
                    return@forEach
                }
                if (!it.isFile) {
                    return@forEach
                }
                // Only plain files in the download folder count; they are deleted once they are
                // more than a day old.
                if (!isExpired(it.lastModified(), STICKER_DOWNLOAD_STOP_EXPIRED_TIME)) {
                    return@forEach
                }
                // 过期清理下载中的临时文件
                val deleteResult = FileUtil.deleteFile(it.absolutePath);
                Logger2.log(TAG, "cleanDownloadStopStickerAsync, file:${it.absolutePath}, deleteResult:${deleteResult}");
            }
        }
        val database = DatabaseProvider.getInstance().getDatabase()
        val dao = database.downInfoDao()
        dao.getAll().forEach {
            val length = it.length
            // Entries with no known length cannot be judged incomplete, so they are skipped.
            if (length <= 0L) {
                return@forEach
            }
            val musicFile = VsSpaceManager.getInstance().getMusicCacheFile(it.url)
            if (!musicFile.exists()) {
                return@forEach
            }
            if (!musicFile.isFile) {
                return@forEach
            }
            // A file at or above the expected length is complete. Example: an expected length of
            // 5,000,000 bytes, a 3,000,000-byte file and a modification 30 hours ago means the
            // file is deleted.
            if (musicFile.length() >= length) {
                return@forEach
            }
            if (isExpired(musicFile.lastModified(), STICKER_DOWNLOAD_STOP_EXPIRED_TIME)) {
                // 过期清理下载中的临时文件
                val musicDeleteResult = FileUtil.deleteFile(musicFile.absolutePath);
                Logger2.log(TAG, "cleanDownloadStopStickerAsync, music file:${musicFile.absolutePath}, deleteResult:${musicDeleteResult}, url:${it.url}");
            }
        }
    }

    private fun isExpired(lastModified: Long, expiredDuration: Long): Boolean {
        // Strictly greater, so a file exactly at the limit is kept.
        return System.currentTimeMillis() - lastModified > expiredDuration
    }


    //------------ 贴纸部分end ---------------------------------------------------------------

    companion object {
        private const val TAG = "VsAuto-ResourceImpl"

        /**
         * The what codes used with the handler; dispatchMessage maps each one to a worker.
         */
        private const val MSG_CLEAN_RES_STICKER = 0
        private const val MSG_CLEAN_MV = 1
        private const val MSG_CACHE_STICKER_PREVIEW = 3
        private const val MSG_CACHE_NEW_STICKER = 4
        private const val MSG_CLEAN_OLD_STICKER = 5
        private const val MSG_CLEAN_STICKER_UPDATE = 6
        private const val MSG_CLEAN_RES_STICKER_DOWNLOAD_STOP = 7
        private const val MSG_CLEAN_APP_START = 8
        private const val MSG_CLEAN_MUSIC = 9
        private const val MSG_CACHE_MUSIC_SELECTED = 10
        private const val MSG_CACHE_MUSIC_AGG = 11

        /**
         * Preference keys for the persisted keep-lists; each is read and written as JSON or a
         * plain uuid string.
         */
        private const val KEY_MUSIC_AGG_COLLECT = "key_music_agg_collected"
        private const val KEY_NEW_STICKER = "key_new_sticker_uuid"
        private const val KEY_OLD_STICKER_FOLDER = "key_update_old_sticker_path"
        private const val KEY_MUSIC_SELECTED = "key_music_selected"
        private const val KEY_STICKER_PREVIEW_UUID = "key_sticker_preview_uuid"

        // 秒
        private const val CLEAN_MUSIC_PAGE_EXIT_DELAY = 30
        private const val CACHE_MUSIC_SELECTED_COUNT = 5
        private const val STICKER_KEEP_COUNT = 5
        private const val STICKER_PREVIEW_COUNT = 2
        private const val MV_CACHE_COUNT_MAX = 7
        /**
         * In milliseconds: 86,400,000 ms is 24 hours, as measured by isExpired.
         */
        private const val STICKER_DOWNLOAD_STOP_EXPIRED_TIME = 86400000L
    }

    /**
     * Holds the impl strongly and forwards every message to dispatchMessage on the looper's
     * thread.
     */
    private class ResourceImplHandlerImpl(looper: Looper, private val impl: ResourceImpl) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            try {
                impl.dispatchMessage(msg)
            } catch (throwable: Exception) {
                throwable.printStackTrace()
            }
        }
    }
}
