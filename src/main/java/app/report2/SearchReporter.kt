/*
 * Reports taps on search results as event 100326. reportSearchClick picks a category label and an
 * id according to the result's type. reportClickEvent then logs the values, fills the event and
 * hands it to StatisticsManager.
 */
package app.report2

import logging.Logger2
import com.talriza.chat.collect.common.bean.AfMusicColletInfo
import com.talriza.chat.collect.fragment.info.AggBean
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo

object SearchReporter {
    /**
     * 搜索结果点击上报，按结果类型填充 extra1
     */
    @JvmStatic
    fun reportSearchClick(
        itemType: String,
        requestId: String?,
        searchItem: Any?
    ) {
        // Result types not listed here send nothing; requestId goes into item_id, the label into
        // extra_1 and the result's id into extra_2.
        when (searchItem) {
            is AfMusicColletInfo -> {
                reportClickEvent(itemType, requestId, "Sounds", searchItem.music_id)
            }

            is AfInvestInfo -> {
                reportClickEvent(itemType, requestId, "Hashtags", searchItem.activityId)
            }

            is AfDuetInfo -> {
                reportClickEvent(itemType, requestId, "Duets", searchItem.duetVideoid)
            }

            is AfUserInfo -> {
                reportClickEvent(itemType, requestId, "Users", searchItem.userId)
            }

            is AggBean -> {
                var aggType = ""
                (searchItem as? AggBean)?.aggType?.let {
                    // For example, aggType 6 gives MV; a null or unlisted type leaves an empty
                    // label, but the event is still sent.
                    aggType = when (it) {
                        5 -> "Stickers"
                        6 -> "MV"
                        7 -> "Movie Show"
                        else -> ""
                    }
                }
                reportClickEvent(itemType, requestId, aggType, searchItem.aggId)
            }
        }
    }

    @JvmStatic
    fun reportClickEvent(
        itemType: String,
        itemId: String?,
        extra1: String?,
        extra2: String?,
    ) {
        Logger2.log("reportClickSearchItem", "itemType:${itemType}   itemId:${itemId}  extra1:${extra1}  extra2:${extra2}")
        val event: Event1Min = StatisticsManager.getInstance()
            .createEventForType(100326)
        event.item_type = itemType
        // Null or empty values become empty strings, so no field is left null.
        event.item_id = if (itemId.isNullOrEmpty()) "" else itemId
        event.extra_1 = if (extra1.isNullOrEmpty()) "" else extra1
        event.extra_2 = if (extra2.isNullOrEmpty()) "" else extra2

        StatisticsManager.getInstance().sendOrQueue(event, true)
    }
}
