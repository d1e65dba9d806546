/*
 * Storage operations for OperationMsgInfo, looked up by msgId or showStatus, or removed by
 * notifyId.
 */
package com.talriza.chat.room.msg

interface OperationMsgDao {
    fun queryById(msgId: String?): OperationMsgInfo?

    fun queryByShowStatus(showStatus: Int): List<OperationMsgInfo>?

    fun deleteByNotifyId(notifyId: Int)

    fun insert(info: OperationMsgInfo): Long

    fun update(info: OperationMsgInfo)
}
