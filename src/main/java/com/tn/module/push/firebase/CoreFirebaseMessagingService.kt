/*
 * Receives FCM deliveries and turns each data payload into a local push: data-message intents are
 * caught in handleIntent, tagged with an fcmMsgType and passed straight to onMessageReceived.
 * There the data map is filled in, CMS messages are held to a five-minute local interval, missing
 * title and desc are copied from the notification payload, and the message takes one of three
 * routes. Deep messages go to PushDataTransfer.handleDeepMessage. Old-style big-image messages are
 * serialized to JSON and posted to the DaemonHandler thread. Everything else goes through
 * PushDataTransfer.executeCms and then either PushFloatController or TNPushCentre.
 */
package com.tn.module.push.firebase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.collection.ArrayMap
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.NotificationParams
import com.google.gson.Gson
import com.tn.module.push.TNPushCentre
import com.tn.module.push.cache.PushDataTransfer
import glide.transform.PushFloatController
import logging.Logger2
import notify.NotifyConstants

class CoreFirebaseMessagingService : FirebaseMessagingService() {
    private val logTag = "CoreFirebaseMessaging"
    /**
     * Returns "0" when NotificationParams.isNotification(extras) is false. Otherwise it returns "2" if the extras carry
     * "message_id" and "1" if not. The result is stored as "fcmMsgType" before the message is
     * handled.
     */
    private fun getMsgType(extras: Bundle): String {
        return if (NotificationParams.isNotification(extras)) {
            if (hasMessageId(extras)) {
                "2"
            } else {
                "1"
            }
        } else {
            "0"
        }
    }

    /**
     * Marks messages whose from_type is "cms" or "rec_fcm" with msg_cms_type_hand="true"; any
     * other value, including null, leaves the map unchanged.
     */
    fun markCmsHandType(data: MutableMap<String, String>, fromType: String?) {
        when (fromType) {
            "cms" -> {
                data["msg_cms_type_hand"] = "true"
            }
            "rec_fcm" -> {
                data["msg_cms_type_hand"] = "true"
            }
            else -> {
            }
        }
    }


