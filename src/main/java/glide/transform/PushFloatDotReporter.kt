/*
 * Turns a push payload into an Event1Min analytics event and sends it through EventReporter;
 * PushFloatController calls it when a notification or a float is shown.
 */
package glide.transform

import android.text.TextUtils
import app.push.util.BrandChecker
import app.push.util.TypeConverter
import app.report3.EventReporter
import com.tn.module.push.firebase.FirebasePushHelper
import com.talriza.chat.data.count.Event1Min
import logging.Logger2

object PushFloatDotReporter {
    fun reportFloatDot(data: Map<String, String>, type: Int, curvid: String) {
        Logger2.log("PushFloatDotManager", "staticsFloatDot type=$type,curvid=$curvid")
        val eventPushRecive = Event1Min(type)
        val notifyMsgType = data["type"]
        if (!TextUtils.isEmpty(notifyMsgType)) {
            eventPushRecive.notify_msg_type = notifyMsgType
        }
        // "1" when the image list is non-empty, reading os_image_list for OS-style payloads and
        // image_list otherwise; else "0".
        val itemType =
            if (TextUtils.isEmpty(data[if (FirebasePushHelper.hasOsStyle(data)) "os_image_list" else "image_list"])) {
                "0"
            } else {
                "1"
            }
        if (!TextUtils.isEmpty(itemType)) {
            eventPushRecive.item_type = itemType
        }
        eventPushRecive.item_id = "1"
        val messageId = data["message_id"]
        if (!TextUtils.isEmpty(messageId)) {
            eventPushRecive.activity_id = messageId
        }
        val recId = data["recId"]
        if (!TextUtils.isEmpty(recId)) {
            eventPushRecive.rec_id = recId
        }
        val recAlg = data["recAlg"]
        if (!TextUtils.isEmpty(recAlg)) {
            eventPushRecive.alg = recAlg
        }
        val fromType = data["from_type"]
        val dataType = TypeConverter.convertFromType(fromType)
        if (!TextUtils.isEmpty(dataType)) {
            eventPushRecive.data = dataType
            // When dataType matches "8", "9" or "10", notify_msg_type is overwritten, replacing
            // any value taken from data["type"].
            if (BrandChecker.matchesAny(dataType, "8", "9", "10")) {
                eventPushRecive.notify_msg_type = "web_icon_badges"
            }
        }
        val source = data["source"]
        if (!TextUtils.isEmpty(source)) {
            eventPushRecive.video_id = source
        }
        val fcmMsgType = data["fcmMsgType"]
        if (!TextUtils.isEmpty(fcmMsgType)) {
            eventPushRecive.previd = fcmMsgType
        }
        // banner_id is "2" when curvid is "0", as both PushFloatController callers pass, and "0"
        // otherwise.
        eventPushRecive.banner_id =
            if (TextUtils.equals(curvid, "0")) "2" else "0"
        // Set unconditionally, so a missing config_id leaves extra_1 null.
        eventPushRecive.extra_1 = data["config_id"]
        eventPushRecive.curvid = curvid
        EventReporter.send(eventPushRecive)
    }
}
