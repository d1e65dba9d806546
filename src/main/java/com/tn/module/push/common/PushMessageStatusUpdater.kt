/*
 * Applies a display-status change to a stored operational push message. The message is looked up
 * by key through PushOperationMsgHelper.dao, its fields are changed according to the status code,
 * and the record is written back with dao.update. updateMessageStatusDefault forwards with a null
 * showMode.
 */
package com.tn.module.push.common

import logging.Logger2
import android.text.TextUtils
import com.tn.module.push.bean.PushOperationMessage
import com.tn.module.push.room.PushOperationMsgHelper

/**
 * 运营推送消息状态更新工具类
 */
object PushMessageStatusUpdater {

    /**
     * 解析消息ID
     * @param msgId 消息ID
     * @param msgType 消息类型
     * @return 消息ID
     */
    fun resolveMessageId(msgId: String?, msgType: String?): String? {
        return msgId
    }

    /**
     * 更新运营消息状态
     * @param msgKey 消息唯一键
     * @param status 状态码
     * @param notifyId 通知ID（可为null）
     * @param autoHide 是否自动隐藏
     * @param showMode 显示模式（可为null）
     */
    fun updateMessageStatus(
        msgKey: String?,
        status: Int,
        notifyId: Int?,
        autoHide: Boolean,
        showMode: String?
    ) {
        // A null key skips everything, including the log line. A key with no stored message is
        // logged, but nothing is written.
        msgKey?.let {
            Logger2.log("NotificationSp",
                "cls:${this.javaClass.simpleName}, " +
                        "threadId:${Thread.currentThread().id}, " +
                        "method:updateMessageStatus, " +
                        "key is $it, " +
                        "status is $status")
            
            val message = PushOperationMsgHelper.dao.getByMsgId(it)
            message?.let { msg ->
                if (5 == status) {
                    msg.showStatus = status
                    msg.notifyId = notifyId
                    msg.isAutoHide = autoHide
                    PushOperationMsgHelper.dao.update(msg)
                    if (4 == msg.msgType || 5 == msg.msgType) {
                        checkImageUrl(msg)
                    }
                } else {
                    // Every other status sets showStatus, applies its own extra step, then shares
                    // one notifyId/autoHide assignment and a single update.
                    msg.showStatus = status
                    if (3 == status) {
                        // showData keeps the first display time because it is set only while zero
                        // or negative. showTimes grows on every status-3 call, so two such calls
                        // give 2.
                        if (msg.showData <= 0) {
                            msg.showData = System.currentTimeMillis()
                        }
                        msg.showTimes++
                    } else if (4 == status) {
                        // Status 4 hands showMode to handleShowMode before saving; when called
                        // through updateMessageStatusDefault, that value is null.
                        handleShowMode(msg, showMode)
                    } else if (1 == status) {
                        if (msg.showData <= 0) {
                            msg.showData = System.currentTimeMillis()
                        }
                    }
                    msg.notifyId = notifyId
                    msg.isAutoHide = autoHide
                    PushOperationMsgHelper.dao.update(msg)
                }
            }
        }
    }

    /**
     * 检查图片URL
     * @param msg 消息对象
     */
    private fun checkImageUrl(msg: PushOperationMessage) {
        if (!TextUtils.isEmpty(msg.imageUrl)) {
        }
    }
    
    /**
     * 处理显示模式相关逻辑
     * @param msg 消息对象
     * @param showMode 显示模式
     */
    private fun handleShowMode(msg: PushOperationMessage, showMode: String?) {
    }

    /**
     * 更新消息状态（简化版本，使用默认参数）
     * @param msgKey 消息唯一键
     * @param status 状态码
     * @param notifyId 通知ID（可为null）
     * @param autoHide 是否自动隐藏
     */
    fun updateMessageStatusDefault(
        msgKey: String?,
        status: Int,
        notifyId: Int?,
        autoHide: Boolean
    ) {
        updateMessageStatus(msgKey, status, notifyId, autoHide, null)
    }
}
