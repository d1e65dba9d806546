package com.tn.module.push.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.tn.module.push.bean.PushOperationMessage

/**
 * 数据库操作DAO
 */
@Dao
interface PushOperationDao {

    /**
     * 根据消息ID查询消息
     */
    @Query("SELECT * FROM message_table WHERE msgId = :msgId ORDER BY _id")
    fun getByMsgId(msgId: String): PushOperationMessage?

    /**
     * 根据消息展示状态查询消息
     */
    @Query("SELECT * FROM message_table WHERE showStatus = :showStatus ORDER BY _id")
    fun getListByShowStatus(showStatus: Int): List<PushOperationMessage>

    /**
     * 根据网络状态查询消息
     */
    @Query("SELECT * FROM message_table WHERE openedActivityStatus = 0 AND netState = :networkStatus ORDER BY _id")
    fun getListByNetworkStatus(networkStatus: Int): List<PushOperationMessage>

    /**
     * 新增一条消息数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: PushOperationMessage): Long

    /**
     * 更新一条消息数据
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(pushInfo: PushOperationMessage)

    /**
     * 更新消息状态
     */
    @Query("update message_table set openedActivityStatus = :status where msgId = :msgId")
    fun updateStatus(msgId: Int, status: Int)

    /**
     * 根据消息类型查询消息
     */
    @Query("SELECT * FROM operation_message WHERE msgType = :msgType")
    fun getMessagesByType(msgType: Int): List<PushOperationMessage>

    /**
     * 某类型中可展示的消息
     */
    @Query("SELECT * FROM operation_message WHERE msgType = :msgType")
    fun getAvailableMessages(msgType: Int): List<PushOperationMessage>
}
