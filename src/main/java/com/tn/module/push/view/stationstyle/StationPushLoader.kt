/*
 * Receives a station push map, turns it into an OSPushBean and shows it through one of several
 * notification builders. onInitPushReceived drops web-page pushes and null maps. It then launches
 * a coroutine from getScope and runs pushPrepare, which merges a JSON "body" into a copy of the
 * map, builds the bean, checks the message type's handler, attaches a message group and loads the
 * first image synchronously. Only an ApiResult.Success whose bean has osInfoBean set continues,
 * through buildNotification, the builder choice, onPushData, bitmap recycling, onLastPush and
 * VideoRecallManager.initRecall, in that order.
 */
package com.tn.module.push.view.stationstyle

import logging.Logger2
import android.content.Context
import android.text.TextUtils
import app.push.util.PushDeviceInfo
import app.image.glide.BitmapLoader
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.tn.lib.net.flow.ApiResult
import com.tn.module.push.PushDrawable
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.bean.LastPushBean
import com.tn.module.push.bean.MessageBean
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushLoader
import com.tn.module.push.common.CommonPushNotificationBuilder
import com.tn.module.push.ext.getScope
import com.tn.module.push.ext.pushPrepare
import com.tn.module.push.group.GroupManager
import com.tn.module.push.recall.VideoRecallManager
import com.tn.module.push.utils.ConvertMapUtils
import com.tn.module.push.view.osstyle.SquareImagePushView
import kotlinx.coroutines.launch
import push.PushSource
import push.notification.PushNotifier
import app.notify2.NotificationChannels
import message.MessageTypeRegistry
import java.util.HashMap

class StationPushLoader : CommonPushLoader() {

