/*
 * Turns push and chat message data into Event1Min records and queues them for fast reporting. Push
 * maps pass through buildEventBean into an EventBean, which toEvent1Min copies onto an Event1Min
 * of a given type. Chat messages start from a minimal bean instead. send finishes every record
 * with the session id, a counter-based event id and fixed page ids, then hands it to ReportEngine.
 */
package app.report3

import android.text.TextUtils
import com.tn.lib.statistics.data.count.ReportEngine
import com.tn.module.push.bean.EventBean
import com.talriza.chat.data.count.Event1Min
import logging.Logger2
import push.notification.PushNotifier
import app.notify2.NotificationEngine
import push.PushSource

object EventReporter {

    private fun resolveSource(data: Map<String, String>, fromType: String?): String {
        return PushSource.fromType(fromType).code
    }

    private fun buildEventBean(data: Map<String, String>): EventBean {
        val messageId = data["message_id"]
        val type = data["type"]
        val imageList = data["image_list"]
        val recId = data["recId"]
        val recAlg = data["recAlg"]
        val fromType = data["from_type"]
        val fcmMsgType = data["fcmMsgType"]
        val configId = data["config_id"]
        val source = resolveSource(data, fromType)
        val videoSource = data["source"]
        val messageFrom = data["message_from"]
        // A missing message_from makes the item id "1", but an empty string is kept as it is.
        val itemId = messageFrom ?: "1"
        val showFrom = data["show_from"]

        val eventBean = EventBean()
        eventBean.notifyMsgType = type
        eventBean.itemId = itemId
        eventBean.activityId = messageId
        // Item type flags image content: "0" when image_list is absent or empty, and "1"
        // otherwise.
        eventBean.itemType = if (TextUtils.isEmpty(imageList)) "0" else "1"
        eventBean.recId = if (TextUtils.isEmpty(recId)) null else recId
        eventBean.alg = recAlg
        eventBean.data = source
        eventBean.prevId = fcmMsgType
        eventBean.videoId = videoSource
        eventBean.extra_1 = configId
        eventBean.extra_2 = showFrom
        eventBean.displayMode = 0
        eventBean.curvid = "1"
        // Banner id carries SDK state: "2" when the push SDK is disabled and "0" when it is
        // enabled.
        eventBean.bannerId = if (!PushNotifier.isSdkEnabled()) "2" else "0"
        return eventBean
    }

    private fun toEvent1Min(type: Int, eventBean: EventBean): Event1Min {
        val event1Min = Event1Min(type)
        event1Min.notify_msg_type = eventBean.notifyMsgType
        event1Min.item_type = eventBean.itemType
        event1Min.item_id = eventBean.itemId
        event1Min.activity_id = eventBean.activityId
        event1Min.rec_id = eventBean.recId
        event1Min.alg = eventBean.alg
        event1Min.video_id = eventBean.videoId
        event1Min.curvid = eventBean.curvid
        event1Min.previd = eventBean.prevId
        event1Min.banner_id = eventBean.bannerId
        event1Min.extra_1 = eventBean.extra_1
        event1Min.extra_2 = eventBean.extra_2

        // A null data becomes empty, so records without a source skip both the data field and the
        // badge override.
        var data = eventBean.data?:""

        if (!TextUtils.isEmpty(data)) {
            event1Min.data = data
            // Source codes 8, 9 and 10 relabel the event: for example, data "9" replaces the
            // bean's type with web_icon_badges in notify_msg_type.
            if (matchesAny(data, "8", "9", "10")) {
                event1Min.notify_msg_type = "web_icon_badges"
            }
        }

        // Scene is set only when a notification manager is available: "0" when notifications are
        // enabled and "1" when they are off.
        if (NotificationEngine.getNotificationManager() != null) {
            val nm = NotificationEngine.getNotificationManager()
            val enabled = if (nm != null && nm.areNotificationsEnabled()) "0" else "1"
            event1Min.scene = enabled
        }

        return event1Min
    }

    private fun matchesAny(position: String, vararg candidates: String): Boolean {
        return candidates.any { it == position }
    }

    fun reportMessage(map: Map<String, String>?) {
        if (map == null || map.isEmpty()) return
        // Null or empty maps are dropped, and so are messages whose needReceiveLog is "1".
        if (map.containsKey("needReceiveLog") && "1" == map["needReceiveLog"]) return
        send(toEvent1Min(100059, buildEventBean(map)))
    }

    fun reportChatMessage(messageId: String) {
        val eventBean = EventBean()
        eventBean.notifyMsgType = "chat_msg"
        eventBean.activityId = messageId
        send(toEvent1Min(100188, eventBean))
    }

    fun reportPush(map: Map<String, String>?) {
        val eventBean = if (map != null) buildEventBean(map) else null
        // A null map leads to send(null), which returns without reporting.
        send(if (eventBean != null) toEvent1Min(100002, eventBean) else null)
    }

    fun send(min: Event1Min?) {
        if (min == null) return
        min.sessionId = ReportEngine.getInstance().sessionId

        // Types from 200000 upwards take their event id from the client counter
        if (min.type >= 200000) {
            // A missing counter gives event id "0". Otherwise the counter is incremented before it
            // is read, so each id is one above the previous counter value.
            min.event_id = if (ReportEngine.getInstance().eventIdClientAtomic != null)
                ReportEngine.getInstance().eventIdClientAtomic.addAndGet(1).toString() else "0"
        } else {
            min.event_id = if (ReportEngine.getInstance().eventIdAtomic() != null)
                ReportEngine.getInstance().eventIdAtomic().addAndGet(1).toString() else "0"
        }

        min.page_id = 999
        min.pre_page_id = 999
        Logger2.log("DotManager", "report:$min")
        ReportEngine.getInstance().addFastReport(min)
    }
}
