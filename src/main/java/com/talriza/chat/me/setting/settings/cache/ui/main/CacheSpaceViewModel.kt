package com.talriza.chat.me.setting.settings.cache.ui.main

import androidx.lifecycle.MutableLiveData
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import executor.AppExecutors
import app.retry.LoopViewModel
import share.ShareEvents

/**
 * Holds the storage figures shown on the space screen and clears the
 * base cache, doing the [VsSpaceManager] work on a background executor.
 */
class CacheSpaceViewModel : LoopViewModel() {

    /** Pair<usedText, totalText> chip labels */
    val spaceLabels = MutableLiveData<Pair<String, String>>()

    /** Pair<appPercent, otherPercent> bar pie */
    val spaceRatios = MutableLiveData<Pair<Float, Float>>()

    val cacheSizeText = MutableLiveData<String>()
    val clearEnabled = MutableLiveData<Boolean>()
    val clearing = MutableLiveData<Boolean>()
    val appSizeText = MutableLiveData<String>()
    val otherBytes = MutableLiveData<Long>()
    val refreshing = MutableLiveData<Boolean>()

    fun markRefreshing() {
        postResult(true, refreshing)
    }

    fun refreshInBackground() {
        AppExecutors.getInstance().getDefaultExecutor().submit { refreshSizesWork() }
    }

    private fun refreshSizesWork() {
        updateSizes()
    }

    private fun updateSizes() {
        val vsManager = VsSpaceManager.getInstance()

        val cache = vsManager.getBaseCacheSize()
        val appSize = vsManager.getLocalResourceSize()
        val otherSize = vsManager.getUploadDraftSize()
        // Used space is base cache plus local resources plus upload drafts.
        val usedSpace = cache + appSize + otherSize
        val totalSpace = vsManager.getTotalBytes()
        val availableSpace = vsManager.getAvailableBytes()
        val usedFloat = usedSpace.toFloat()
        var appRatio = 0f
        // With zero usage appRatio stays 0. For example, 1 MB used against 1 GB total gives
        // about 0.001, which is raised to 0.005.
        if (usedFloat > 0f) {
            // Any non-zero usage gets at least a small visible share
            appRatio = Math.max(usedFloat / totalSpace, 0.005f)
        }
        val otherRatio = 1.0f - availableSpace.toFloat() / totalSpace - appRatio

        postResult(
            Pair(vsManager.formatSize(usedSpace), vsManager.formatSize(totalSpace)),
            spaceLabels
        )
        postResult(Pair(appRatio, otherRatio), spaceRatios)

        postResult(vsManager.formatSize(cache), cacheSizeText)
        // Clear stays disabled when there is no base cache to remove.
        postResult(cache > 0, clearEnabled)
        postResult(vsManager.formatSize(appSize), appSizeText)
        postResult(otherSize, otherBytes)
    }

    /**
     * The clearing flag and disabled button are posted before the work is queued.
     */
    fun startClear() {
        postResult(true, clearing)
        postResult(false, clearEnabled)
        AppExecutors.getInstance().getDefaultExecutor().submit { clearCacheWork() }
    }

    private fun clearCacheWork() {
        val vsManager = VsSpaceManager.getInstance()
        // before is read prior to clearCache and after once sizes are refreshed. This report
        // passes 0, while the item clean passes 1.
        val before = vsManager.getBaseCacheSize()
        vsManager.clearCache()
        updateSizes()
        postResult(false, clearing)
        val after = vsManager.getBaseCacheSize()
        ShareEvents.reportCacheClear(before, after, 0)
    }
}
