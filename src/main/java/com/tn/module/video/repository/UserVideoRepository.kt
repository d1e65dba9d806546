/*
 * Adapts an AfVideoDataSource to VideoDataSource, passing each load straight through and
 * converting every result with toVideoItem.
 */
package com.tn.module.video.repository

import ad.model.FeedItem
import app.video.player.AfVideoDataSource

// 用户视频数据源包装器
class UserVideoRepository(private val iRepository: AfVideoDataSource) : VideoDataSource {
    override suspend fun loadData(): List<FeedItem> {
        return iRepository.loadData().map { toVideoItem(it) }
    }

    override suspend fun loadMoreData(): List<FeedItem> {
        return iRepository.loadMoreData().map { toVideoItem(it) }
    }
}
