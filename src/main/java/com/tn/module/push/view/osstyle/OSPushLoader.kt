/*
 * Turns an initial push payload into a visible notification on a coroutine. onInitPushReceived
 * merges a JSON "body" into a copy of the payload, then builds an OSPushBean and preloads an image
 * inside pushPrepare. On success it binds a message group and builds a NotificationBean. It then
 * picks one view class from device checks and the bean's osStyle, and lets that view render. The
 * cached bitmaps are recycled right after rendering, so views must use them during onPushData; a
 * view that also implements LastPushCallback then gets the raw payload.
 */
package com.tn.module.push.view.osstyle

import android.content.Context
import android.text.TextUtils
import app.image.glide.BitmapLoader
import app.push2.LastPushCallback
import app.push2.PushDataCallback
import app.pushtype.PushMapChecker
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
import com.tn.module.push.ext.pushPrepare
import com.tn.module.push.ext.scope
import com.tn.module.push.firebase.FirebasePushHelper
import com.tn.module.push.group.GroupManager
import com.tn.module.push.utils.ConvertMapUtils
import com.tn.module.push.view.stationstyle.GradientStationStyle
import kotlinx.coroutines.launch
import logging.Logger2
import app.notify2.NotificationChannels
import push.notification.PushNotifier
import push.PushSource
import app.push.util.PushDeviceInfo

internal class OSPushLoader : CommonPushLoader() {

    companion object {
        private const val TAG = "OSPushLoader"
        private const val SYSTEM_TYPE = 3202
    }

