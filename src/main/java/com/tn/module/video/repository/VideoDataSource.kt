/*
 * Paged feed contract: loadData starts or restarts the list and loadMoreData fetches the next
 * page. Every implementation shares toVideoItem for conversion.
 */
package com.tn.module.video.repository

import ad.model.FeedItem
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

interface VideoDataSource {
    suspend fun loadData(): List<FeedItem>
    suspend fun loadMoreData(): List<FeedItem>

    // 根据 videoType 将 AfVideoInfo 转换为 FeedItem：1 为图集，其余为视频
    fun toVideoItem(videoItemBean: AfVideoInfo): FeedItem {
        return when (videoItemBean.videoType) {
            0 -> FeedItem.VideoItem(videoItemBean)
            1 -> FeedItem.ImageListItem(videoItemBean)
            else -> FeedItem.VideoItem(videoItemBean)
        }
    }
}
