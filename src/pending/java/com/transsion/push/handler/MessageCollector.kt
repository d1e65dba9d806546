/*
 * Decides whether a new push message is shown by comparing it with the stored message that is
 * emitted into this collector. Showing always goes through the handler's listener, so nothing is
 * shown while that listener is null.
 */
package com.transsion.push.handler

import android.content.Context
import com.transsion.baselib.db.notification.MsgBean
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger

class MessageCollector(private val handler: DBHandler, private val context: Context, private val msgBean: MsgBean):
    FlowCollector<MsgBean?> {
    override suspend fun emit(value: MsgBean?) {
        handleMessage(value)
    }

    suspend fun handleMessage(bean: MsgBean?) {
        Logger.log("DBHandler", bean?.showTime.toString())
        // A null bean, or one without a `showTime`, means no earlier message was shown, so the new
        // one is shown at once.
        if (bean?.showTime == null){
            handler.listener?.showMessage(context = context,msgBean = msgBean)
        }else{
            val showTime = bean.showTime?.toLong() ?: return
            // For example, a stored message shown 40 minutes ago gives a gap of 2,400,000 ms,
            // which is above 1,800,000, so the new message is shown.
            val gap = System.currentTimeMillis() - showTime
            Logger.log("DBHandler", "messageId= ${msgBean.messageId} gap=$gap")
            // Show it when it is the stored message itself, or when the stored one is older than 30 minutes.
            if (msgBean.messageId==bean.messageId){
                handler.listener?.showMessage(context = context,msgBean = msgBean)
            }else if (gap > 1800000) {
                handler.listener?.showMessage(context = context,msgBean = msgBean)
            }
        }

    }
}
