/*
 * Receives the banner list fetched by IncentivesManager.preloadBanners. It stores the list through
 * IncentivesManager.setBanners and then preloads at most one task per banner. Ad tasks go to
 * IncentivesTornetraAdProvider, and video tasks go to IncentivesManager.preloadVideo.
 */
package com.tn.incentives

import com.tn.incentives.bean.IncentivesBanner
import com.tn.incentives.bean.TaskData
import com.tn.incentives.tornetra.IncentivesTornetraAdProvider
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import logging.Logger2

class BannerListObserver : Observer<List<IncentivesBanner>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: List<IncentivesBanner>) {
        IncentivesManager.setBanners(t)
        // only the first preloadable task of each banner is preloaded
        banners@ for (incentivesBanner in t) {
            val taskList: List<TaskData> = incentivesBanner.taskList ?: continue
            // Tasks are scanned in list order. Types 128 and 129 end the scan at once. Type 130
            // ends it only when its package is not installed; otherwise the scan moves on. For
            // example, [130 with package installed, 129, 128] preloads just the 129 task. A banner
            // with a null taskList is skipped.
            for (taskData in taskList) {
                when (taskData.ddlType) {
                    128 -> {
                        logPreload("预加载，TornetraAd")
                        IncentivesTornetraAdProvider.preloadAd(taskData)
                        continue@banners
                    }
                    129 -> {
                        IncentivesManager.preloadVideo(taskData)
                        logPreload("预加载，品牌广告：$taskData")
                        continue@banners
                    }
                    130 -> if (!IncentivesManager.isPackageInstalled(taskData.adDownloadPackage)) {
                        IncentivesManager.preloadVideo(taskData)
                        logPreload("预加载，下载app广告：$taskData")
                        continue@banners
                    }
                }
            }
        }
    }

    /**
     * The error is only logged, and banners keeps whatever setBanners last stored.
     */
    override fun onError(e: Throwable) {
        logPreload("检查预加载，onError:$e")
    }

    override fun onComplete() {}

    private fun logPreload(message: String) {
        Logger2.d("IncentivesManager", message)
    }
}