    override fun onInitPushReceived(context: Context, initData: InitPushBean) {
        val map = initData.pushMap
        val des = map?.get("desc")
        val title = map?.get("title")
        // Payloads with neither a title nor a desc are dropped before any work is launched.
        if (map == null || (TextUtils.isEmpty(des) && TextUtils.isEmpty(title))) return
        val newDataMap = HashMap<String, Any>()
        // A copy, so that merging the body and removing its key never touch initData.pushMap,
        // which OSPushBean and LastPushBean still read.
        newDataMap.putAll(map)
        scope.launch {
            val result = pushPrepare {
                val body = newDataMap["body"]
                if (body != null && body is String) {
                    // The key is removed before parsing, so a body that fails to parse is dropped
                    // rather than kept as a raw string.
                    newDataMap.remove("body")
                    // The body holds further message fields as a JSON object; merge them into the data map
                    try {
                        val type = object : TypeToken<Map<String, String>>() {}.type
                        val map = GsonUtils.fromJson<Map<String, String>>(body, type)
                        if (map != null) {
                            // Body keys overwrite same-named top-level keys: a top-level title "A"
                            // with a body of {"title":"B"} leaves "B".
                            newDataMap.putAll(map)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val messageBean = ConvertMapUtils.mapToBean(newDataMap, MessageBean::class.java)
                // Built from the original map, not the merged one; the merged fields reach it only
                // through osInfoBean.
                val nextBean = OSPushBean(initData.pushMap)
                nextBean.osInfoBean = messageBean
                // Downloads only the first listed image, blocking this coroutine; when this branch
                // applies, the message image below is never loaded.
                if (!nextBean.isNoNeedDownload && nextBean.imageLst.isNotEmpty()) {
                    nextBean.addCacheBitmap(
                        nextBean.imageLst[0],
                        BitmapLoader.loadBitmapSync(context, nextBean.imageLst[0])
                    )
                    return@pushPrepare nextBean
                }
                val uniqFiler = FirebasePushHelper
                // Fallback image source: MessageBean.image, used only when its message_id passes
                // validCmsPayload.
                if (uniqFiler.validCmsPayload(messageBean.message_id)) messageBean.image?.let {
                    nextBean.addCacheBitmap(it, BitmapLoader.loadBitmapSync(context, it))
                }
                return@pushPrepare nextBean
            }
            if (result is ApiResult.Success<OSPushBean>) {
                val osPushBean = result.data
                val logger = Logger2
                logger.log(TAG, "OSPushLoader loadPush")
                bindMessageGroup(osPushBean)
                // When the result data is null, no notificationBean is set and the chosen view
                // still receives the null bean.
                val notificationBean = osPushBean?.let { buildNotification(context, it) }
                osPushBean?.notificationBean = notificationBean
                val info = PushDeviceInfo
                // Example: on a known brand, with no fallback needed and isAndroid12Plus false, an
                // osStyle of "2" with isOsStyle true picks CustomImagePushView. An osStyle of "5"
                // yields null, so nothing is shown, but the cache is still recycled.
                val pushView: PushDataCallback<OSPushBean>? = when {
                    (info.shouldUseFallback() || info.isAndroid12Plus()) -> {
                        SquareImagePushView()
                    }
                    info.isKnownBrand() -> {
                        when {
                            // Inside this branch isKnownBrand() is true, so shouldShowOsStyle
                            // reduces to isOsStyle while that property reads the same.
                            osPushBean != null && shouldShowOsStyle(osPushBean) -> {
                                when {
                                    isStyleOne(osPushBean) -> DefaultIconOsView()
                                    isStyleTwo(osPushBean) -> CustomImagePushView()
                                    "3" == osPushBean.osStyle -> CustomLeftPicOsView()
                                    "4" == osPushBean.osStyle -> RightButtonPushView()
                                    else -> null
                                }
                            }
                            // Reached when the OS style does not apply; checkDataMap sees the
                            // merged map without "body", while checkPushMapValid sees the original
                            // payload and counts a null result as false.
                            FirebasePushHelper.checkDataMap(newDataMap) ||
                                    checkPushMapValid(osPushBean) == true -> {
                                DefaultIconOsView()
                            }
                            else -> SquareIconOsView()
                        }
                    }
                    else -> {
                        GradientStationStyle()
                    }
                }
                logger.log(TAG, "pushView:$pushView")
                pushView?.onPushData(context, osPushBean)
                // Runs after rendering, including when pushView is null.
                osPushBean?.recycleBitmapCache()
                // The callback gets the untouched payload, not the merged map.
                if (pushView is LastPushCallback) {
                    val lastPushBean = LastPushBean()
                    lastPushBean.pushMap = initData.pushMap
                    pushView.onLastPush(context, lastPushBean)
                }
            }
        }
    }

    private fun buildNotification(context: Context, osPushBean: OSPushBean): NotificationBean {
        val notificationBean = NotificationBean()
        val pushIntent = PushNotifier
        val contentIntent = pushIntent.createClickIntent(context, osPushBean,
            pushIntent.getMessageFrom(osPushBean.pushMap), pushIntent.isSdkEnabled())
        notificationBean.contentIntent = contentIntent
        notificationBean.deleteIntent = pushIntent.createDefaultPendingIntent(context, osPushBean)
        notificationBean.smallIcon = PushDrawable.ic_push_logo_black
        notificationBean.groupKey = osPushBean.messageGroup?.groupKey
        notificationBean.groupTag = osPushBean.messageGroup?.groupTag
        // Every notification built here uses the same fixed summary id.
        notificationBean.groupSummaryId = SYSTEM_TYPE

        notificationBean.contentTitle = osPushBean.osInfoBean.title
        notificationBean.contentText = osPushBean.osInfoBean.desc
        notificationBean.isHeadsUp = true

        val notifyId = pushIntent.getNotifyId(osPushBean)

        notificationBean.notifyId = notifyId

        val channelFactory = NotificationChannels
        // The channel depends on the message and the SDK flag; the sound URI is then looked up
        // from that channel, so channelId must be set first.
        val channelId = channelFactory.channelIdFor(osPushBean.osInfoBean,
            pushIntent.isSdkEnabled())
        notificationBean.channelId = channelId
        notificationBean.messageId = osPushBean.osInfoBean.message_id
        notificationBean.isPermanent = false
        val soundUri = channelFactory.getRingtoneUri(notificationBean.channelId)
        notificationBean.soundUri = soundUri

        // prevId carries the payload's "fcmMsgType" value, or null when the key is absent.
        notificationBean.prevId = osPushBean.pushMap?.get("fcmMsgType")
        return notificationBean
    }

    private fun isStyleTwo(osPushBean: OSPushBean) = "2" == osPushBean.osStyle

    private fun isStyleOne(osPushBean: OSPushBean) = "1" == osPushBean.osStyle

    /**
     * Outside a known brand the bean also needs isNoMatch; on a known brand, isOsStyle alone
     * decides.
     */
    private fun shouldShowOsStyle(osPushBean: OSPushBean): Boolean {
        val showStyle = osPushBean.isOsStyle && osPushBean.isNoMatch && !PushDeviceInfo.isKnownBrand()
        val info = PushDeviceInfo
        val oldStyle = osPushBean.isOsStyle && info.isKnownBrand()
        return showStyle || oldStyle
    }

    private fun bindMessageGroup(osPushBean: OSPushBean?) {
        // A null bean still resolves a source and a group, but nothing is stored.
        val source = PushSource.fromType(osPushBean?.pushMap?.get("from_type"))
        val group = GroupManager.instance.getGroupByType(source.type)
        osPushBean?.messageGroup = group
    }

    private fun checkPushMapValid(osPushBean: OSPushBean?): Boolean? {
        return osPushBean?.pushMap?.let { PushMapChecker.isPushMapValid(it) }
    }
}
