/*
 * Loads Tornetra task-video ads through AdManager in two ways: it either suspends a caller until
 * the ad loads or fails, or starts a fire-and-forget preload. Both paths build the same
 * AdConfigData from the task's advert and app ids and ask AdManager for a provider through a
 * callback. getAdProvider wraps that callback chain in a cancellable coroutine and resumes it once
 * with a VideoAdInfo. preloadAd uses the shared preloading flag to skip new requests while one is
 * pending.
 */
package com.tn.incentives.tornetra

import android.util.Log
import com.tn.incentives.bean.TaskData
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.AdManager
import com.tn.libad.AdProvider
import com.tn.libad.config.room.AdConfigData
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 加载与预加载任务视频的Hisavana广告
 */
object IncentivesTornetraAdProvider {

    /**
     * Suspends until the ad loads or fails. errorCode is -1 when the task has no Tornetra ids or
     * no provider is returned, 0 when loaded, otherwise the provider's error code.
     */
    suspend fun getAdProvider(taskData: TaskData?): VideoAdInfo = suspendCancellableCoroutine { cont ->

        if (taskData == null || taskData.tornetraAdvertId == null || taskData.tornetraAppId == null) {

            // The isActive guard stops a cancelled coroutine from being resumed with this result.
            if (cont.isActive) {
                cont.resume(VideoAdInfo(null, -1))
            }
            return@suspendCancellableCoroutine
        }

        // preloadAd builds this same config, so the two must be changed together.
        val adConfigData = AdConfigData().apply {
            enableFlag = 1
            advertPriority = 2
            advertId = taskData.tornetraAdvertId
            appId = taskData.tornetraAppId
            positionType = "POSITION_TASK_VIDEO"
        }

        AdManager.loadAd(adConfigData) { adProvider ->
            if (adProvider == null) {
                if (cont.isActive) {
                    cont.resume(VideoAdInfo(null, -1))
                }
                return@loadAd
            }
            adProvider.loadAd(object : AdListener2 {
                override fun onStart() {

                }

                override fun onError(code: Int, error: String) {
                    Log.e("IncentivesAdProvider", "onError  $code   $error")
                    // Only the first of onError or onAdLoaded resumes the coroutine, because
                    // resuming a continuation twice throws.
                    if (cont.isActive) {
                        // The provider is passed back even on error, together with its own code.
                        cont.resume(VideoAdInfo(adProvider, code))
                    }
                }

                override fun onAdLoaded(adInfo: AdInfo2) {
                    Log.e("IncentivesAdProvider", "onLoad  ")
                    if (cont.isActive) {
                        cont.resume(VideoAdInfo(adProvider, 0))
                    }
                }

            })
        }

    }

    /**
     * provider is null only when the task lacks ids or AdManager returned no provider.
     */
    data class VideoAdInfo(
        val provider: AdProvider?,
        val errorCode: Int
    )

    fun preloadAd(taskData: TaskData?) {
        if (taskData == null || taskData.tornetraAdvertId == null || taskData.tornetraAppId == null) {
            return
        }
        /**
         * compareAndSet claims the flag atomically, so overlapping calls return without starting
         * another load.
         */
        if (preloading.compareAndSet(false, true)) {
            val adConfigData = AdConfigData().apply {
                enableFlag = 1
                advertPriority = 2
                advertId = taskData.tornetraAdvertId
                appId = taskData.tornetraAppId
                positionType = "POSITION_TASK_VIDEO"
            }
            AdManager.loadAd(adConfigData) { adProvider ->
                if (adProvider == null) {
                    // The flag must be cleared on this branch too, or every later preload would be
                    // skipped for good.
                    preloading.set(false)
                    return@loadAd
                }
                adProvider.preloadAd()
                // The flag is reset as soon as preloadAd() returns, so the guard does not wait on
                // any load listener.
                preloading.set(false)
            }
        }
    }

    private var preloading = AtomicBoolean(false)

}
