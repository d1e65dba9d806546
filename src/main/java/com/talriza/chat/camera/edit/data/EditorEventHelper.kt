/*
 * Reports editor menu clicks to statistics: each ClickEvent maps to a fixed event id, which is
 * built into an event with the optional page config and passed to the shared StatisticsManager.
 */
package com.talriza.chat.camera.edit.data

import com.talriza.chat.data.StatisticsManager
import app.base.page.PageViewConfig

object EditorEventHelper {

    enum class ClickEvent {
        EDIT, MUSIC, EFFECT, TEXT
    }

    fun trackClick(event: ClickEvent, pageConfig: PageViewConfig?) {
        // statistics event ids of the editor menu clicks
        reportEvent(
            when (event) {
                ClickEvent.EDIT -> 100235
                ClickEvent.MUSIC -> 100236
                ClickEvent.EFFECT -> 100242
                ClickEvent.TEXT -> 100243
            },
            pageConfig
        )
    }

    /**
     * Builds the event first and then hands it to sendOrQueue, with both calls going through
     * getInstance.
     */
    private fun reportEvent(eventId: Int, config: PageViewConfig?) {
        val event = StatisticsManager.getInstance().createEventForType(
            eventId,
            config
        )
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }
}
