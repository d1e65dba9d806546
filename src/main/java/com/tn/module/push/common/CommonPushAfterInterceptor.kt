/*
 * Logs every last-push callback with its context and bean, then passes the bean's push map to the
 * event reporter; the class is open so subclasses can override onLastPush.
 */
package com.tn.module.push.common

import android.content.Context
import app.push2.LastPushCallback
import com.tn.module.push.bean.LastPushBean
import logging.Logger2
import app.report3.EventReporter

open class CommonPushAfterInterceptor : LastPushCallback {

    override fun onLastPush(context: Context, lastPushBean: LastPushBean) {
        Logger2.logger.info(TAG, "CommonPushAfterInterceptor: context=$context, lastPushBean=$lastPushBean")
        EventReporter.reportPush(lastPushBean?.pushMap)
    }

    companion object {
        private const val TAG = "CommonPushAfterInterceptor"
    }
}
