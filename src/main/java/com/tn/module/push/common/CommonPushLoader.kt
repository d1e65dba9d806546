/*
 * An abstract base that is both an init interceptor and an init receiver. Its default init step
 * only logs, and its receive step does nothing.
 */
package com.tn.module.push.common

import android.content.Context
import app.push2.InitPushReceiver
import com.tn.module.push.bean.InitPushBean
import logging.Logger2

abstract class CommonPushLoader : CommonPushInitInterceptor(), InitPushReceiver {

    override fun onInitPush(context: Context, initData: InitPushBean) {
        Logger2.logger.info(TAG, "PushLoader通用加载流程")
    }

    override fun onInitPushReceived(context: Context, initData: InitPushBean) {
    }

    companion object {
        private const val TAG = "CommonPushLoader"
    }
}
