/*
 * Supplies a permanent notification without any network lookup: loadNoticeData returns a new
 * notice with a fixed id and type and ignores context and initData, and createDisplayer hands it
 * to a PermanentNotificationView.
 */
package com.tn.module.push.permanent.loader

import android.content.Context
import app.notification2.PermanentNotificationView
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import com.tn.module.push.permanent.bean.PermanentNotification

class PermanentFixedNoticeLoader : PermanentCommonPushLoader<PermanentNotification>() {


    override suspend fun loadNoticeData(
        context: Context,
        initData: InitPushBean
    ): PermanentNotification {
        // A new object is built on each call, so nothing is kept between loads.
        val notice = PermanentNotification()
        notice.id = "pmi_103_10086"
        notice.type = "web_shoot"
        return notice
    }

    override fun createDisplayer(
        context: Context,
        initData: InitPushBean?
    ): CommonPushNotificationBuilder<PermanentNotification?> {
        return PermanentNotificationView()
    }

}
