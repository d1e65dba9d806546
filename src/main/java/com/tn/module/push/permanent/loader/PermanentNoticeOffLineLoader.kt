/*
 * Chooses the offline permanent notice to show. A cached offline message is checked by
 * NewUserMsgService and has its image preloaded. When nothing is cached, the fixed notice loader
 * runs instead, behind the same check with the "cof_" id.
 */
package com.tn.module.push.permanent.loader

import android.content.Context
import com.tn.module.push.newuser.NewUserMsgService
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import com.tn.module.push.permanent.bean.PermanentNotification
import app.notification2.PermanentNotificationView2

class PermanentNoticeOffLineLoader : PermanentCommonPushLoader<PermanentNotification>() {

    override suspend fun loadNoticeData(context: Context, initData: InitPushBean): PermanentNotification? {
        val msg = PermanentLoader.loadOfflineNoticeData(context, initData)
        if (msg != null) {
            // push拦截接口
            if (NewUserMsgService.shouldShow(msg.id)) {
                return preloadPermanentImage(context, msg)
            } else {
                // A filtered message returns null here and does not fall back to the fixed notice.
                return null
            }
        } else {
            // push拦截接口
            if (NewUserMsgService.shouldShow("cof_")) {
                // The fixed notice is handled by a separate loader run with an empty InitPushBean,
                // and this method still returns null.
                val loader = PermanentFixedNoticeLoader()
                loader.loadPush(context, InitPushBean())
            }
            return null
        }
    }

    override fun createDisplayer(context: Context, initData: InitPushBean?): CommonPushNotificationBuilder<PermanentNotification?> {
        return PermanentNotificationView2()
    }
}
