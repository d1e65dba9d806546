package com.transsion.push.handler

import android.content.Context
import com.transsion.baselib.db.notification.MsgBean
import com.transsion.push.helper.RoomHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

    // Loads the stored message on the IO dispatcher and lets the collector decide whether to show the new one.
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    internal suspend fun handleRequestFlow(context:Context,dbHandler: DBHandler,msgBean: MsgBean){
        flow {
            // Only this query runs on IO because of flowOn; the collector below still runs in the
            // caller's coroutine context.
            val normalCandidate = RoomHelper.getLastMsgBean(context)
            emit(normalCandidate)
        }.flowOn(Dispatchers.IO).collect(MessageCollector(dbHandler,context,msgBean))
    }
