/*
 * Fallback loader that chooses which permanent notification to show. It starts from the cached
 * online notice and keeps it only when the caller reports a network and the notice is marked to
 * show while networked. Otherwise it swaps in an offline notice that NewUserMsgService allows.
 * When no notice is available, showFallbackNotice starts a separate PermanentFixedNoticeLoader and
 * returns null, so this loader itself displays nothing. A chosen notice has its image preloaded
 * and is shown through PermanentNotificationView2.
 */
package com.tn.module.push.permanent.loader

import logging.Logger

import android.content.Context

import app.notification2.PermanentNotificationView2
import com.tn.module.push.newuser.NewUserMsgService
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import com.tn.module.push.permanent.bean.PermanentNotification

/**
 * 兜底常驻加载器
 */
class PermanentDefaultNoticeLoader : PermanentCommonPushLoader<PermanentNotification>() {
    /**
     * 获取离线显示的常驻（需满足新用户消息显示条件）
     */
    private suspend fun getOfflinePermanentNotification(
        context: Context,
        removeLast: Boolean
    ): PermanentNotification? {
        // The offline request carries only KEY_REMOVE_LAST, as the string "true" or "false".
        val initPushBean = InitPushBean()
        val pushMap: MutableMap<String, String> =
            mutableMapOf(Pair("KEY_REMOVE_LAST", removeLast.toString()))

        initPushBean.pushMap = pushMap

        val offlineNotification: PermanentNotification? =
            PermanentLoader.loadOfflineNoticeData(context, initPushBean)
        if (offlineNotification != null) {
            if (NewUserMsgService.shouldShow(offlineNotification.id)) {
                return offlineNotification
            }
        }
        return null
    }

    /**
     * 兜底的常驻显示
     */
    private fun showFallbackNotice(context: Context): PermanentNotification? {
        Logger.i("PermanentLoader", "无缓存显示工具常驻")
        // The fixed loader runs its own launch, so this returns null at once and the caller's
        // loadPush shows nothing.
        if (NewUserMsgService.shouldShow("cof_")) {
            PermanentFixedNoticeLoader().loadPush(context, InitPushBean())
        }
        return null
    }

    override suspend fun loadNoticeData(
        context: Context,
        initData: InitPushBean,
    ): PermanentNotification? {
        var onlineNotification = PermanentLoader.loadOnlineNoticeData(context, initData)
        // 无缓存
        if (onlineNotification == null) {
            return showFallbackNotice(context)
        }

        Logger.i("PermanentLoader", "DefaultNotice 缓存常驻:$onlineNotification")

        var permanentNotification: PermanentNotification? = onlineNotification

        // 是否有网络
        var hasNetwork = false
        val map = initData.pushMap
        if (map != null) {
            // Only the exact string "true" counts. A missing map or a missing key means no
            // network.
            hasNetwork = map["KEY_HAS_NETWORK"] == "true"
        }

        // 有网络且常驻为联网显示时使用缓存常驻，否则取离线常驻
        if (!(hasNetwork && onlineNotification.network_status == PermanentNotification.SHOW_ON_NETWORKING)) {
            val offlineNotification = getOfflinePermanentNotification(context, false)
            Logger.i("PermanentLoader", "DefaultNotice offlineNotification:$offlineNotification")

            permanentNotification = offlineNotification
            if (permanentNotification == null) {
                // 无离线常驻时显示兜底
                return showFallbackNotice(context)
            }
        }

        val preloadResult: PermanentNotification? =
            preloadPermanentImage(context, permanentNotification)
        if (preloadResult == null) {
            return showFallbackNotice(context)
        }

        return preloadResult
    }

    override fun createDisplayer(
        context: Context,
        initData: InitPushBean?,
    ): CommonPushNotificationBuilder<PermanentNotification?>? {
        return PermanentNotificationView2()
    }
}
