package com.tn.module.push.view.stationstyle

import android.content.Context
import androidx.core.app.NotificationCompat
import app.notify2.NotificationHelper
import app.push.util.PushBitmapUtils
import com.tn.module.push.PushDimen
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import message.MessageTypeRegistry

/**
 * Right-button push notification style.
 * Shows title, content text, and the first cached image as large icon.
 */
class RightButtonStationStyle : CommonPushNotificationBuilder<OSPushBean>() {

    /**
     * Same rule as TextOnlyStationStyle: the extra calls apply only to non-default message types.
     */
    override fun createBuilder(context: Context, notificationBean: NotificationBean): NotificationCompat.Builder {
        val builder = NotificationHelper.buildNotification(context, notificationBean)
        val type = MessageTypeRegistry.matcher.typeOf(notificationBean.messageType)
        if (type != MessageTypeRegistry.matcher.defaultType()) {
            builder.setPriority(2)
            builder.setDefaults(1)
            builder.setOnlyAlertOnce(true)
            // Unlike TextOnlyStationStyle, this style also passes the current time.
            builder.setWhen(System.currentTimeMillis())
        }
        return builder
    }

    /**
     * loadLargeIcon must run before bindRightButtonContent, because binding reads the largeIcon it
     * sets.
     */
    override fun onPushData(context: Context, iPushBean: OSPushBean) {
        iPushBean?.let {
            inflateRightButtonView(context, it)
            loadLargeIcon(context, it)
            bindRightButtonContent(context, it)
            finishContent(context, it)
        }
    }

    /**
     * Load the first image from the bean's cached bitmaps
     * and set it, scaled, as large icon; clear the large icon otherwise.
     */
    private fun loadLargeIcon(context: Context, pushBean: OSPushBean) {
        // Only slot 0 is used. If it is null or recycled, largeIcon is reset to null, so an icon
        // already on the bean is never shown here.
        val bitmap = pushBean.getCachedBitmap(0)
        if (bitmap != null && !bitmap.isRecycled) {
            // getDimension returns pixels as a float, and toInt truncates it. For example, 56.7
            // becomes 56.
            val width = context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_width).toInt()
            val height = context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_height).toInt()
            // If notificationBean is null, nothing is assigned and the scaled result is discarded.
            pushBean.notificationBean?.largeIcon =
                PushBitmapUtils.scaleWithRoundCorners(context, bitmap, width, height, true)
        } else {
            pushBean.notificationBean?.largeIcon = null
        }
    }

    /**
     * Inflate the right-button layout.
     */
    private fun inflateRightButtonView(context: Context, pushBean: OSPushBean) {
        val layoutId = PushLayout.push_notification_os_right_button
        val rv = NotificationHelper.createRemoteViews(context, layoutId)
        pushBean.notificationBean?.customContentView = rv
    }

    /**
     * Bind title, content, and the large icon into the right-button layout.
     */
    private fun bindRightButtonContent(context: Context, pushBean: OSPushBean) {
        val notificationBean = pushBean.notificationBean
        val remoteViews = notificationBean.customContentView

        remoteViews?.setTextViewText(
            PushId.notification_title_tv,
            notificationBean.contentTitle
        )
        remoteViews?.setTextViewText(
            PushId.notification_content_tv,
            notificationBean.contentText
        )

        // Set image
        setImage(remoteViews, PushId.notification_content_image, notificationBean.largeIcon)

        setTimeText(remoteViews)
        hideClearButton(remoteViews)
    }

    /**
     * Show the notification and release the cached bitmaps.
     */
    private fun finishContent(context: Context, pushBean: OSPushBean?) {
        // showNotification must come before recycleBitmapCache. The cache is released even when
        // the bean has no notificationBean.
        pushBean?.let { bean ->
            val notificationBean = bean.notificationBean
            showNotification(context, notificationBean)
        }
        pushBean?.recycleBitmapCache()
    }
}