    /**
     * Carries the message as a JSON string rather than the map, so CallMainHelper.onPushReceived
     * runs later on the daemon thread with the values serialized at post time.
     */
    private class ReceivedRunnable(private val context: Context, private val json: String) :
        Runnable {
        override fun run() {
            CallMainHelper.onPushReceived(context, json)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    /**
     * Only RECEIVE and RECEIVE_DIRECT_BOOT intents with an empty or "gcm" message_type and no
     * "v.msg.type" are handled here, and they return without calling super; every other intent
     * falls through to super.handleIntent.
     */
    override fun handleIntent(intent: Intent) {
        Logger2.log(logTag, "handleIntent intent=$intent")
        if (intent == null) {
            return
        }
        val action = intent.action
        if ("com.google.android.c2dm.intent.RECEIVE" == action || "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" == action) {
            val messageType = intent.getStringExtra("message_type")
            val vMsg = intent.getStringExtra("v.msg.type")
            if (TextUtils.isEmpty(vMsg) && (TextUtils.isEmpty(messageType) || "gcm" == messageType)) {
                val extras = intent.extras
                // Drops the wake-lock id extra so it is not carried into the RemoteMessage built
                // from these extras.
                extras?.remove("androidx.content.wakelockid")
                // Tags the payload with "0", "1" or "2" from getMsgType; messages that reach
                // onMessageReceived another way get "0" there.
                extras?.putString("fcmMsgType", getMsgType(extras))
                val remoteMessage = RemoteMessage(extras)
                Logger2.log(logTag, "handleIntent-->onMessageReceived")
                onMessageReceived(remoteMessage)
                return
            }
        }
        super.handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        PushFloatController.getInstance().release()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger2.log(logTag, "onMessageReceived From:" + remoteMessage.from)
        val map = remoteMessage.data
        val data = map as ArrayMap<String, String>
        // A message with no data keys is dropped here, even if it has a notification title or
        // body.
        if (data.isEmpty()) {
            //无附加参数，忽略消息
            return
        }

        if (!data.containsKey("fcmMsgType")) {
            data["fcmMsgType"] = "0"
        }
        prepareData(data)

        var isAutoHide = false
        val fromType = data["from_type"]
        markCmsHandType(data, fromType)
        try {
            // toBoolean is true only for "true" in any letter case, so a missing key or any other
            // text leaves isAutoHide false.
            isAutoHide = data["isAutoHide"]?.toBoolean() == true
        } catch (e: Exception) {
        }

        //防止cms运营投放消息高频问题
        if (TextUtils.equals(fromType, "cms")) {
            if (FirebasePushHelper.needsCustomStyle(data)) {
                //本地兜底：无论如何cms运营投放消息不允许低于5分钟的间隔
                if (FirebasePushHelper.isThrottled("key_five_ts", 5 * 60 * 1000L) && !FirebasePushHelper.isStationType(fromType)) {
                    Logger2.log(logTag, "cms 运营消息推送间隔小于5分钟，无法再次展示")
                    PushDataTransfer.executeCms(data)
                    //忽略消息
                    return
                }
            }
        }

        //没有desc和title时，使用通知栏内容补全
        if (data["desc"] == null && data["title"] == null) {
            // Runs only when both desc and title are absent; body and title are then written even
            // if null, while image, message_id and type are added only when missing.
            val notification = remoteMessage.notification
            if (notification != null) {
                var desc: String? = null
                var title: String? = null
                var desUrl: Uri? = null
                desc = remoteMessage.notification!!.body
                title = remoteMessage.notification!!.title
                desUrl = remoteMessage.notification!!.imageUrl
                Logger2.log(logTag, "Message Notification Body: $desc")

                data["desc"] = desc
                data["title"] = title

                if (!data.containsKey("image") && desUrl != null) {
                    data["image"] = desUrl.toString()
                }
                val messageId = remoteMessage.messageId
                if (!data.containsKey("message_id") && messageId != null) {
                    // A message id "abc" becomes "fcm_abc".
                    data["message_id"] = "fcm_$messageId"
                }
                if (!data.containsKey("type")) {
                    data["type"] = "fcm"
                }
            }
        }

        // Old style needs a big image, no CMS style, and a device that isTargetBrandDevice
        // rejects.
        val isOldStyle = FirebasePushHelper.hasBigImage(data) && (!FirebasePushHelper.hasCmsStyle(data) && !FirebasePushHelper.isTargetBrandDevice())
        // awake_client_type "1" is checked first, so a deep message never reaches the style
        // branches.
        val isDeepMessage = TextUtils.equals("1", data["awake_client_type"])
        if (isDeepMessage) {
            Logger2.log(logTag, "消息透传，拉取接口")
            PushDataTransfer.handleDeepMessage(data)
        } else if (isOldStyle) {
            Logger2.log(logTag, "onMessageReceived 老样式消息")
            val json = Gson().toJson(data)
            DaemonHandler.post(ReceivedRunnable(this, json))
        } else {
            Logger2.log(logTag, "onMessageReceived 新样式消息")
            val isCmsNewStyle = FirebasePushHelper.validCmsType(fromType) && FirebasePushHelper.needsCustomStyle(data)
            val showType = data["style"]
            // A float is wanted only when style equals one of the two channel constants.
            val isFloat = (TextUtils.equals(showType, NotifyConstants.channel_one) || TextUtils.equals(showType, NotifyConstants.channel_two))
            val isDisplayBright = TextUtils.equals(data["is_display_bright"], "1")
            val isDisplaySink = TextUtils.equals(data["is_display_sink"], "1")
            val needShowFloat = isFloat && !isAutoHide
            Logger2.log(
                logTag,
                "新样式消息类型:isCmsNewStyle=$isCmsNewStyle,isFloat=$isFloat,isDisplayBright=$isDisplayBright,isDisplaySink=$isDisplaySink"
            )
            // executeCms runs for every new-style message before the display route is picked.
            PushDataTransfer.executeCms(data)
            if (isCmsNewStyle && needShowFloat) {
                // Bright wins over sink: both flags "1" gives 2, only sink gives 3, neither gives
                // 1.
                val type = if (isDisplayBright) 2 else if (isDisplaySink) 3 else 1
                PushFloatController.getInstance().handlePush(this, data, type, "1")
            } else {
                // Non-CMS messages, non-float styles and auto-hide floats are all shown through
                // TNPushCentre.
                TNPushCentre.launch(this, data)
            }
        }
    }

    override fun onNewToken(token: String) {
        Logger2.log(logTag, "onNewToken token=$token")
        // Token changes are passed to CallMainHelper; this service does not report them itself.
        CallMainHelper.onNewToken(this, token)
    }

    private fun prepareData(data: ArrayMap<String, String>) {
        //DO Nothing
    }

    /**
     * Only the key's presence counts, so an empty message_id still makes getMsgType return "2".
     */
    private fun hasMessageId(extras: Bundle): Boolean {
        return extras.containsKey("message_id")
    }
}
