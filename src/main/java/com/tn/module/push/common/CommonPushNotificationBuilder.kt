/*
 * Gives concrete builders shared helpers to fill RemoteViews layouts and post notifications. Both
 * the clear button and the OS-style click action get their broadcast PendingIntent from
 * buildClearIntent, keyed by notification id. The view helpers log any exception and skip.
 * showNotification ties these together: it raises the corner badge, builds through createBuilder,
 * shows through the notification engine, records the shown state on the stored message and
 * schedules a trim. Subclasses add the PushDataCallback side and may override buildClearIntent,
 * setImage and createBuilder.
 */
package com.tn.module.push.common

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.push2.PushDataCallback
import com.tn.module.push.PushId
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.cornerbadge.CornerBadgeManager
import com.tn.module.push.room.PushDBManager
import logging.Logger2
import app.notify2.NotificationEngine
import app.notify2.NotificationHelper
import app.push.util.PushDeviceInfo
import app.push.util.TimeUtils

/**
 * 通知样式绘制
 */
abstract class CommonPushNotificationBuilder<T> : CommonPushAfterInterceptor(), PushDataCallback<T> {

    /**
     * Uses only the notifyId of osPushBean and the groupTag of its messageGroup, which may be
     * null.
     */
    private fun buildClickIntent(context: Context, osPushBean: OSPushBean): PendingIntent? {
        // The clear button of the OS-style views sends the same broadcast as buildClearIntent.
        return buildClearIntent(context, osPushBean.notifyId, osPushBean.messageGroup?.groupTag)
    }

    /**
     * 为删除动作创建一个PendingIntent
     * @param context 上下文
     * @param notificationId 要删除的通知ID
     * @param groupTag 通知所属分组标签
     * @return 创建好的PendingIntent，context为空或通知ID无效时返回null
     */
    open fun buildClearIntent(context: Context?, notificationId: Int, groupTag: String?): PendingIntent? {
        // Returns null for a missing context or an id of 0 or below, so setClearAction and
        // setClickAction then leave the view without a click handler.
        if (context == null || notificationId <= 0) {
            return null
        }
        val clearIntent = Intent("com.talriza.chat.notify.permanent.clear")
            .setPackage(context.packageName)
        clearIntent.putExtra("extra_notification_id", notificationId)
        clearIntent.putExtra("extra_notification_group_tag", groupTag)
        // The notification id is also the request code, so notifications 7 and 8 each get their
        // own PendingIntent carrying their own extras. The flags come from the device helper.
        return PendingIntent.getBroadcast(
            context,
            notificationId,
            clearIntent,
            PushDeviceInfo.getPendingIntentFlags()
        )
    }

    protected fun hideClearButton(views: RemoteViews?) {
        try {
            views?.setViewVisibility(PushId.notification_clear, View.GONE)
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.log(it) }
        }
    }

    protected fun showNotification(context: Context?, notificationBean: NotificationBean) {
        // The badge is raised by one before the notification is built. context must not be null,
        // because it is force-unwrapped for createBuilder.
        CornerBadgeManager.addBadgeCount(1)
        val builder = createBuilder(context!!, notificationBean)
        val engine = NotificationEngine
        engine.show(context, builder, notificationBean)
        // After showing, the stored message with this messageId gets showStatus 3 and the shown
        // notifyId and is written back. With no messageId or no stored row, nothing is written.
        val message = notificationBean.messageId?.let { PushDBManager.getMessageById(it) }
        message?.showStatus = 3
        message?.notifyId = notificationBean.notifyId
        message?.let {
            PushDBManager.insertPushMessage(it)
        }
        // The trim is scheduled last, after this notification has been shown and recorded.
        engine.scheduleTrim(notificationBean.messageId)
    }

    protected fun setTimeText(views: RemoteViews?) {
        try {
            System.currentTimeMillis()
            views?.setTextViewText(PushId.time, TimeUtils.getTimeText())
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.log(it) }
        }
    }

    protected fun updateTimeText(context: Context, views: RemoteViews?) {
        setTimeText(views)
    }

    open fun setImage(views: RemoteViews?, viewId: Int, bitmap: Bitmap?) {
        // A null or recycled bitmap hides the view instead of being set, so a recycled bitmap is
        // never placed into the views.
        if (bitmap == null || bitmap.isRecycled) {
            views?.setViewVisibility(viewId, View.GONE)
        } else {
            views?.setImageViewBitmap(viewId, bitmap)
            views?.setViewVisibility(viewId, View.VISIBLE)
        }
    }

    open fun createBuilder(context: Context, notificationBean: NotificationBean): NotificationCompat.Builder {
        return NotificationHelper.buildNotification(context, notificationBean)
    }

    protected fun setClearAction(context: Context, views: RemoteViews?, notificationId: Int, groupTag: String?) {
        try {
            // The clear view is made visible before the intent is built, so an id of 0 or below
            // leaves a visible button with no click handler.
            views?.setViewVisibility(PushId.notification_clear, View.VISIBLE)
            val clearIntent = buildClearIntent(context, notificationId, groupTag)
            if (clearIntent != null) {
                setClickIntent(views, PushId.notification_clear, clearIntent)
            }
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.log(it) }
        }
    }

    protected fun setClickAction(context: Context, views: RemoteViews?, osPushBean: OSPushBean) {
        try {
            views?.setViewVisibility(PushId.notification_clear, View.VISIBLE)
            val pendingIntent = buildClickIntent(context, osPushBean)
            if (pendingIntent != null) {
                setClickIntent(views, PushId.notification_clear, pendingIntent)
            }
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.log(it) }
        }
    }

    private fun setClickIntent(views: RemoteViews?, viewId: Int, pendingIntent: PendingIntent) {
        if (views == null) {
            return
        }
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    companion object {
    }

}
