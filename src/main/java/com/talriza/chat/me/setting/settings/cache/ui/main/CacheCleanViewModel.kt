/*
 * Cache-cleaning screen state: five LiveData lists of SubInfo rows, plus flags for the cleaning
 * and finished states. refreshInBackground and cleanItems each hand their work to the AppExecutors
 * default executor, and results reach the LiveData through LoopViewModel's postResult. A clean
 * walks a map from category id to rows, deletes the files of checked rows and does per-category
 * database cleanup. It then refreshes the lists, clears cleanDone and reports the sizes in a
 * finally block, so these also run when a step throws.
 */
package com.talriza.chat.me.setting.settings.cache.ui.main

import androidx.lifecycle.MutableLiveData
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.me.setting.settings.cache.ui.main.adapter.SubInfo
import app.database.DatabaseProvider
import de.greenrobot.event.EventBus
import executor.AppExecutors
import app.data.model.EffectItem
import app.retry.LoopViewModel
import share.ShareEvents
import java.io.File

/**
 * Holds the cleanable items of each cache category, refreshes them and
 * deletes the checked ones off the UI thread.
 */
class CacheCleanViewModel : LoopViewModel() {

    val videoItems = MutableLiveData<List<SubInfo>>()
    val stickerItems = MutableLiveData<List<SubInfo>>()
    val musicItems = MutableLiveData<List<SubInfo>>()
    val effectItems = MutableLiveData<List<SubInfo>>()
    val makeupItems = MutableLiveData<List<SubInfo>>()

    /** True while a clean is running, false once it has finished. */
    val cleanDone = MutableLiveData<Boolean>()

    /**
     * Set to true by markCleaning; performClean signals its progress through cleanDone, not
     * through this flag.
     */
    val cleaning = MutableLiveData<Boolean>()

    fun markCleaning() {
        postResult(true, cleaning)
    }

    fun refreshInBackground() {
        AppExecutors.getInstance().getDefaultExecutor().submit { refreshLists() }
    }

    /**
     * A null map is ignored; a null list inside the map is skipped later by performClean.
     */
    fun cleanItems(categoryItems: Map<Int, List<SubInfo>?>?) {
        if (categoryItems == null) return
        AppExecutors.getInstance().getDefaultExecutor().submit { performClean(categoryItems) }
    }

    private fun performClean(categoryItems: Map<Int, List<SubInfo>?>) {
        // deleteSize sums the sizes of checked rows and remainSize those of unchecked rows, so
        // checked rows of 10 and 20 bytes and an unchecked one of 5 give 30 and 5.
        var deleteSize: Long = 0
        var remainSize: Long = 0
        try {
            postResult(true, cleanDone)
            val stickerDao = DatabaseProvider.getInstance().database.stickerDao()
            val makeupDao = DatabaseProvider.getInstance().database.makeupDao()
            for ((key, value) in categoryItems) {
                val subList = value ?: continue
                for (sub in subList) {
                    if (sub.isChecked) {
                        deleteSize += sub.size
                        // A checked row with no file list still counts toward deleteSize but
                        // deletes nothing.
                        val files = sub.files ?: continue
                        for (itemPath in files) {
                            val vsManager = VsSpaceManager.getInstance()
                            vsManager.deleteFiltered(File(itemPath), null, null)
                            // Category-specific cleanup, keyed by the map's category id
                            when (key) {
                                // The sticker records are read before the delete so that the first
                                // one can still be posted as an EffectItem afterwards.
                                0 -> {
                                    val stickRes = stickerDao.queryByPath(itemPath)
                                    stickerDao.deleteByPath(itemPath)
                                    if (stickRes?.isNotEmpty() == true) {
                                        EventBus.getDefault().post(EffectItem(stickRes[0]))
                                    }
                                }
                                1 -> vsManager.removeMvByFile(File(itemPath))
                                2 -> {
                                    val cacheDbHelper = DatabaseProvider.getInstance().database
                                    cacheDbHelper?.musicDao()?.deleteByPath(itemPath)
                                    EventBus.getDefault().post(EffectItem(itemPath))
                                }
                                3 -> {
                                    // Makeup records are kept but reset to an empty path,
                                    // downStatus 0 and cost time 0, rather than deleted; the first
                                    // one is then posted.
                                    val makeupRes = makeupDao.findByPath(itemPath)
                                    if (makeupRes?.isNotEmpty() == true) {
                                        for (makeupBean in makeupRes) {
                                            makeupBean.path = ""
                                            makeupBean.downStatus = 0
                                            makeupBean.setCostTime(0)
                                            makeupDao.update(makeupBean)
                                        }
                                        EventBus.getDefault().post(EffectItem(makeupRes[0]))
                                    }
                                }
                            }
                        }
                    } else {
                        remainSize += sub.size
                    }
                }
            }
            // Runs once after every category has been processed, and only if no earlier step
            // threw.
            VsSpaceManager.getInstance().checkDraftFiles(true)
        } finally {
            // Because this is a finally block, the UI gets fresh lists and cleanDone false even
            // when a delete or DAO call throws; the exception itself still propagates out of this
            // method.
            refreshLists()
            postResult(false, cleanDone)
            ShareEvents.reportCacheClear(deleteSize, remainSize, 1)
        }
    }

    /**
     * Reads each list from VsSpaceManager on the calling thread and posts it; this runs both for a
     * plain background refresh and at the end of every clean.
     */
    private fun refreshLists() {
        val vsManager = VsSpaceManager.getInstance()
        postResult(vsManager.getStickerItems(), videoItems)
        postResult(vsManager.getMvItems(), stickerItems)
        postResult(vsManager.getMusicItems(), musicItems)
        postResult(vsManager.getMakeupItems(), effectItems)
        postResult(vsManager.getOtherCacheItems(), makeupItems)
    }
}
