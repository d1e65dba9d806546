/*
 * Builds the intents behind push notifications. A broadcast PendingIntent to
 * PushNotificationReceiver handles dismissal. An activity PendingIntent opens the launch activity
 * with the push's extras. Notification ids come from the bean or are derived from the message id,
 * and that id is also the click intent's request code.
 */
package push.notification

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import app.lifecycle.AppForegroundMonitor
import app.push.util.PushDeviceInfo
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.receiver.PushNotificationReceiver
import message.MessageTypeRegistry
import java.util.Random

object PushNotifier {


    /**
     * The same message id and type always give the same request code, so repeated dismissal
     * intents for one message map to one PendingIntent; with both empty, a random code keeps each
     * one separate.
     */
    private fun buildRequestCode(messageId: String?, msgType: String?): Int {
        return if (TextUtils.isEmpty(messageId) && TextUtils.isEmpty(msgType)) {
            Random().nextInt()
        } else {
            31 * (messageId?.hashCode() ?: 0) + (msgType?.hashCode() ?: 0)
        }
    }

    /**
     * A positive id is kept as it is; otherwise abs is applied to the message id's hash or,
     * failing that, to the current millis truncated to Int.
     */
    private fun resolveNotifyId(notifyId: Int, messageId: String?): Int {
        return if (notifyId > 0) {
            notifyId
        } else if (!TextUtils.isEmpty(messageId)) {
            Math.abs(messageId?.hashCode() ?: 0)
        } else {
            Math.abs(System.currentTimeMillis().toInt())
        }
    }

    fun isAtLeastS(): Boolean {
        return Build.VERSION.SDK_INT >= 31
    }

    // FLAG_IMMUTABLE on Android 12+, FLAG_UPDATE_CURRENT below
    fun getPendingFlags(): Int {
        return if (isAtLeastS()) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
    }

    fun getNotifyId(osPushBean: OSPushBean): Int {
        return resolveNotifyId(osPushBean.notifyId, osPushBean.osInfoBean.message_id)
    }

    fun createDeleteIntent(
        context: Context, messageId: String?, msgType: String?, showMode: String?
    ): PendingIntent? {
        val pendingFlags = getPendingFlags()
        return PendingIntent.getBroadcast(
            context,
            buildRequestCode(messageId, msgType),
            Intent(context, PushNotificationReceiver::class.java).apply {
                setPackage(context.packageName)
                action = "com.talriza.chat.NOTIFICATION_DELETE"
                putExtra("MESSAGE_ID", messageId)
                putExtra("MESSAGE_TYPE", msgType)
                // A null show mode is stored as an empty string, so this extra is always a String.
                putExtra(
                    "MESSAGE_SHOW_MODE",
                    if (showMode == null) "" else showMode
                )
                addFlags(268435456)
            },
            pendingFlags
        )
    }

    fun createLaunchIntent(
        context: Context?, groupTag: String?, id: Int, source: String?, type: String?, messageId: String?,
        hasBitmap: Boolean, isFromPushSdk: Boolean, prevId: String?,
    ): Intent {
        // With a null context no component is set; groupTag, source and messageId are added only
        // when non-null, while type and prevId are always written.
        return Intent().apply {
            component = if (context != null) ComponentName(
                context, "com.talriza.chat.ui.activity.LaunchActivity"
            ) else null
            putExtra("extra_notification_id", id)
            if (groupTag != null) {
                putExtra("extra_notification_group_tag", groupTag)
            }
            if (source != null) {
                putExtra("extra_source", source)
            }
            putExtra("type", type)
            if (messageId != null) {
                putExtra("extra_message_id", messageId)
            }
            putExtra("extra_bitmap", hasBitmap)
            putExtra("extra_from_push_sdk", isFromPushSdk)
            putExtra("prevId", prevId)
            // CLEAR_TOP with SINGLE_TOP lets a running LaunchActivity instance receive this
            // through onNewIntent instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            setAction(Intent.ACTION_VIEW)
        }
    }


    fun createClickIntent(
        context: Context, osPushBean: OSPushBean, source: String, isBackground: Boolean
    ): PendingIntent? {
        val notifyId = getNotifyId(osPushBean)
        val intent = createLaunchIntent(
            context, osPushBean.messageGroup?.groupTag, notifyId, source,
            osPushBean.osInfoBean.type, osPushBean.osInfoBean.message_id,
            false, false, osPushBean.notificationBean?.prevId ?: ""
        ).apply {
            putExtra(
                "push_type",
                MessageTypeRegistry.fromType(osPushBean.osInfoBean.type).pushType
            )
            putExtra(
                "extra_1", osPushBean.pushMap?.get("config_id")
            )
            putExtra("logBanner_id", if (isBackground) "0" else "2")
            // This replaces the prevId written by createLaunchIntent; a missing fcmMsgType gives
            // an empty string, and a prevId key in pushMap overrides it below.
            putExtra("prevId", osPushBean.pushMap?.get("fcmMsgType") ?: "")

            // Every push map entry except displaySounds is copied last, so a key that matches an
            // earlier extra, such as type, overwrites it.
            osPushBean.pushMap?.keys?.forEach { key ->
                if (key != "displaySounds") {
                    putExtra(key, osPushBean.pushMap!![key])
                }
            }

        }
        return PendingIntent.getActivity(
            context, notifyId, intent, PushDeviceInfo.getPendingIntentFlags()
        )
    }

    /**
     * With a null bean, both message id and type are null, so buildRequestCode falls back to a
     * random code.
     */
    fun createDefaultPendingIntent(context: Context, osPushBean: OSPushBean?): PendingIntent? {
        return createDeleteIntent(
            context, osPushBean?.osInfoBean?.message_id,
            osPushBean?.osInfoBean?.type, ""
        )
    }

    fun getPersistChannel(): String {
        return "lannetro_persist_popular"
    }

    fun getMessageFrom(pushMap: Map<String, String>?): String {
        return pushMap?.get("message_from") ?: "1"
    }

    /**
     * Returns true exactly when AppForegroundMonitor reports the app in the background.
     */
    fun isSdkEnabled(): Boolean{
        return AppForegroundMonitor.isBackground()
    }
}
