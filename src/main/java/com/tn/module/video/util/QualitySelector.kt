/*
 * Picks the video quality type whose bit rate best fits a measured speed. It returns 4 when the
 * speed is 0, the list is empty or no entry matches.
 */
package com.tn.module.video.util

import com.talriza.chat.ui.activity.home.bean.VideoUrlList
import app.video.VideoQualityManager

object QualitySelector {

    fun selectQualityType(
        speed: Int,
        videoUrlList: List<VideoUrlList>
    ): Int {
        if (speed == 0) {
            return 4
        }

        val popularConfig = VideoQualityManager.getPopularConfig()

        // 类型 6 的地址码率固定为 5000
        for (videoUrlList_ in videoUrlList) {
            if (videoUrlList_.type == 6) {
                // This writes into the caller's list items, so the change stays after the call
                // returns.
                videoUrlList_.bitRate = 5000
            }
        }

        // The factor defaults to 2 when no config is loaded, so speed 1000 gives 1000 * 8 / 2 =
        // 4000.
        val bitRate = speed * 8 / (popularConfig?.netSpeedFactor ?: 2)
        if (videoUrlList.isEmpty()) {
            return 4
        }
        val size = videoUrlList.size

        val sortArray = IntArray(size)
        for (index in 0 until size) {
            sortArray[index] = videoUrlList.get(index).bitRate ?: 0
        }
        val sortList = sortArray.apply { sort() }

        var selectedRate = 0
        for ((i, item) in sortList.withIndex()) {
            val nextItem: Int
            if (i >= size - 1) {
                if (bitRate >= item) {
                    selectedRate = item
                    break
                } else {
                    nextItem = item
                }
            } else {
                nextItem = sortArray.get(i + 1)
            }

            // Keeps the largest rate that is not above bitRate. With sorted rates 1000, 3000, 5000
            // and bitRate 4000, it picks 3000. A bitRate below the smallest rate leaves 0, which
            // only matches entries whose rate is 0.
            if (item <= bitRate && bitRate < nextItem) {
                selectedRate = item
            }
        }
        val selectedQualityType = videoUrlList.firstOrNull {
            it.bitRate == selectedRate
        }
        return selectedQualityType?.type ?: 4
    }
}
