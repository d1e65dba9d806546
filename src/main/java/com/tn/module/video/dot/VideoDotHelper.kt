/*
 * Turns a MediaDotBean's event stream into the total elapsed time of one phase:
 * buildTargetTimeList filters the events into alternating start/end entries, then calcDuration
 * sums the gap inside each pair, so it relies on getting that filtered list.
 */
package com.tn.module.video.dot

import com.snail.sdk.player.core.bean.MediaDotEventName
import java.util.concurrent.CopyOnWriteArrayList
import logging.Logger2
import media.dot.MediaDotBean
import media.dot.MediaDotEvent

class VideoDotHelper {

    companion object {
        private val TAG = "VideoDotHelper"
        /**
         * Adds every end time and subtracts every start time, which equals the sum of each end
         * minus its start; times 100, 150, 300, 420 give 570 - 400 = 170, and an empty list gives
         * 0.
         */
        fun calcDuration(targetTimeList: List<MediaDotEvent>): Long {
            //偶数位为开始时间，奇数位为结束时间，结果为各段时长之和
            var start = 0L
            var end = 0L
            for (index in 0..targetTimeList.size - 1) {
                if (index % 2 == 0) {
                    start += targetTimeList[index].time
                } else {
                    end += targetTimeList[index].time
                }
            }
            return end - start
        }

        /**
         * Kept entries strictly alternate start, end: events before the first start are skipped,
         * and a final start with no end is still kept, leaving an odd count.
         */
        fun buildTargetTimeList(
            dotBean: MediaDotBean,
            startEvent: MediaDotEventName,
            endEventList: List<MediaDotEventName>
        ): List<MediaDotEvent> {
            //设计思路： 1.记录全量开始事件时长列表 和 结束事件时长列表
            //2.对于缓冲开始或结束事件，如果缓冲不连续，出现开始事件，是异常状态。
            val totalTimeResultList = CopyOnWriteArrayList<MediaDotEvent>()
            dotBean.eventList.forEach { b ->
                val lastB = when (totalTimeResultList.isNotEmpty()) {
                    true -> totalTimeResultList.last()
                    else -> null
                }
                val isStartEvent = b.name == startEvent
                if (isStartEvent) {
                    // A second start before any end is dropped, so the span is timed from the
                    // first start.
                    val isRepeatStart = lastB?.name == startEvent
                    if (isRepeatStart) {
                        Logger2.e(
                            TAG,
                            "startEvent1:${startEvent} ,totalTimeResultList:${totalTimeResultList} is exception，dotBean=${dotBean}"
                        )
                    } else {
                        totalTimeResultList.add(b)
                    }
                } else {
                    val alreadyTime = lastB?.name == (startEvent)
                    if (alreadyTime && endEventList.contains(b.name)) {
                        totalTimeResultList.add(b)
                    }
                }
            }
            if (totalTimeResultList.size % 2 != 0) {
                Logger2.e(TAG, "totalTimeResultList size error----> totalTimeResultList=${totalTimeResultList}")
            }
            Logger2.d(TAG, "calcTargetTime totalTimeResultList=${totalTimeResultList}")
            return totalTimeResultList
        }
    }


}
