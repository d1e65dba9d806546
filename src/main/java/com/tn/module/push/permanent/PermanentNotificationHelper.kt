/*
 * Builds the intents and pending intents attached to the permanent notification and reports its
 * analytics events. Intents are tagged with fixed extras and the notification's data, and the
 * delete intent is routed to PushNotificationReceiver. PendingIntent request codes come from the
 * message id and type, so each message gets its own PendingIntent. reportEvent copies fields from
 * a PermanentNotification, or from a placeholder holding only a type, into an Event1Min and sends
 * it.
 */
package com.tn.module.push.permanent

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.report3.EventReporter
import com.tn.module.push.group.GroupManager
import com.tn.module.push.permanent.bean.PermanentNotification
import com.tn.module.push.receiver.PushNotificationReceiver
import com.talriza.chat.data.count.Event1Min
import notify.NotifyReporter2
import testing.MonkeyDetector
import java.util.Random

class PermanentNotificationHelper {

    companion object {

        fun buildDeletePendingIntent(
            context: Context, messageId: String, msgType: String
        ): PendingIntent {
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code and
            // intent take these extras instead of keeping its older ones.
            val flags = getPendingIntentFlags()
            val deleteIntent = Intent(context, PushNotificationReceiver::class.java).apply {
                setPackage(context.packageName)
                action = "com.talriza.chat.NOTIFICATION_DELETE"
                putExtra("MESSAGE_ID", messageId)
                putExtra("MESSAGE_TYPE", msgType)
                putExtra("MESSAGE_SHOW_MODE", "")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            //上报删除了
            NotifyReporter2.report(NotifyReporter2.resolveMsgId(messageId, msgType), 2)
            // The request code depends on the message, so deletes of different messages do not
            // share one PendingIntent.
            return PendingIntent.getBroadcast(
                context, generateRequestCode(messageId, msgType), deleteIntent, flags
            )
        }

        fun buildLaunchIntent(
            context: Context, source: String?, type: String?, hasBitmap: Boolean
        ): Intent? {
            val packageManager = context.packageManager
            // Null when the package has no launcher activity; the caller then gets null back.
            val launchIntent = packageManager.getLaunchIntentForPackage(context.packageName)

            launchIntent?.apply {
                action = Intent.ACTION_VIEW
                // CLEAR_TOP with SINGLE_TOP closes activities above an existing instance of the
                // launch activity and delivers this intent to it instead of creating a new one.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("extra_notification_id", 98)
                putExtra("extra_notification_group_tag", GroupManager.instance.permanentGroup.groupTag)
                source?.let { putExtra("extra_source", it) }
                putExtra("type", type)
                putExtra("extra_bitmap", hasBitmap)
                putExtra("extra_permanent_notification", true)
            }

            return launchIntent
        }

        private fun generateRequestCode(messageId: String?, messageType: String?): Int {
            // The code is random only when both values are null or empty. A null alone hashes to 0
            // in Kotlin; e.g. id "a" (hash 97) with a null type gives 97 * 31 + 0 = 3007. The
            // product may overflow and wrap, which still yields a usable Int.
            if (messageId.isNullOrEmpty() && messageType.isNullOrEmpty()) {
                return Random().nextInt()
            }

            val prime = 31
            return messageId.hashCode() * prime + messageType.hashCode();
        }

        fun isAndroidSOrLater(): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

        fun getPendingIntentFlags(): Int {
            val flags = if (isAndroidSOrLater()) {
                // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // added there.
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            return flags
        }

        fun putNotificationExtras(intent: Intent?, data: PermanentNotification) {
            if (intent == null) return

            intent.apply {
                data.id?.let { putExtra("extra_message_id", it) }

                // 添加常用字段
                data.dataBody?.forEach { (key, value) ->
                    putExtra(key, value)
                }

                putExtra("permanent_data", data)
            }
        }

        fun reportEvent(eventCode: Int, data: PermanentNotification?, type: String?) {
            var permanentData = data
            // A null data still reports: the other event fields then come from a freshly built
            // PermanentNotification that carries only the given type.
            if (permanentData == null) {
                permanentData = PermanentNotification()
                permanentData.type = type
            }

            if (MonkeyDetector.isUserMonkey()) {
                return
            }

            val event = Event1Min(eventCode)
            event.notify_msg_type = permanentData.type
            event.item_id = permanentData.id
            event.rec_id = permanentData.recId
            event.alg = permanentData.recAlg
            event.video_id = permanentData.videoId
            event.activity_id = permanentData.activityId
            event.music_id = permanentData.musicId
            event.duet_id = permanentData.duetId
            event.data = permanentData.dataId

            // For code 100125, scene records whether notifications are enabled, and extra_1 is "0"
            // only when the item is permanent and the switch is on. Other codes set extra_1 from
            // permanent alone.
            if (eventCode == 100125) {
                event.scene = if (PermanentManager.isNotificationEnabled()) "0" else "1"
                event.extra_1 =
                    if (permanentData.permanent && PermanentManager.isSwitchOn()) "0" else "1"

            } else {
                event.extra_1 = if (permanentData.permanent) "0" else "1"
            }

            EventReporter.send(event)
        }

        fun reportPermanentShow(data: PermanentNotification?) {
            // Code 100124 is sent only for non-null data while notifications are enabled.
            val permanent = PermanentManager.isNotificationEnabled()
            if (data != null && permanent) {
                reportEvent(100124, data, null)
            }
        }
    }
}
