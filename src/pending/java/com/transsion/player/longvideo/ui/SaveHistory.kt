/*
 * Saves the current playback as a history row and announces it; nothing is saved when info or
 * playSource is null. Content ids are the dubs' non-null subject ids, so ids a, null, b give [a,
 * b], and with none the list holds only info.subjectId. The row records currentPosition,
 * totalDuration, the current time and any selected subtitle. After the insert, onHistorySaved runs
 * and a HistoryChangedEvent is posted.
 */
package com.transsion.player.longvideo.ui

import com.transsion.baselib.db.video.VideoDetailPlayBean
import com.transsion.baselib.utils.PlayMode
import com.galviza.flow.event.AppScopeVMlProvider
import com.galviza.flow.event.FlowEventBus
import event.HistoryChangedEvent
import model.PlayInfo

internal suspend fun LongVodPlayerView.saveHistory(info: PlayInfo?) {
    if (info == null) return
    val realIds = mutableListOf<String>().apply {
        info.dubs.forEach {
            it.subjectId?.let(::add)
        }
        if (isEmpty()) add(info.subjectId)
    }
    playSource?.let {
        val bean = VideoDetailPlayBean(
            info.subjectId,
            it.resourceId,
            info.season,
            info.episode,
            currentPosition,
            info.title,
            info.coverUrl,
            info.source,
            it.url,
            System.currentTimeMillis(),
            null,
            totalDuration,
            info.label,
            info.category,
            info.isSeries,
            PlayMode.STREAM.value,
            null,
            null,
            contentIds = realIds
        )
        subtitleSelectId?.let {
            bean.setSubtitleSelectId(it)
        }
        videoDetailPlayDao.insert(bean)
        onHistorySaved(bean)
        AppScopeVMlProvider.getApplicationScopeViewModel(FlowEventBus::class.java)
            .postEvent(HistoryChangedEvent::class.java.name, HistoryChangedEvent(true, false), 0L)
    }
}
