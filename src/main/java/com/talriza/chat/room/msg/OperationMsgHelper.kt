/*
 * Wraps the OperationMsgDao from DatabaseProvider, fetched lazily once and then reused. save
 * upserts by msgId, updating an existing match or inserting a new row otherwise. Null arguments
 * are ignored.
 */
package com.talriza.chat.room.msg

import app.database.DatabaseProvider

object OperationMsgHelper {
    private val daoLazy by lazy {
        DatabaseProvider.getInstance().database.operationMsgDao()
    }

    private fun dao(): OperationMsgDao {
        return daoLazy
    }

    /**
     * Exposes the same lazily created DAO instance that save and deleteByNotifyId use.
     */
    val mDao: OperationMsgDao
        get() = dao()

    fun save(info: OperationMsgInfo?) {
        if (info == null) {
            return
        }
        val dao = dao()
        val query = dao.queryById(info.msgId)
        if (query != null) {
            dao.update(info)
        } else {
            dao.insert(info)
        }
    }

    fun deleteByNotifyId(notifyId: Int?) {
        if (notifyId == null) return
        dao().deleteByNotifyId(notifyId)
    }
}
