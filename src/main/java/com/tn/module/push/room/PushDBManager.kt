/*
 * Inserts go through a coroutine scope backed by a single-thread executor, so they leave the
 * caller's thread and run one at a time in launch order. Because of the SupervisorJob, a failed
 * insert does not cancel later ones. Lookups by id run synchronously on the caller's thread.
 */
package com.tn.module.push.room

import com.tn.module.push.bean.PushOperationMessage
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * 推送消息数据库
 */
object PushDBManager {

    /**
     * IO协程模块
     **/
    private val ioDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val scope = CoroutineScope(SupervisorJob() + ioDispatcher)

    /**
     * 保存推送数据
     */
    fun insertPushMessage(info: PushOperationMessage) {
        scope.launch {
            PushOperationMsgHelper.getDao().insert(info)
        }
    }

    fun getMessageById(msgId: String): PushOperationMessage? {
        return PushOperationMsgHelper.getDao().getByMsgId(msgId)
    }
}
