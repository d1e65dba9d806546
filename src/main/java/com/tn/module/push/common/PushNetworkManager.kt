/*
 * Reacts to network changes by cancelling and launching stored operation push messages. Once init
 * has registered the listener, a disconnect cancels type-3 notifications whose networkStatus is 1
 * and launches one offline message. A connect cancels the type-3 notifications whose networkStatus
 * is 0 and launches the newest available message. The chosen message is flattened into a string
 * map and passed to TNPushCentre.launch. A failed DAO read counts as no messages.
 */
package com.tn.module.push.common

import android.app.Application
import com.blankj.utilcode.util.NetworkUtils
import com.tn.module.push.TNPushCentre
import com.tn.module.push.TNPushManager
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.bean.PushOperationMessage
import com.tn.module.push.group.GroupManager
import com.tn.module.push.room.PushOperationMsgHelper
import com.tn.module.push.utils.ConvertMapUtils
import logging.Logger2
import app.notify2.NotificationEngine

/**
 * 离线通知消息管理者
 *
 */
object PushNetworkManager {
    private const val TAG = "PushNetworkManager"

    /**
     * 网络状态变化回调
     */
    private val networkChangedListener = object : NetworkUtils.OnNetworkStatusChangedListener {

        override fun onDisconnected() {
            handleOffline()
        }

        override fun onConnected(networkType: NetworkUtils.NetworkType?) {
            handleOnline()
        }
    }

    private fun registerNetworkListener() {
        NetworkUtils.registerNetworkStatusChangedListener(networkChangedListener)
    }

    fun init(application: Application) {
        registerNetworkListener()
    }

    /**
     * 离线处理：
     * 1. 撤回类型为3且网络状态为1的通知
     * 2. 在类型为1、网络状态为0的消息中，优先弹出优先级最高的离线功能消息，否则弹出优先级最高的离线视频消息
     */
    private fun handleOffline() {
        var offlineFunctionMsg: PushOperationMessage? = null
        val eventMessages = try {
            PushOperationMsgHelper.dao.getMessagesByType(3)
        } catch (e: Exception) {
            null
        }
        if (eventMessages != null) {
            for (msg in eventMessages) {
                // Only entries with networkStatus 1 and a notifyId are cancelled, along with the
                // group summary for the CMS group alias tag.
                if (msg.networkStatus == 1 && msg.notifyId != null) {
                    val bean = NotificationBean().apply {
                        notifyId = msg.notifyId!!
                        groupTag = GroupManager.instance.getCmsGroupAlias().groupTag
                    }
                    with(NotificationEngine) {
                        cancelNotification(bean)
                        cancelGroupSummary(bean.groupTag.toString())
                    }
                }
            }
        }
        //处理离线消息
        val allMessages = try {
            PushOperationMsgHelper.dao.getMessagesByType(1)
        } catch (e: Exception) {
            null
        }
        var offlineVideoMsg: PushOperationMessage? = null
        if (allMessages != null) {
            for (item in allMessages) {
                // A candidate needs networkStatus 0 and a notifyId. Types other than
                // offline_function and offline_video, compared ignoring case, are skipped.
                if (item.networkStatus == 0 && item.notifyId != null) {
                    if (isOfflineFunction(item.type)) {
                        // Because the test is strictly greater-than, the first of equal priorities
                        // is kept: with priorities 2, 5, 5 in list order, the first 5 is chosen.
                        if (offlineFunctionMsg == null || item.priority > offlineFunctionMsg.priority) {
                            offlineFunctionMsg = item
                        }
                    } else if (isOfflineVideo(item.type)) {
                        if (offlineVideoMsg == null || item.priority > offlineVideoMsg.priority) {
                            offlineVideoMsg = item
                        }
                    }
                }
            }
        }
        // A function message always wins over a video message, whatever their priorities: a
        // function message of priority 1 beats a video message of priority 9. At most one message
        // is launched.
        if (offlineFunctionMsg != null) {
            Logger2.logger.info(
                TAG,
                "handleOffline:功能消息id=${offlineFunctionMsg.notifyId}  offlineFunctionMsg=${offlineFunctionMsg}"
            )
            offlineFunctionMsg?.let { pushMessage(it) }
        } else if (offlineVideoMsg != null) {
            Logger2.logger.info(
                TAG,
                "handleOffline:视频消息id=${offlineVideoMsg.notifyId} offlineVideoMsg=${offlineVideoMsg}"
            )
            offlineVideoMsg?.let { pushMessage(it) }
        }
    }

    /**
     * 在线处理：撤回类型为3且网络状态为0的通知，
     * 再从状态不为4或5的可用消息中弹出最新的一条
     */
    private fun handleOnline() {
        val eventMessages = try {
            PushOperationMsgHelper.dao.getMessagesByType(3)
        } catch (e: Exception) {
            null
        }
        if (!eventMessages.isNullOrEmpty()) {
            //撤回网络状态为0的通知
            for (msg in eventMessages) {
                // This mirrors the offline pass, but here the entries with networkStatus 0 are the
                // ones cancelled.
                if (msg.networkStatus == 0 && msg.notifyId != null) {
                    val bean = NotificationBean().apply {
                        notifyId = msg.notifyId!!
                        groupTag = GroupManager.instance.getCmsGroupAlias().groupTag
                    }
                    with(NotificationEngine) {
                        cancelNotification(bean)
                        cancelGroupSummary(bean.groupTag.toString())
                    }
                }
            }
        }
        val availableMessages = try {
            PushOperationMsgHelper.dao.getAvailableMessages(1)
        } catch (e: Exception) {
            null
        }
        // Messages with showStatus 4 or 5 are dropped and the rest are sorted newest first by
        // insertTime, so between insert times 100 and 200 the one at 200 is chosen.
        val permanentAndPullMessages =
            availableMessages?.filter { it.showStatus != 5 && it.showStatus != 4 }
                ?.sortedByDescending { it.insertTime }
        //获取最新的一个通知弹出来
        val lastNoneNotify = permanentAndPullMessages?.firstOrNull()
        Logger2.logger.info(
            TAG,
            "handleOnline:lastNoneNotify=${lastNoneNotify}"
        )
        // showStatus is set to 1 and saved before the launch. If no message remains, nothing
        // happens.
        lastNoneNotify?.showStatus = 1
        lastNoneNotify?.let {
            //更新到数据库
            PushOperationMsgHelper.dao.update(it)
            pushMessage(it)
        }
    }

    private fun pushMessage(message: PushOperationMessage?) {
        message ?: return
        // Nothing is launched until TNPushManager.application is set.
        val context = TNPushManager.application ?: return
        val map = ConvertMapUtils.beanToMap(message)
        val data = LinkedHashMap<String, String>()
        // Nested map values are flattened into top-level keys, so {id=5, extras={a=x}} becomes
        // {id=5, a=x}. A later key overwrites an earlier one with the same name, and null values
        // are skipped.
        for (item in map) {
            if (item.value is Map<*, *>) {
                try {
                    (item.value as Map<String, String>).forEach {
                        data[it.key] = it.value
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                item.value?.let {
                    data[item.key] = it.toString()
                }
            }
        }
        TNPushCentre.launch(context, data)
    }

    private fun isOfflineFunction(type: String?): Boolean {
        return "offline_function".equals(type, ignoreCase = true)
    }

    private fun isOfflineVideo(type: String?): Boolean {
        return "offline_video".equals(type, ignoreCase = true)
    }
}
