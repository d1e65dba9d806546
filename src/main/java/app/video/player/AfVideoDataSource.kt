/*
 * Suspending loaders for the first page and later pages of videos.
 */
package app.video.player

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

interface AfVideoDataSource {
    suspend fun loadData(): List<AfVideoInfo>
    suspend fun loadMoreData(): List<AfVideoInfo>
}
