/*
 * Pages through popular videos from the default API host, with a counter shared by both loads.
 * loadData resets it to 0, and each successful load requests the current page and then advances.
 * Results are tagged with the response scene, converted, and filtered.
 */
package com.tn.module.video.repository

import ad.model.FeedItem
import android.text.TextUtils
import app.hosts.HostUrls
import app.video.player.VideoApi
import com.tn.lib.net.manager.RetrofitServiceGenerator

class VideoRepository : VideoDataSource {

    private val apiLazy: Lazy<VideoApi> = lazy {
        RetrofitServiceGenerator.getInstance().getPlainService(VideoApi::class.java)
    }
    private val api: VideoApi
        get() = apiLazy.value

    /**
     * The page to request next: loadData asks for "0" and leaves 1, then loadMoreData asks for "1"
     * and leaves 2.
     */
    private var page = 0

    override suspend fun loadData(): List<FeedItem> {
        page = 0
        val items = mutableListOf<FeedItem>()
        val list = api.getPopularVideos(
            host = HostUrls.apiHostDefault,
            page = page.toString(),
            expressId = "",
            extra = "",
            ddl = "",
            lossType = "0",
            codecType = ""
        )
        items.addAll(list.data.orEmpty().map {
            // The scene comes from the response envelope and is copied onto every item before
            // conversion.
            it.scene = list.scene
            toVideoItem(it)
        }.filter { it is FeedItem.VideoItem && !TextUtils.isEmpty(it.videoItem.url) || it is FeedItem.ImageListItem })
        // This is reached only after the request returns, so a thrown request leaves the page
        // unchanged and a retry asks for the same page.
        page++
        return items
    }

    override suspend fun loadMoreData(): List<FeedItem> {
        val moreItems = mutableListOf<FeedItem>()
        val moreList = api.getPopularVideos(
            host = HostUrls.apiHostDefault,
            page = page.toString(),
            expressId = "",
            extra = "",
            ddl = "",
            lossType = "0",
            codecType = ""
        )
        moreItems.addAll(moreList.data.orEmpty().map {
            it.scene = moreList.scene
            toVideoItem(it)
        }.filter { it is FeedItem.VideoItem && !TextUtils.isEmpty(it.videoItem.url) || it is FeedItem.ImageListItem })
        page++
        return moreItems
    }
}
