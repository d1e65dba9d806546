package app.stats

import app.base.page.PageViewConfig
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.count.Event1Min

/**
 * Builds a stats event carrying the given user id and yes/no flag,
 * then sends it.
 */
object StatsReporter {

    fun reportItemEvent(param: Boolean, userId: String, pageViewConfig: PageViewConfig?) {
        val event: Event1Min = StatisticsManager.getInstance()
            .createEventWithPlayerDetail(100255, pageViewConfig)
        event.item_type = userId
        // The flag is inverted: true is sent as "0" and false as "1". The user id travels in
        // item_type.
        event.item_id = if (param) "0" else "1"
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }
}
