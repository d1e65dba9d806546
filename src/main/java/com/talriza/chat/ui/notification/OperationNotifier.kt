/*
 * Tracks the display status of stored operation messages and reacts to each change. Callers pass a
 * message id and an integer status. The update is queued on the app's fixed executor, where the
 * row is loaded from OperationMsgHelper.mDao, modified and written back. Depending on the status,
 * it records first-show time and show count, reports a notification statistic, or clears the
 * message's notification group. After a status 3 update, it cancels surplus shown notifications
 * and marks their rows 6 until the count fits the SyncManager limit.
 */
package com.talriza.chat.ui.notification

import android.text.TextUtils
import com.melvirex.sdk.model.PushGroup
import com.melvirex.sdk.notification.NotificationHelper
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.SyncManager
import com.talriza.chat.data.bean.NotificationStat
import com.talriza.chat.message.MsgSwitchService
import com.talriza.chat.room.msg.OperationMsgHelper
import com.talriza.chat.room.msg.OperationMsgInfo
import com.talriza.chat.ui.activity.home.bean.OperationMessage
import executor.AppExecutors

object OperationNotifier {

    private fun notifyOperationMessage(item: OperationMsgInfo) {
        // Messages without an image return at once, so their group is never cleared.
        if (TextUtils.isEmpty(item.image)) {
            return
        }

        val oMessage = OperationMessage().fromDbInfo(item)
        val metaData = oMessage.metaData

        // Nothing is cleared for an unknown group, or for a group whose code is zero or below.
        val group = PushGroup.resolve(item.type, metaData["from_type"], item.msgType)

        if (!group.isKnownGroup) {
            return
        }

        if (group.code > 0) {
            NotificationHelper.getInstance().clearNotifications(BaseApp.getInstance(), group)
        }
    }

    /**
     * Returns the message id unchanged; msgType is not used.
     */
    fun buildNotifyTag(msgId: String?, msgType: String?): String? {
        return msgId
    }

    /**
     * Passing a null notify id here also clears any notifyId already stored on the row, because
     * both update paths write it.
     */
    fun updateStatus(msgId: String?, status: Int) {
        updateStatusWithId(msgId, status, null, false)
    }

    fun updateStatusWithId(msgId: String?, status: Int, notifyId: Int?, autoHide: Boolean) {
        updateStatusAsync(msgId, status, notifyId, autoHide, null)
    }

    fun updateStatusAsync(msgId: String?, status: Int, notifyId: Int?, autoHide: Boolean, tag: String?) {
        // A null id is dropped before anything is queued, and a null executor drops the update
        // without error.
        if (msgId == null) {
            return
        }
        val executor = AppExecutors.getInstance().fixedExecutor
        executor?.submit { updateMessageStatus(msgId, status, notifyId, autoHide, tag) }
    }

