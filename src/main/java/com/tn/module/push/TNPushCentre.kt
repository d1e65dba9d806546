/*
 * Receives push payloads as string maps and handles each one on an IO thread. Every registered
 * NotificationChecker must report enabled, otherwise the message is dropped. A PushLoader is then
 * chosen by an ordered chain of checkers. A payload is skipped when its message_id already has a
 * stored record with showStatus 3 and isAutoHide is not true. Otherwise it is reported and passed
 * to the chosen loader. reportEvent works separately from this flow and forwards status updates by
 * message id.
 */
package com.tn.module.push

import android.content.Context
import notification.NotificationChecker
import logging.Logger2
import app.notify.FallbackNotificationChecker
import app.notify.SystemNotificationChecker
import app.push3.OldPushLoader
import app.push3.OsPushLoader
import app.push3.PushLoader
import app.push3.StationPushLoader2
import app.pushtype.OSPushChecker
import app.pushtype.OldPushChecker
import app.pushtype.PushMapChecker
import app.report3.EventReporter
import com.blankj.utilcode.util.ThreadUtils
import com.tn.module.push.common.PushMessageStatusUpdater
import com.tn.module.push.firebase.FirebasePushHelper
import com.tn.module.push.room.PushOperationMsgHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Description:推送处理中心
 */
object TNPushCentre {
   /**
    * CopyOnWriteArrayList lets checkConditions iterate on one IO thread while initConditions adds
    * on another, without a ConcurrentModificationException.
    */
   private val conditions: MutableList<NotificationChecker>

    init {
        conditions = CopyOnWriteArrayList<NotificationChecker>()
        initConditions()
    }




    /**
     * Branch order matters because the first match wins. A payload accepted by OldPushChecker goes
     * to OldPushLoader even if later checks would also accept it. The OS/map branch and the
     * offline-message branch both build OsPushLoader. Null means no branch matched.
     */
    private fun createPushProcess(context: Context, data: Map<String, String>): PushLoader? {
        return when {
            OldPushChecker.matches(context, data) -> {
                Logger2.log("PushProcessManager", "OldPushProcess")
                OldPushLoader(context)
            }

            OSPushChecker.matches(context, data) || PushMapChecker.isPushMapValid(
                data
            ) -> {
                Logger2.log("PushProcessManager", "OSPushProcess")
                OsPushLoader(context)
            }

            PushMapChecker.isStationPush(context, data) -> {
                Logger2.log("PushProcessManager", "StationPushProcess")
                StationPushLoader2(context)
            }

            FirebasePushHelper.isCofMessageId(data) -> {
                Logger2.log("PushProcessManager", "offline message process")
                OsPushLoader(context)
            }

            else -> {
                Logger2.log("PushProcessManager", "Push process empty")
                null
            }
        }
    }

    /**
     * Stops at the first disabled checker. An empty list returns true.
     */
    private fun checkConditions(): Boolean {
        for (checker in conditions) {
            if (!checker.isEnabled()) {
                Logger2.log("PushProcessManager", "条件检测失败，不用显示Push")
                return false
            }
        }
        return true
    }

    /**
     * 分发
     */
    private fun handleMessage(context: Context, map: Map<String, String>?) {
        Logger2.log("PushProcessManager", "handlerMessage:" + map)
        if (!checkConditions()) {
            return
        }
        // Null and empty maps both end in the else branch with a log, and no loader is built.
        if (map != null && !map.isEmpty()) {
            // The loader is built before the displayed check, so its selection log appears even
            // for payloads that are then skipped.
            val pushLoader: PushLoader? = createPushProcess(context, map)
            if (isMessageDisplayed(map)) {
                val messageId = map["message_id"]
                Logger2.log("PushProcessManager", "Message displayed:$messageId")
                return
            }
            // Reporting requires a loader, so payloads no branch recognises are neither reported
            // nor loaded.
            if (pushLoader != null) {
                EventReporter.reportMessage(map)
            }
            pushLoader?.let {
                // Exceptions from load are caught and printed, so a bad payload does not fail the
                // surrounding IO task.
                try {
                    // 加载推送
                    it.load(map)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            Logger2.log("PushProcessManager", "Data null")
        }
    }

    /**
     * Example: message_id "m1" with a stored record whose showStatus is 3 and no isAutoHide key
     * returns true. The same payload with isAutoHide "true" returns false. A missing message_id
     * skips the DAO lookup and returns false.
     */
    private fun isMessageDisplayed(data: Map<String, String>): Boolean {
        val messageId: String? = data["message_id"]
        val isAutoHide =
            try {
                // String?.toBoolean() is true only for "true" in any letter case. Null or other
                // text gives false.
                data["isAutoHide"].toBoolean()
            } catch (e: Exception) {
                false
            }
        val existOperationMessage =
            messageId?.let { PushOperationMsgHelper.dao.getByMsgId(it) }
        return existOperationMessage != null && existOperationMessage.showStatus == 3
                && !isAutoHide
    }


    /**
     * Adds the two checkers inside an IO task rather than inline in init. Until that task runs,
     * checkConditions iterates over whatever the list holds at that moment.
     */
    private fun initConditions() {
        ThreadUtils.executeByIo(
            object : ThreadUtils.SimpleTask<String>() {
                override fun doInBackground(): String {
                    conditions.add(SystemNotificationChecker())
                    conditions.add(FallbackNotificationChecker())
                    return "initConditions"
                }

                override fun onSuccess(result: String) {
                    Logger2.info("onSuccess:$result")
                }
            }
        )
    }

    /**
     * Same as execute, with no extra work.
     */
    fun launch(context: Context, data: Map<String, String>?) {
        execute(context, data)
    }

    fun execute(context: Context, data: Map<String, String>?) {
        ThreadUtils.executeByIo(
            object : ThreadUtils.SimpleTask<String>() {
                override fun doInBackground(): String {
                    // A null payload returns an empty result without reaching handleMessage.
                    if (data != null) {
                        handleMessage(context, data)
                    }
                    return ""
                }

                override fun onSuccess(result: String) {
                    Logger2.info("onSuccess:$result")
                }
            }
        )
    }
    /**
     * 上报推送消息事件
     */
    fun reportEvent(messageId: String, eventName: Int){
        // Always passes null and false as the last two arguments, so callers cannot set them.
        PushMessageStatusUpdater.updateMessageStatusDefault(messageId,eventName,null,false)
    }

}
