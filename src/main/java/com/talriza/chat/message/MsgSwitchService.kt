/*
 * Re-shows locally stored operation messages on a schedule. A timer task posts a message id to the
 * background handler, and handleMessageById loads the stored record and keeps only records with
 * the "rec_" prefix, showStatus 1 and a current validity window. In timer mode it dispatches the
 * record by msgType to a notification or popup path; in the other mode it only bumps showTimes and
 * marks the record auto-hidden. Display work is moved to the main thread through mainHandler. The
 * build*Json methods write the wrappers that the parse* methods later read back from a record's
 * extra field.
 */
package com.talriza.chat.message

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import android.webkit.URLUtil
import com.google.gson.reflect.TypeToken
import json.JsonUtils
import com.melvirex.sdk.model.NewStylePushMessage
import com.melvirex.sdk.model.PushGroup
import com.melvirex.sdk.notification.NewStyleNotificationUtil
import com.melvirex.sdk.notification.NotificationHelper
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.NoticeInfo
import com.talriza.chat.data.bean.NotificationStat
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.room.msg.NewStylePushMsgInfo
import com.talriza.chat.room.msg.NoticeMsgInfo
import com.talriza.chat.room.msg.OperationMsgHelper
import com.talriza.chat.room.msg.OperationMsgInfo
import com.talriza.chat.room.msg.OperationPushMsgInfo
import com.talriza.chat.room.msg.PostVideoMsgInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.home.bean.OperationMessage
import com.talriza.chat.ui.notification.NotificationUtil
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger

/**
 * 本地消息调度服务
 * 维护一个Timer和Looper线程，按照messageId的start<=当前时间<=end规则，
 * 根据msg type类型来进行对应方式推送
 */
object MsgSwitchService {

    private const val MODE_NETWORK_CHANGE = 0 // 网络切换
    private const val MODE_TIMER = 1 // 定时器

    /**
     * Chooses the branch in handleMessageById; besides that branch, only isTimerMode reads it.
     */
    private var sendMode: Int = MODE_NETWORK_CHANGE

    /**
     * timer, handlerThread and handler are shared state that release clears; MsgSwitchTimerTask
     * posts to handler, and the post is skipped while handler is null.
     */
    private var timer: Timer? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Number of scheduled tasks not yet handled; each task decrements it, and the task that brings
     * it to zero or below calls release.
     */
    private val pendingCount: AtomicInteger = AtomicInteger(0)
    private val lock = Any()

    /**
     * Created lazily on first use; everything posted to it runs on the main thread.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun getHandler(): Handler? = handler
    fun getPendingCount(): AtomicInteger = pendingCount


    /**
     * A missing or non-positive bound means no window at all. For example, start=0 and end=500
     * pass at any time, while start=100 and end=200 pass only for 100..200 inclusive, so 250
     * fails.
     */
    private fun isWithinValidTime(
        msgValidStartTime: Long?,
        msgValidEndTime: Long?,
        currentTime: Long
    ): Boolean {
        val s = msgValidStartTime ?: 0L
        val e = msgValidEndTime ?: 0L
        return s <= 0 || e <= 0 || currentTime in s..e
    }

