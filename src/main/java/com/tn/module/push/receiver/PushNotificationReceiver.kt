/*
 * Handles notification broadcasts by switching on the intent action, and a null intent or action
 * matches no branch. A permanent clear records the clear time in PermanentMmkv. A permanent
 * refresh reloads the permanent notice and reports the attached payload. A delete reports the
 * removed message, then either cancels the permanent group's summary notification or schedules
 * orphan cleanup. The dismissed and permanent-start actions are accepted but do nothing.
 */
package com.tn.module.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.tn.module.push.common.PushMessageStatusUpdater
import com.tn.module.push.group.GroupManager
import com.tn.module.push.permanent.PermanentManager
import com.tn.module.push.permanent.PermanentMmkv
import com.tn.module.push.permanent.PermanentNotificationHelper
import com.tn.module.push.permanent.bean.PermanentNotification
import logging.Logger2
import app.notify2.NotificationEngine
import notify.NotifyConstants
import app.report3.EventReporter

class PushNotificationReceiver : BroadcastReceiver() {
    private val TAG = "PushNoticeReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.talriza.chat.notify.dismissed" -> {

            }
            "com.talriza.chat.notify.permanent.clear" -> {
                Logger2.logger.logWithTag(TAG, "PERMANENT_CLEAR")
                //通知栏被清除 记录常驻推送清除时间
                PermanentMmkv.permanentClearTime = System.currentTimeMillis()
            }
            "com.talriza.chat.notify.permanent.refresh" -> {
                Logger2.logger.logWithTag(TAG, "PERMANENT_REFRESH")
                // The extra is reported only when loadPermanentNotice(true) returns true. If the
                // extra is absent, nothing is reported.
                if (PermanentManager.loadPermanentNotice(true)) {
                    (intent.getSerializableExtra("permanent_data")
                            as PermanentNotification?)?.let {
                        PermanentNotificationHelper.reportEvent(
                                100126, it, null)
                    }
                }
            }
            NotifyConstants.permanentStartAction -> {

            }
            "com.talriza.chat.NOTIFICATION_DELETE" -> {
                // Deletes whose intent package differs from the receiving app's package name are
                // dropped before any reporting or cleanup.
                if (!TextUtils.equals(context?.packageName, intent.`package`)) return
                val messageId = intent.getStringExtra("MESSAGE_ID")
                val messageType = intent.getStringExtra("MESSAGE_TYPE")
                val messageShowMode = intent.getStringExtra("MESSAGE_SHOW_MODE")
                //统一在这里 消息被清除时进行上报
                val isPermanentGroup =
                    intent.getBooleanExtra("permanent_group_remove", false)
                // Reporting failures are only logged, so the group cancel or orphan cleanup below
                // still runs.
                try {
                    // Chat messages go to the chat reporter with their raw id. Any other message
                    // needs both an id and a type; its id is first resolved from that pair, then
                    // its status is set to 4 along with the show mode.
                    if ("chat_msg" == messageType) {
                        messageId?.let { EventReporter.reportChatMessage(it) }
                    } else if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(messageType)) {
                        val realMessageId = PushMessageStatusUpdater.resolveMessageId(messageId, messageType)
                        PushMessageStatusUpdater.updateMessageStatus(realMessageId, 4, null, false, messageShowMode)
                    }
                } catch (e: Exception) {
                    e.message?.run { Logger2.logger.log(this) }
                }

                // A removal flagged as part of the permanent group cancels that group's summary by
                // its tag and summary id, and every other removal hands off to the engine's orphan
                // cleanup.
                if (isPermanentGroup) {
                    // 删除父分组
                    val notificationManager =
                        NotificationEngine.getNotificationManager()
                    notificationManager?.cancel(GroupManager.instance.permanentGroup.groupTag, GroupManager.instance.permanentGroup.groupSummaryId)
                } else {
                    NotificationEngine.scheduleOrphanCleanup(context)
                }
            }
        }
    }

}