    private fun updateMessageStatus(msgId: String, status: Int, notifyId: Int?, autoHide: Boolean, tag: String?) {
        val item =
            OperationMsgHelper.mDao.queryById(msgId)
        if (item != null) {
            // Status 5 only stores the fields and never touches show time, show count or
            // statistics.
            if (5 == status) {
                item.showStatus = status
                item.notifyId = notifyId
                item.isAutoHide = autoHide
                OperationMsgHelper.mDao.update(item)
                // Only message types 4 and 5 clear their notification group on status 5.
                if (4 == item.msgType || 5 == item.msgType) {
                    notifyOperationMessage(item)
                }
            } else {
                item.showStatus = status
                if (3 == status) {
                    // showData is set only once. Null or 0 counts as unset, so a positive
                    // timestamp survives repeated status 3 or 1 updates.
                    if ((item.showData ?: 0L) <= 0) {
                        item.showData = System.currentTimeMillis()
                    }
                    // Counts every status 3 update, including repeats for the same message.
                    item.showTimes = item.showTimes + 1
                } else if (4 == status) {
                    // The statistic is built from the row as loaded, before the new status is
                    // saved.
                    reportNotificationStat(item, tag)
                } else if (1 == status) {
                    if ((item.showData ?: 0L) <= 0) {
                        item.showData = System.currentTimeMillis()
                    }
                }
                item.notifyId = notifyId
                item.isAutoHide = autoHide
                
                OperationMsgHelper.mDao.update(item)
            }
            // Only status 3 reaches this block, since status 5 went through the first branch.
            if (status == 3) {
                // 超出通知上限时,从最早的开始移除
                val notifyMsgList = OperationMsgHelper.mDao.queryByShowStatus(3)
                // The list is read after this item was saved, so it includes the item itself.
                if (notifyMsgList != null) {
                    if (notifyMsgList.size > SyncManager.getInstance().getMaxNotificationCount()) {
                        // Example: with a limit of 5 and 7 rows, rows are handled in query order.
                        // After the second row, 7−2=5 ≤ 5, so the method returns and leaves 5.
                        var removeCount = 0
                        for (notifyMsg in notifyMsgList) {
                            val notifyId1 = notifyMsg.notifyId
                            // A row sharing the current item's notifyId is not cancelled, so the
                            // notification just shown stays posted, although that row is still set
                            // to 6.
                            if (notifyId1 != null && (item.notifyId == null || item.notifyId != notifyId1)) {
                                MsgSwitchService.cancelGroupNotification(MsgSwitchService.getMessageGroup(notifyMsg), notifyId1)
                            }
                            notifyMsg.showStatus = 6
                            // A failed write is ignored, and the row still counts toward
                            // removeCount.
                            try {
                                OperationMsgHelper.mDao.update(notifyMsg)
                            } catch (e: Exception) {
                            }

                            removeCount++
                            if (notifyMsgList.size - removeCount <= SyncManager.getInstance().getMaxNotificationCount()) {
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    private fun reportNotificationStat(msg: OperationMsgInfo, tag: String?) {
        var data: NotificationStat? = null
        // Type 1 builds the statistic from the message's own fields. Types 2 to 5 parse msg.extra
        // through MsgSwitchService and use the parsed info. Any other type, or a parse returning
        // null, reports nothing.
        if (1 == msg.msgType) {
            val oMessage = OperationMessage().fromDbInfo(msg)
            val hasImage = if (!TextUtils.isEmpty(oMessage.image)) "1" else "0"
            val recId = if (!TextUtils.isEmpty(oMessage.recId)) oMessage.recId else ""
            val rawId = oMessage.id
            // 推荐消息的 id 以 "rec_" 开头
            val source = if (rawId != null && rawId.startsWith("rec_")) "1" else "3"
            data = NotificationStat(oMessage.type, "0", oMessage.getId(), hasImage, recId, oMessage.recAlg, source)
            data.video_id = oMessage.dataBody["source"] as String?
            data.extra_1 = msg.configId
            data.extra_2 = tag
        } else if (2 == msg.msgType) {
            val bannerMsg = MsgSwitchService.parseNoticeMessageInfo(msg.extra)
            if (bannerMsg != null) {
                data = bannerMsg.showInfo
            }
        } else if (3 == msg.msgType) {
            val msgInfo = MsgSwitchService.parseVideoMessageInfo(msg.extra)
            if (msgInfo != null) {
                data = msgInfo.info
            }
        } else if (4 == msg.msgType) {
            val operationPushMsgInfo = MsgSwitchService.parsePopupMessageInfo(msg.extra)
            if (operationPushMsgInfo != null) {
                data = operationPushMsgInfo.info
            }
        } else if (5 == msg.msgType) {
            val pushMsgInfo = MsgSwitchService.parsePushMessageInfo(msg.extra)
            if (pushMsgInfo != null) {
                data = pushMsgInfo.info
            }
        }
        if (data != null) {
            StatisticsManager.reportNotification(100188, data)
        }
    }
}
