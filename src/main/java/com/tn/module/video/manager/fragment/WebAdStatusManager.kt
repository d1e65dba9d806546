/*
 * Tells the feed adapter to hide the WebView of the page the user just left. Each page selection
 * cancels any pending task and queues the previous position in a set. It then posts one
 * main-thread task that sends a SHOW_WEB payload of false to every queued position.
 */
package com.tn.module.video.manager.fragment

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import com.tn.module.video.adapte.PayloadType
import com.tn.sdk.base.cache.FragmentCache
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter

/**
 * 管理WebView在列表中的显示状态
 */
class WebAdStatusManager(
    private val fragment: Fragment,
) : OnPageChangeListener, Reloadable {
    private var currentPosition: Int = 0
    private var previousPosition: Int = -1

    private val tag = "WebAdStatusManager"
    private val handler = Handler(Looper.getMainLooper())
    private val pendingHidePositions = mutableSetOf<Int>()

    override fun onPageSelected(position: Int) {
        currentPosition = position

        // 清除之前可能存在的延迟任务
        handler.removeCallbacksAndMessages(null)

        // 获取视频适配器
        val videoAdapter = getVideoAdapter()

        // 隐藏上一个位置的WebView
        val lastPosition = previousPosition
        // The newly selected page is never hidden, even if a cancelled task had queued it earlier.
        pendingHidePositions.remove(position)
        pendingHidePositions.add(lastPosition)
        // Positions left over from a task cancelled by removeCallbacksAndMessages are still in the
        // set, so this post covers them too. On the first selection -1 is queued and later dropped
        // by the range check.
        handler.post {
            pendingHidePositions.toList().forEach { notifyShowWebChanged(it, videoAdapter) }
            pendingHidePositions.clear()
        }

        // 更新上一个位置记录
        previousPosition = position
    }

    /**
     * 获取当前Fragment的视频适配器
     */
    private fun getVideoAdapter(): VideoFeedAdapter? =
        FragmentCache
            .tryGetObject(
                fragment,
                VideoListUiFragmentManager::class.java,
            )?.adapter

    /**
     * 通知适配器更新WebView显示状态
     *
     * @param position 要更新的位置
     * @param videoAdapter 适配器实例
     */
    private fun notifyShowWebChanged(
        position: Int,
        videoAdapter: VideoFeedAdapter?,
    ) {
        // 检查位置是否在有效范围内
        if (position < 0 || position >= (videoAdapter?.getSize() ?: 0)) {
            // Out-of-range positions are skipped, including -1 and every position when the adapter
            // is missing.
            return
        }

        // 创建通知状态对象
        val payloadState =
            PayloadState().apply {
                type = PayloadType.SHOW_WEB
                payload = false
            }

        // 通知适配器指定位置的数据发生变化
        getVideoAdapter()?.notifyItemChanged(position, payloadState)
    }

    override fun onRetry() {
    }
}
