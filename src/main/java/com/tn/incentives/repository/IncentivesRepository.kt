/*
 * Supplies the incentive video source with at most one video, found through IncentivesManager from
 * the video id in the fragment's "taskData" argument. Loading more always yields an empty list.
 */
package com.tn.incentives.repository

import androidx.fragment.app.Fragment
import com.tn.incentives.IncentivesManager
import com.tn.incentives.bean.TaskData
import com.tn.moduleincentivesapi.IncentivesVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import incentives.IncentiveVideoSource
import java.util.Collections

/**
 *  激励视频数据源类
 */
open class IncentivesRepository(val fragment: Fragment) : IncentiveVideoSource {

    /**
     * Subclasses override this, and createVideoInfo reads it on each call, so every instance
     * stamps its own value.
     */
    open val ddlType: Int
        get() = 129

    fun createVideoInfo(taskId: String?, data: AfVideoInfo?) =
        IncentivesVideoInfo().apply {
            this.taskId = taskId
            ddlType = this@IncentivesRepository.ddlType
            this.data = data
        }

    override suspend fun loadData(): List<IncentivesVideoInfo> {
        val taskData = fragment.arguments?.getSerializable("taskData") as TaskData?
        val videoId = taskData?.videoId
        val videoInfo = IncentivesManager.getVideoInfo(videoId)
        // A null lookup result gives an empty list rather than null. Otherwise the list holds
        // exactly one item, whose taskId is null when the argument is absent.
        return if (videoInfo != null) listOf(createVideoInfo(taskData?.taskId, videoInfo)) else Collections.emptyList()
    }

    override suspend fun loadMoreData(): List<IncentivesVideoInfo> {
        /* no-ops */
        return Collections.emptyList()
    }
}
