/*
 * Loads the permanent notification from the online source and renders it with
 * PermanentNotificationView2. Before returning, it may start a config fetch as a side effect. That
 * fetch does not change the returned value, which is the loaded notice after image preloading, or
 * null when nothing was loaded.
 */
package com.tn.module.push.permanent.loader

import android.content.Context
import app.notification2.PermanentNotificationView2
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import com.tn.module.push.newuser.NewUserMsgService
import com.tn.module.push.permanent.PermanentManager
import com.tn.module.push.permanent.PermanentMmkv
import com.tn.module.push.permanent.bean.PermanentNotification

class PermanentNoticeOnLineLoader : PermanentCommonPushLoader<PermanentNotification>() {


    override suspend fun loadNoticeData(
        context: Context,
        initData: InitPushBean
    ): PermanentNotification? {
        val result = PermanentLoader.loadOnlineNoticeData(context, initData)
        initData.pushMap?.let {
            val extra = it["KEY_FETCH_CONFIG_WHEN_EMPTY"]
            // Fetch only when the caller opted in with the string "true" and either there is no
            // notice or NewUserMsgService says not to show it, and only when no earlier permanent
            // notification is stored.
            if (extra == "true" && (result == null || NewUserMsgService.shouldShow(result.id).not())) {
                if (PermanentMmkv.lastPermanentNotification.isNullOrEmpty()) {
                    PermanentManager.getPermanentConfig()
                }
            }
        }
        return result?.let { preloadPermanentImage(context, it) }
    }

    override fun createDisplayer(
        context: Context,
        initData: InitPushBean?
    ): CommonPushNotificationBuilder<PermanentNotification?> {
        return PermanentNotificationView2()
    }

}
