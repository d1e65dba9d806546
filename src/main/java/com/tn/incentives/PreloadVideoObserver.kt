/*
 * Receives the video info fetched by IncentivesManager.preloadVideo for one task. It caches the
 * info and hands it to the popular provider; errors are only logged.
 */
package com.tn.incentives

import com.tn.incentives.bean.TaskData
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import logging.Logger2

class PreloadVideoObserver(private val data: TaskData) : Observer<AfVideoInfo> {

    override fun onNext(video: AfVideoInfo) {
        logPreload("预加载，开始预加载视频：$data   video:$video")
        // Cached by vid, so IncentivesManager.getVideoInfo and getCachedVideoInfo can return it
        // without a request.
        IncentivesManager.getVideoInfoCache().put(video.vid,video)
        IncentivesManager.getPopularProvider()?.addVideos(listOf(video))
    }

    override fun onError(e: Throwable) {
        logPreload("预加载，获取视频详情失败：$data")
    }

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    private fun logPreload(message: String) {
        Logger2.d("IncentivesManager", message)
    }
}