    override fun onInitPushReceived(context: Context, initData: InitPushBean) {
        val map = initData.pushMap
        // The web-page check runs before the null check; it returns false for a null map, so a
        // null map still reaches the return below.
        if (isWebPageType(map)) {
            Logger2.logger.info("StationPushLoader", "intercept")
            return
        }
        if (map == null) return

        // A copy is edited, so removing "body" and merging its fields leave initData.pushMap
        // untouched.
        val newDataMap = HashMap<String, Any>(map)
        getScope().launch {
            pushPrepare {
                // 1. 准备数据
                newDataMap["body"]?.let { body ->
                    if (body is String) {
                        newDataMap.remove("body") // 不再需要该字段
                        try {
                            val type = object : TypeToken<Map<String, String>>() {}.type
                            val bodyMap: Map<String, String>? = GsonUtils.fromJson(body, type)
                            // Parsed body fields overwrite same-named keys in the copy. A body
                            // that fails to parse only prints a stack trace, and the rest of the
                            // map is used as it is.
                            bodyMap?.let { newDataMap.putAll(it) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // 2. 构建bean
                val nextBean = OSPushBean(initData.pushMap)
                val messageBean = ConvertMapUtils.mapToBean(newDataMap, MessageBean::class.java)
                // A null result from isValid counts as invalid. In that case osInfoBean, the group
                // and the image are not set here, and the bean is still returned.
                if (MessageTypeRegistry.getHandler(messageBean.type).isValid() == true) {
                    nextBean.osInfoBean = messageBean
                    applyMessageGroup(nextBean)
                    // 3. 下载图片
                    if (!nextBean.isNoNeedDownload && nextBean.imageLst.isNotEmpty()) {
                        // 同步下载图片
                        val bitmap =
                            BitmapLoader.loadBitmapSync(context, nextBean.imageLst[0])

                        // Only the first listed image is loaded and cached, and only when
                        // isNoNeedDownload is false.
                        nextBean.addCacheBitmap(nextBean.imageLst[0], bitmap)
                    }
                }
                nextBean
            }.let {
                // 4. 处理结果
                when (it) {
                    is ApiResult.Success -> {
                        var bean = it.data
                        // 处理服务器异常或者消息类型不支持
                        if(bean?.osInfoBean == null){
                            // Returning here skips the notification, the last-push record and the
                            // recall setup.
                            return@launch
                        }
                        bean.notificationBean = buildNotification(context, bean)

                        var pushView: CommonPushNotificationBuilder<OSPushBean>? = null
                        // The checks run from top to bottom. Fallback or isAndroid12Plus comes
                        // first, then style "21", then a style on a known brand. For example, a
                        // style "21" bean on a device that passes neither of the first two checks
                        // gets TextOnlyStationStyle.
                        pushView = if (PushDeviceInfo.shouldUseFallback() || PushDeviceInfo.isAndroid12Plus()) {
                            SquareImagePushView()
                        } else if (isStyle21(bean)) {
                            TextOnlyStationStyle()
                        } else if (hasStyle(bean) && PushDeviceInfo.isKnownBrand()) {
                            RightButtonStationStyle()
                        } else {
                            GradientStationStyle()
                        }
                        Logger2.logger.info("StationPushLoader", "pushView:${pushView}")
                        pushView.onPushData(context, bean)
                        // Recycling waits until onPushData has built the notification, so the
                        // builder can still read the cached bitmap.
                        bean.recycleBitmapCache()
                        val lastPushBean = LastPushBean()
                        lastPushBean.pushMap = initData.pushMap
                        // onLastPush receives the raw push map, not the merged one.
                        pushView.onLastPush(context, lastPushBean)

                        VideoRecallManager.initRecall()
                    }

                    else -> {}
                }
            }
        }
    }

    private fun isStyle21(osPushBean: OSPushBean): Boolean {
        return osPushBean.osInfoBean.style == "21"
    }

    private fun isWebPageType(map: Map<String, String>?): Boolean {
        val type1 = map?.get("type")
        val type2 = map?.get("pageId")
        // Both fields must match, type "web_page" together with pageId "3"; a null map yields
        // false.
        return "web_page" == type1 && "3" == type2
    }

    private fun buildNotification(context: Context, osPushbean: OSPushBean): NotificationBean {
        // 填充通知bean
        val notificationBean = NotificationBean()
        // 点击通知栏的action
        notificationBean.contentIntent = PushNotifier.createClickIntent(context, osPushbean, PushNotifier.getMessageFrom(osPushbean.pushMap), PushNotifier.isSdkEnabled())
        // 通知清空的pendingIntent
        notificationBean.deleteIntent = PushNotifier.createDefaultPendingIntent(context, osPushbean)
        notificationBean.smallIcon = PushDrawable.ic_push_logo_black
        notificationBean.groupKey = osPushbean.messageGroup?.groupKey
        notificationBean.groupTag = osPushbean.messageGroup?.groupTag
        notificationBean.groupSummaryId = 3202
        notificationBean.contentTitle = osPushbean.osInfoBean.title
        notificationBean.contentText = osPushbean.osInfoBean.desc
        notificationBean.isHeadsUp = PushNotifier.isSdkEnabled()
        notificationBean.channelId = PushNotifier.getPersistChannel()
        notificationBean.messageType = osPushbean.osInfoBean.type
        notificationBean.notifyId = PushNotifier.getNotifyId(osPushbean)
        notificationBean.messageId = osPushbean.pushMap?.get("message_id")
        // Station notifications built here are never permanent.
        notificationBean.isPermanent = false
        // The sound URI is looked up from the channel set just above, so these two assignments
        // must keep this order.
        notificationBean.soundUri = NotificationChannels.getRingtoneUri(notificationBean.channelId)
        notificationBean.prevId = osPushbean.pushMap?.get("fcmMsgType")
        return notificationBean
    }

    private fun hasStyle(osPushBean: OSPushBean): Boolean {
        // Returns true when the bean is flagged as OS style or carries a style that is neither
        // null nor empty.
        if (osPushBean.isOsStyle) {
            return true
        }
        if (!TextUtils.isEmpty(osPushBean.style)) {
            return true
        }
        return false
    }


    private fun applyMessageGroup(bean: OSPushBean?) {
        val value = bean?.pushMap?.get("from_type")
        // A missing from_type still reaches PushSource.fromType as null, and the group follows
        // whatever source that returns.
        val fromType = PushSource.fromType(value)
        // The group is assigned without a check. buildNotification reads it through safe calls, so
        // a null group leaves groupKey and groupTag null.
        val group =
            GroupManager.getInstance()
                .getGroupByType(fromType.type)
        bean?.messageGroup = group
    }

    companion object {
    }

}
