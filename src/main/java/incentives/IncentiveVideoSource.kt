/*
 * Suspending source of incentive video info lists, with an initial load and further loads.
 */
package incentives

import com.tn.moduleincentivesapi.IncentivesVideoInfo

interface IncentiveVideoSource {
    /**
     * 加载数据
     */
    suspend fun loadData(): List<IncentivesVideoInfo>
    /**
     * 加载更多数据
     */
    suspend fun loadMoreData(): List<IncentivesVideoInfo>
}
