/*
 * Fetches the message DAO from the shared database provider on first access and exposes it through
 * both getDao and the dao property, whose JVM getter is named daoValue. saveMessage upserts by
 * msgId: it copies a stored row's _id so that update hits that row, and otherwise inserts. A null
 * message is ignored, and a null msgId always inserts.
 */
package com.tn.module.push.room

import com.tn.module.push.bean.PushOperationMessage

object PushOperationMsgHelper {

    private val daoLazy = lazy {
        PushDatabaseProvider.getInstance().getDatabase().messageDao
    }
    private fun requireDao(): PushOperationDao {
        return daoLazy.value
    }
    fun getDao(): PushOperationDao {
        return requireDao()
    }

    val dao: PushOperationDao
        @JvmName("daoValue") get() = requireDao()

    fun saveMessage(message: PushOperationMessage?) {
        if (message != null) {
            val old = message.msgId?.let { requireDao().getByMsgId(it) }
            if (old != null) {
                message._id = old._id
                requireDao().update(message)
            } else {
                requireDao().insert(message)
            }
        }
    }

}
