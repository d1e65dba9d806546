/*
 * Handles the broadcast sent when one of this app's notifications is dismissed, and acts only when
 * both the action and the target package match. Chat messages are reported to StatisticsManager
 * under event 100188. Other message types have their stored status moved to 4 through
 * OperationNotifier. Afterwards it either cancels the permanent group at once, or it defers a
 * cleanup by 999 ms. That cleanup counts active notifications per group and cancels the CMS
 * group's entry when at most one notification remains in it.
 */
package com.talriza.chat.ui.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.melvirex.sdk.model.PushGroup
import com.melvirex.sdk.notification.NotificationHelper
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.NotificationStat
import app.push.util.PushWorker

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The package must equal this app's own. A broadcast aimed at another package, or with no
        // package set, is ignored entirely.
        if (TextUtils.equals("com.talriza.chat.NOTIFICATION_DELETE", intent?.action)
            && TextUtils.equals(context?.packageName, intent?.getPackage())
        ) {
            val messageId = intent?.getStringExtra("MESSAGE_ID")
            val messageType = intent?.getStringExtra("MESSAGE_TYPE")
            val showMode = intent?.getStringExtra("MESSAGE_SHOW_MODE")



            // A missing extra or a null intent both yield false, which selects the delayed cleanup
            // path.
            val permanentGroupRemove = intent?.getBooleanExtra("permanent_group_remove", false) ?: false
            when (messageType) {
                // 聊天消息,直接集中上报统计
                "chat_msg" -> {
                    StatisticsManager.reportNotification(
                        100188,
                        NotificationStat("chat_msg", null, messageId, null, null, null, null)
                    )
                }
                // -- 如果是配置的消息,则执行状态同步操作
                else -> {
                    // A null messageType also lands in this branch, and the emptiness check then
                    // skips the update.
                    if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(messageType)) {
                        showNotification(messageId!!, messageType!!, showMode)
                    }
                }
            }

            // 每次删除通知时,都尝试取消空的分组
            if (permanentGroupRemove) {
                NotificationHelper.getInstance().getNotificationManager(context).cancel(PushGroup.PERMANENT.tag, PushGroup.PERMANENT.code)
            } else {
                scheduleCleanup(context)
            }
        }
    }

    private fun showNotification(messageId: String, messageType: String, showMode: String?) {
        // Records status 4 on a background executor, with no notify id, autoHide false and the
        // show mode passed as the tag.
        OperationNotifier.updateStatusAsync(OperationNotifier.buildNotifyTag(messageId, messageType), 4, null, false, showMode)
    }

    companion object {

        private fun cancelEmptyGroups(context: Context?) {
            // A null context falls back to the application context.
            val ctx = context ?: VshowApplication.getInstance().applicationContext
            val activeGroups = HashMap<String, Int>()
            val mgr = NotificationHelper.getInstance().getNotificationManager(ctx)
            if (mgr != null) {
                val activeNotifications = mgr.activeNotifications
                if (activeNotifications != null) {
                    // Tallies active notifications per group key, and ungrouped ones are not
                    // counted. For example, two CMS notifications give CMS→2, so the group is
                    // kept. A single one gives 1, so it is cancelled.
                    for (notification in activeNotifications) {
                        val group = notification?.notification?.group
                        if (group != null) {
                            if (activeGroups.containsKey(group)) {
                                activeGroups[group] = (activeGroups[group] ?: 0) + 1
                            } else {
                                activeGroups[group] = 1
                            }
                        }
                    }
                }
                for (entry in activeGroups.entries) {
                    // Only the CMS group is checked here. Other groups are counted but never
                    // cancelled.
                    if (PushGroup.CMS.key == entry.key && entry.value <= 1) {
                        cancelNotification(ctx, entry.key)
                    }
                }
            }
        }

        private fun cancelNotification(context: Context, group: String) {
            // Keys that fromKey cannot map return null, and then nothing is cancelled.
            val pushGroup = PushGroup.fromKey(group)
            if (pushGroup != null) {
                NotificationHelper.getInstance().getNotificationManager(context).cancel(pushGroup.tag, pushGroup.code)
            }
        }


        fun scheduleCleanup(ctx: Context?) {
            // Defers the group count by 999 ms through PushWorker instead of running it inside
            // onReceive.
            PushWorker.postDelayed(Runnable { runCleanup(ctx) }, 999L)
        }

        private fun runCleanup(ctx: Context?) {
            cancelEmptyGroups(ctx)
        }
    }

}