    /**
     * Runs on the handler thread; any exception from the query, parsing or dispatch is swallowed,
     * so a posted runnable never throws out of it.
     */
    internal fun handleMessageById(msgId: String) {
        try {
            val dbInfo = OperationMsgHelper.mDao.queryById(msgId)
            // A null msgId fails here because startsWith then yields null, and null is not true.
            if (dbInfo == null
                || dbInfo.msgId?.startsWith("rec_") != true
                || dbInfo.showStatus != 1
            ) {
                return
            }

            if (!isWithinValidTime(dbInfo.msgValidStartTime, dbInfo.msgValidEndTime, System.currentTimeMillis())) {
                return
            }

            // Timer mode shows the record now; the other mode only saves it with a higher
            // showTimes and isAutoHide set.
            if (sendMode == MODE_TIMER) {
                // 直接按 type 分发调用展示逻辑
                dispatchByType(dbInfo, "timer")
            } else {
                dbInfo.showTimes = dbInfo.showTimes + 1
                dbInfo.isAutoHide = true
                OperationMsgHelper.save(dbInfo)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Each msgType picks a parser for the extra JSON and a display method. Types 2 to 5 hop to the
     * main thread themselves, type 1 leaves that to showOperationMessage, and unknown types do
     * nothing; sourceFlag reaches only type 1.
     */
    private fun dispatchByType(dbInfo: OperationMsgInfo, sourceFlag: String) {

        when (dbInfo.msgType) {
            1 -> {
                val msg = OperationMessage().fromDbInfo(dbInfo)
                showOperationMessage(msg, sourceFlag)
            }


            // Type 2 carries a notice wrapper in extra.
            2 -> {
                val noticeInfo = parseNoticeMessageInfo(dbInfo.extra)
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    showNewStyleNotification(noticeInfo, dbInfo)
                } else {
                    mainHandler.post { showNewStyleNotification(noticeInfo, dbInfo) }
                }
            }


            // Type 3 carries a video post wrapper in extra.
            3 -> {
                val resendMsg = parseVideoMessageInfo(dbInfo.extra)
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    showNotification(resendMsg, dbInfo.isAutoHide, dbInfo.showData)
                } else {
                    mainHandler.post { showNotification(resendMsg, dbInfo.isAutoHide, dbInfo.showData) }
                }
            }


            // Type 5 carries a new-style push wrapper in extra.
            5 -> {
                val localMsg = parsePushMessageInfo(dbInfo.extra)
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    showAutoHideNotification(localMsg, dbInfo)
                } else {
                    mainHandler.post { showAutoHideNotification(localMsg, dbInfo) }
                }
            }


            // Type 4 only needs isFromPushSdk from extra; the payload map itself comes from body
            // in showCustomPopup.
            4 -> {
                val localMsg = parsePopupMessageInfo(dbInfo.extra)
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    showCustomPopup(localMsg, dbInfo)
                } else {
                    mainHandler.post { showCustomPopup(localMsg, dbInfo) }
                }
            }
            else -> {}
        }
    }

    /**
     * The record's isAutoHide is copied onto the message before sending; send errors are ignored.
     */
    private fun showAutoHideNotification(localMsg: NewStylePushMsgInfo?, dbInfo: OperationMsgInfo) {
        if (localMsg != null) {
            try {
                localMsg.newStyleMessage.setAutoHide(dbInfo.isAutoHide)
                NewStyleNotificationUtil.sendStationNotification(
                    VshowApplication.getInstance(),
                    localMsg.newStyleMessage,
                    localMsg.source,
                    localMsg.messageId,
                    localMsg.isFromPushSdk,
                    localMsg.info,
                    dbInfo.showData
                )
            } catch (e: Exception) {
            }
        }
    }

    private fun showNewStyleNotification(resendMsg: NoticeMsgInfo?, dbInfo: OperationMsgInfo) {
        if (resendMsg != null) {
            // Tags the stat as a network-change resend; nothing is set when showInfo is null.
            resendMsg.showInfo?.extra_2 = "network_change"
            try {
                // The extra holds the notice wrapper, so the notice it carries is shown again.
                NotificationUtil.sendNoticeNotificationWithDefaults(
                    VshowApplication.getInstance(),
                    resendMsg.notificationInfo,
                    resendMsg.source,
                    resendMsg.messageId,
                    resendMsg.largeStyle,
                    resendMsg.isFromPushSdk,
                    resendMsg.showInfo,
                    dbInfo.showData,
                    false
                )
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * Tags the stat extra_2 with the same network-change marker, then sends with autoHide and
     * showData taken from the stored record.
     */
    private fun showNotification(
        resendMsg: PostVideoMsgInfo?,
        autoHide: Boolean,
        showData: Long?
    ) {
        if (resendMsg != null) {
            resendMsg.info.extra_2 = "network_change"
            NewStyleNotificationUtil.sendVideoPostNotification(
                VshowApplication.getInstance(), resendMsg.notificationInfo,
                resendMsg.source, resendMsg.messageId,
                resendMsg.info, resendMsg.largeStyle, resendMsg.isFromPushSdk, autoHide, showData
            )
        }
    }

    /**
     * If body is empty or not valid JSON, map is null, the put is skipped by the null check, and
     * null is still passed on to parsePushAndShowFrom.
     */
    private fun showCustomPopup(localMsg: OperationPushMsgInfo?, dbInfo: OperationMsgInfo) {
        localMsg?.let {
            val map = parseDataBodyForDispatch(dbInfo.body)
            try {
                map?.put("isAutoHide", dbInfo.isAutoHide.toString())
            } catch (e: Exception) {
            }
            PushMsgShowHelper.getInstance().parsePushAndShowFrom(
                VshowApplication.getInstance(),
                map,
                it.isFromPushSdk
            )
        }
    }

    /**
     * The subclass keeps the String-to-String map type at runtime so Gson can build a typed map.
     */
    private class MapTypeToken : TypeToken<MutableMap<String, String>>()

    /**
     * Returns null for null, empty or malformed JSON instead of throwing.
     */
    private fun parseDataBodyForDispatch(dataBody: String?): MutableMap<String, String>? {
        if (TextUtils.isEmpty(dataBody)) return null
        return try {
            JsonUtils.fromJson(dataBody, MapTypeToken().type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Each parse* returns null for null input; parse errors are not caught here, so on the
     * handleMessageById path they end in its catch.
     */
    fun parsePushMessageInfo(json: String?): NewStylePushMsgInfo? {
        if (json == null) return null
        return JsonUtils.fromJson(json, NewStylePushMsgInfo::class.java)
    }

    fun parseNoticeMessageInfo(json: String?): NoticeMsgInfo? {
        if (json == null) return null
        return JsonUtils.fromJson(json, NoticeMsgInfo::class.java)
    }

    fun parseVideoMessageInfo(json: String?): PostVideoMsgInfo? {
        if (json == null) return null
        return JsonUtils.fromJson(json, PostVideoMsgInfo::class.java)
    }

    fun parsePopupMessageInfo(json: String?): OperationPushMsgInfo? {
        if (json == null) return null
        return JsonUtils.fromJson(json, OperationPushMsgInfo::class.java)
    }

    /**
     * Reads the record again by id; a missing record or a failed query ends silently. A record
     * with showStatus 3 and a notifyId has its earlier system notification cancelled, and the new
     * one is forced to auto-hide.
     */
    fun showOperationMessage(showMsg: OperationMessage?, sourceFlag: String?) {
        if (showMsg == null) return
        var dbInfo: OperationMsgInfo? = null
        try {
            dbInfo = OperationMsgHelper.mDao.queryById(showMsg.getId())
        } catch (e: Exception) {
        }
        if (dbInfo == null) return

        // metaData is changed in place and later becomes the full payload map.
        val map = showMsg.metaData
        val fromTypeKey = map["from_type"]
        val osStyleKey = map["os_style"]

        // Uses the same three keys as getMessageGroup but without the fallback to body.
        val messageGroup = PushGroup.resolveForToken(showMsg.type, fromTypeKey, osStyleKey)
        val systemNotificationId = dbInfo.notifyId

        if (dbInfo.showStatus == 3 && systemNotificationId != null) {
            showMsg.isAutoHide = true
            cancelGroupNotification(messageGroup, systemNotificationId)
        }

        if (showMsg.isAutoHide) {
            map["isAutoHide"] = "true"
        }

        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            sendMessageWithStat(showMsg, map, sourceFlag)
        } else {
            mainHandler.post { sendMessageWithStat(showMsg, map, sourceFlag) }
        }
    }

    /**
     * Runs cancelGroupNotification on the main thread, directly or through a post.
     */
    fun cancelNotification(messageGroup: PushGroup, notifyId: Int) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            cancelGroupNotification(messageGroup, notifyId)
        } else {
            mainHandler.post { cancelGroupNotification(messageGroup, notifyId) }
        }
    }

    /**
     * Cancels the system notification by the group tag and id, then clears the helper's records
     * for that group; errors are ignored.
     */
    fun cancelGroupNotification(engine: PushGroup, notifyId: Int) {
        try {
            val context: Application = VshowApplication.getInstance()
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            manager?.cancel(engine.getTag(), notifyId)
            NotificationHelper.getInstance().clearNotifications(context, engine)
        } catch (e: Exception) {
        }
    }

    /**
     * Values in metaData win, and body fills each missing key on its own. For example, when
     * metaData has only type, from_type and os_style come from body.
     */
    fun getMessageGroup(it: OperationMsgInfo): PushGroup {
        val opMsg = OperationMessage().fromDbInfo(it)
        val metaData = opMsg.metaData
        var type = metaData["type"]
        var fromType = metaData["from_type"]
        var osStyle = metaData["os_style"]
        // metaData 中缺失时回退到 body
        if (type == null) {
            type = opMsg.body?.get("type")
        }
        if (fromType == null) {
            fromType = opMsg.body?.get("from_type")
        }
        if (osStyle == null) {
            osStyle = opMsg.body?.get("os_style")
        }
        return PushGroup.resolveForToken(type, fromType, osStyle)
    }

    /**
     * Checks validity again against the message's own window at the moment this runs, which can be
     * later than the check in handleMessageById when it was posted.
     */
    private fun sendMessageWithStat(
        showMsg: OperationMessage,
        map: MutableMap<String, String>,
        sourceFlag: String?
    ) {
        if (!isWithinValidTime(showMsg.msgValidStartTime, showMsg.msgValidEndTime, System.currentTimeMillis())) {
            return
        }
        val hasImage = if (!TextUtils.isEmpty(showMsg.image)) "1" else "0"
        // dataBody entries overwrite metaData keys of the same name, and type, recAlg and recId
        // then overwrite those.
        showMsg.dataBody?.let { map.putAll(it) }
        showMsg.type?.let { map["type"] = it }
        showMsg.recAlg?.let { map["recAlg"] = it }
        showMsg.recId?.let { map["recId"] = it }
        if (!TextUtils.isEmpty(showMsg.id)) {
            // An id "abc" gives "true" and "rec_9" gives "false"; an empty id leaves the key
            // unset.
            val isHandSet = !(showMsg.id?.startsWith("rec_") == true)
            map["msg_cms_type_hand"] = isHandSet.toString()
        }
        showMsg.configId?.let { map["config_id"] = it }

        val info = NotificationStat(
            showMsg.type,
            "0",
            showMsg.id,
            hasImage,
            if (TextUtils.isEmpty(showMsg.recId)) "" else showMsg.recId,
            showMsg.recAlg,
            getStatType(showMsg)
        )
        // "source" may come from metaData or dataBody, whichever was written last.
        info.video_id = map["source"]
        info.extra_1 = showMsg.configId
        info.extra_2 = sourceFlag
        info.displayMode = showMsg.displayMode
        // Auto-hidden shows are not reported with event 100059.
        if (!showMsg.isAutoHide) {
            StatisticsManager.reportNotification(100059, info)
        }
        // Written last, so these two keys win over any same-named key from the payload.
        map["needReceiveLog"] = "1"
        map["burningNews"] = showMsg.displayMode.toString()
        PushMsgShowHelper.getInstance().parsePushAndShow(VshowApplication.getInstance(), map)
    }

    /**
     * The offline checks come first, so type "OFFLINE_VIDEO" with id "rec_1" gives "7", not "1".
     */
    private fun getStatType(msg: OperationMessage): String {
        return when {
            isOfflineFunction(msg.type) -> "6"
            isOfflineVideo(msg.type) -> "7"
            msg.id?.startsWith("rec_") == true -> "1"
            else -> "3"
        }
    }

    /**
     * Case-insensitive match; null gives false.
     */
    fun isOfflineFunction(type: String?): Boolean {
        return "offline_function".equals(type, ignoreCase = true)
    }

    fun isOfflineVideo(type: String?): Boolean {
        return "offline_video".equals(type, ignoreCase = true)
    }

    /**
     * The build*Json methods write the wrappers stored in extra, each read back by the matching
     * parse* method.
     */
    fun buildPushMessageJson(
        newStylePushMessage: NewStylePushMessage,
        source: String?,
        messageId: String,
        isFromPushSdk: Boolean,
        showInfo: NotificationStat?
    ): String {
        return JsonUtils.toJson(
            NewStylePushMsgInfo(newStylePushMessage, source, messageId, isFromPushSdk, showInfo)
        )
    }

    fun buildNoticeJson(
        notificationInfo: NoticeInfo,
        source: String,
        messageId: String,
        largeStyle: Boolean,
        isFromPushSdk: Boolean,
        showInfo: NotificationStat?
    ): String {
        return JsonUtils.toJson(
            NoticeMsgInfo(notificationInfo, source, messageId, largeStyle, isFromPushSdk, showInfo)
        )
    }

    fun buildVideoJson(
        notificationInfo: AfVideoInfo,
        source: String,
        messageId: String,
        info: NotificationStat,
        largeStyle: Boolean,
        isFromPushSdk: Boolean
    ): String {
        return JsonUtils.toJson(
            PostVideoMsgInfo(notificationInfo, source, messageId, info, largeStyle, isFromPushSdk)
        )
    }

    fun buildPopupJson(
        source: String,
        info: NotificationStat,
        isFromPushSdk: Boolean
    ): String {
        return JsonUtils.toJson(OperationPushMsgInfo(source, info, isFromPushSdk))
    }

    fun isTimerMode(): Boolean {
        return sendMode == MODE_TIMER
    }

    /**
     * Preloads only strings that URLUtil accepts as URLs.
     */
    fun preloadImage(imageUrl: String) {
        if (URLUtil.isValidUrl(imageUrl)) {
            loadImage(imageUrl)
        }
    }

    private fun loadImage(imagePath: String?) {
        if (imagePath != null) {
            GlideUtil.preload(VshowApplication.getInstance().applicationContext, imagePath)
        }
    }

    /**
     * Quitting the looper drops messages still queued on it, so ids not yet handled are skipped;
     * pendingCount is reset so later counting starts from zero.
     */
    fun release() {
        timer?.cancel()
        timer?.purge()
        timer = null
        handlerThread?.quit()
        handler?.removeCallbacksAndMessages(null)
        handlerThread = null
        handler = null
        pendingCount.set(0)
    }
}
