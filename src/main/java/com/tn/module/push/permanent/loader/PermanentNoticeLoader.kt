/*
 * Shows the permanent notification from a cached copy, or refreshes it from the network in the
 * background. loadNoticeData reads the cached online notice and the last request time from
 * PermanentMmkv. When a refresh is due, fetchPermanentNotification runs on scope. On success it
 * stamps the time and splits the returned messages by network_status: offline ones are saved for
 * later, and online ones are saved and shown at once through PermanentNotificationView2. On
 * failure it resets the time to 0 and shows the default notice.
 */
package com.tn.module.push.permanent.loader

import logging.Logger2
import android.content.Context
import com.bumptech.glide.Glide
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.module.push.newuser.NewUserMsgService
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import com.tn.module.push.ext.scope
import com.tn.module.push.permanent.PermanentManager
import com.tn.module.push.permanent.PermanentMmkv
import com.tn.module.push.permanent.PermanentNotificationHelper
import com.tn.module.push.permanent.bean.PermanentNotification
import json.JsonUtils
import kotlinx.coroutines.launch
import app.notification2.PermanentNotificationView2

class PermanentNoticeLoader : PermanentCommonPushLoader<PermanentNotification>() {

    /**
     * Returns the cached notice only when one exists, KEY_ENFORCE is exactly "false" and the last
     * request is under a minute old; otherwise a fetch starts and null is returned.
     */
    override suspend fun loadNoticeData(context: Context, initData: InitPushBean): PermanentNotification? {
        val onlineNotice: PermanentNotification? = PermanentLoader.loadOnlineNoticeData(context, initData)
        Logger2.d("PermanentLoader", "缓存常驻:$onlineNotice")
        val enforce = initData.pushMap?.get("KEY_ENFORCE")
        val lastRequestTime = PermanentMmkv.permanentNotificationTime
        val canRequest =
            lastRequestTime <= 0L || lastRequestTime + (60 * 1000) < System.currentTimeMillis()
        // Passed to getPermanentMessage as the version already held, or 0 when nothing is cached.
        val lastMsgId = onlineNotice?.version ?: 0L
        // Every path that starts a fetch returns null, even when a cached notice exists, so any
        // display for this call must come from the fetch's online branch.
        val needOpen = if (onlineNotice == null || enforce != "false" || canRequest) {
            fetchPermanentNotification(context, lastMsgId)
            false
        } else {
            true
        }
        if (!needOpen || onlineNotice == null) return null
        return preloadPermanentImage(context, onlineNotice)
    }

    private fun fetchPermanentNotification(context: Context, lastMsgId: Long) {
        scope.launch {
            val api = PermanentManager.permanentApi ?: return@launch
            val response = request { api.getPermanentMessage(lastMsgId) }
            if (response is ApiResult.Fail) {
                val code = response.code
                val msg = response.msg
                // Resetting to 0 makes canRequest true on the next loadNoticeData call, so a
                // failure is retried without the one-minute wait.
                PermanentMmkv.permanentNotificationTime = 0
                PermanentManager.showDefaultNotice(true)
                Logger2.d("PermanentLoader", "获取新常驻信息失败:$msg")
            }
            if (response is ApiResult.Success) {
                val result = response.data
                // The time is stamped only on success, so only a successful request starts the
                // one-minute window.
                PermanentMmkv.permanentNotificationTime = System.currentTimeMillis()
                // A null body or null list becomes an empty list, so both handlers run and nothing
                // is shown or saved.
                dispatchByNetworkStatus(context, result?.data ?: emptyList())
                Logger2.d("PermanentLoader", "获取新常驻信息成功${result?.data?.size ?: 0}")
            }
        }
    }

    private fun dispatchByNetworkStatus(context: Context, msgs: List<PermanentNotification>) {
        // 按网络状态(0:离线,1:在线)分组
        val grouped: Map<Int?, List<PermanentNotification>> = msgs.groupBy { it.network_status }
        // 处理离线消息
        val offLineMsgs = grouped[0] ?: emptyList()
        handleNewOfflinePermanentNotification(context, offLineMsgs)
        // 处理在线消息
        val onLineMsgs = grouped[1] ?: emptyList()
        handleNewOnLinePermanentNotification(context, onLineMsgs)
    }

    private fun handleNewOnLinePermanentNotification(context: Context, list: List<PermanentNotification>) {
        list.forEach {
            // 是否拦截
            if (!PermanentManager.canShowPermanent()) {
                // This return leaves the whole handler, not just this element, so once a check
                // fails the later messages in the list are skipped too.
                return
            }
            // push拦截接口
            if (!NewUserMsgService.shouldShow(it.id)) {
                return
            }
            scope.launch {
                // 埋点
                PermanentNotificationHelper.reportEvent(100125, it, null)
                val jsonBody = JsonUtils.toJson(it)
                PermanentMmkv.setLastPermanentNotification(jsonBody)
                Logger2.d("PermanentLoader", "获取新常驻信息成功 保存消息:$jsonBody")
                // Exceptions from the displayer are swallowed after the message has already been
                // saved as the last permanent notification.
                try {
                    createDisplayer(context, null).onPushData(context, it)
                } catch (e: Exception) {
                }

            }
        }
    }

    private fun handleNewOfflinePermanentNotification(context: Context, list: List<PermanentNotification>) {
        scope.launch {
            // 更新离线消息
            list.forEach {
                // Each image is preloaded into Glide's cache, so a later display of the offline
                // notice can read it from there.
                Glide.with(context)
                    .load(it.image)
                    .preload()
                // 埋点
                PermanentNotificationHelper.reportEvent(100125, it, null)
            }
            // An empty offline list leaves the previously saved offline notices unchanged rather
            // than clearing them.
            if (list.isNotEmpty()) {
                val jsonBody = JsonUtils.toJson(list)
                PermanentMmkv.setOfflineNotice(jsonBody)
                Logger2.d("PermanentLoader", "获取新常驻信息成功 保存消离线消息:$jsonBody")
            }
        }
    }

    /**
     * Each call returns a new PermanentNotificationView2, and initData is not used.
     */
    override fun createDisplayer(context: Context, initData: InitPushBean?): CommonPushNotificationBuilder<PermanentNotification?> {
        return PermanentNotificationView2()
    }

}
