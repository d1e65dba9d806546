/*
 * Feeds incentive videos into the video list through an IncentiveVideoSource that the routed
 * IIncentivesProvider creates for the fragment. Both loads forward to that delegate and turn its
 * IncentivesVideoInfo results into FeedItems. With no provider or delegate, loads return empty
 * lists.
 */
package com.tn.module.video.repository

import ad.model.FeedItem
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.video.fragment.VideoListFragment
import com.tn.moduleincentivesapi.IIncentivesProvider
import com.tn.moduleincentivesapi.IncentivesVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import incentives.IncentiveVideoSource

class StimulateRepositoryWrapper(
    private val fragment: VideoListFragment
) : VideoDataSource {
    private val iIncentivesProviderLazy: Lazy<IIncentivesProvider?> = lazy {
        ARouter.getInstance().navigation(IIncentivesProvider::class.java)
    }

    /**
     * This must stay below iIncentivesProviderLazy, because properties initialize in declaration
     * order. Moving it up would read that field while it is still null.
     */
    private var delegate: IncentiveVideoSource? =
        getIIncentivesProvider()?.createIncentivesPage(fragment)

    override suspend fun loadData(): List<FeedItem> {
        return delegate?.loadData()?.toFeedItems() ?: mutableListOf()
    }

    override suspend fun loadMoreData(): List<FeedItem> {
        return delegate?.loadMoreData()?.toFeedItems() ?: mutableListOf()
    }

    private fun List<IncentivesVideoInfo>?.toFeedItems(): List<FeedItem> {
        val list = this
        if (list == null) return mutableListOf()
        return list
            .filter { it.data is AfVideoInfo }
            .map {
                val video = it.data as AfVideoInfo
                // For example, entries with ddlType 129, with ddlType 5, and with non-AfVideoInfo
                // data become a VideoItem, a StimulateItem, and are dropped.
                if (it.ddlType == 129) {
                    FeedItem.VideoItem(video)
                } else {
                    FeedItem.StimulateItem(video)
                }
            }
    }

    private fun getIIncentivesProvider(): IIncentivesProvider? {
        return iIncentivesProviderLazy.value
    }
}
