/*
 * Reports how long the user stayed on a video once a page swipe settles. onPageSelected only
 * records the newly selected position. When the pager reaches SCROLL_STATE_IDLE on a different
 * position than the last settled one, the time since VideoDotReport.reportTime is measured;
 * ViewPage2FragmentManager stamps that time on touch-down. The duration is reported for the item
 * at the previously settled position, and that position then becomes the new baseline.
 */
package com.tn.module.video.manager.fragment

import ad.model.FeedItem
import logging.Logger2
import androidx.viewpager2.widget.ViewPager2
import callbacks.OnPageChangeListener
import com.tn.module.video.dot.VideoDotReport
import com.tn.module.video.fragment.VideoListFragment
import com.tn.sdk.base.cache.FragmentLazyValue

/**
 * 滑动停止时上报上一个视频的停留时长
 */
class PlayerScrollFragmentManager(private val fragment: VideoListFragment) : OnPageChangeListener {
    /**
     * The last settled page, whose item receives the duration report; it stays -1 until the first
     * idle state.
     */
    private var lastSelectedPosition = -1

    private var currentSelectedPosition = -1

    /**
     * Resolved lazily from the fragment so the adapter's items are read only at report time; the
     * value may be null, which skips the report.
     */
    private val videoListUiFragmentManager: Lazy<VideoListUiFragmentManager?> =
        FragmentLazyValue(
            VideoListUiFragmentManager::class.java,
            fragment,
        )

    companion object {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
    }

    override fun onPageSelected(position: Int) {
        Logger2.d(
            "PlayerScrollFragmentManager",
            "onPageSelected: position=" + position + ",lastSelectedPosition=" + lastSelectedPosition + ",currentSelectedPosition=" + currentSelectedPosition,
        )
        currentSelectedPosition = position
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            Logger2.d("PlayerScrollFragmentManager", "onPageScrollStateChanged SCROLL_STATE_IDLE lastSelectedPosition=" + lastSelectedPosition + ",currentSelectedPosition=" + currentSelectedPosition)
            if (currentSelectedPosition != lastSelectedPosition) {
                var lastPosition = lastSelectedPosition
                // On the first settle no page was settled before, so the duration is reported
                // against index 0.
                if (lastPosition < 0) { lastPosition = 0 }
                //计算滑动完成的时间
                val endTime = System.currentTimeMillis()
                // Example: reportTime 10000 and endTime 10600 give 600 ms, which is inside
                // 50..8000 and reported; 9000 ms would only be logged as a warning.
                val scrollDur = endTime - VideoDotReport.reportTime

                //过滤掉异常的滑动时长
                if (scrollDur in 50..8000) {
                    val itemList = getVideoListUiFragmentManager()?.adapter?.items
                    if (itemList != null && lastPosition < itemList.size) {
                        val item = itemList[lastPosition]
                        if (item is FeedItem.VideoItem) {
                            Logger2.d("PlayerScrollFragmentManager", "下个视频暂停的时长 scrollDuration=$scrollDur")
                            val type = fragment.fromType
                            VideoDotReport.reportPageDuration(scrollDur, item.videoItem, type)
                        }
                    } else {
                        Logger2.d("PlayerScrollFragmentManager", "multiItemList index of size lastPosition=$lastPosition")
                    }
                } else {
                    Logger2.w("PlayerScrollFragmentManager", "超出正常滑动时长 scrollDuration=$scrollDur")
                }

                // Advanced even when the duration was rejected or the item was not a video, so
                // each settled page is judged only once.
                lastSelectedPosition = currentSelectedPosition
            }
        }
    }

    /**
     * 懒加载获取 VideoListUiFragmentManager
     */
    private fun getVideoListUiFragmentManager() = videoListUiFragmentManager.value
}
