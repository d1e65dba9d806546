/*
 * Shows an OS push whose picture appears only as a rounded square large icon. onPushData first
 * picks and inflates the layout. It then moves the notification to a fixed channel and scales the
 * first cached bitmap. Finally it binds title, text and time into the layout, with the layout's
 * image slot emptied and its clear button hidden, and shows the notification.
 */
package com.tn.module.push.view.osstyle

import android.content.Context
import app.notify2.NotificationHelper
import app.push.util.PushBitmapUtils
import app.push.util.PushDeviceInfo
import com.tn.module.push.PushDimen
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder

class SquareIconOsView : CommonPushNotificationBuilder<OSPushBean>() {
    override fun onPushData(context: Context, data: OSPushBean) {
        applyLeftPic(context, data!!)
        applySquareIcon(context, data)
        bindContent(context, data)
        showNotification(context, data.notificationBean)
    }

    private fun applySquareIcon(context: Context, bean: OSPushBean) {
        // The channel is replaced whether or not a bitmap exists.
        bean.notificationBean.channelId = "lannetro_vibrate_system_ring"

        val largeIcon = bean.getCachedBitmap(0)
        if (largeIcon != null && !largeIcon.isRecycled) {
            // The width dimension is used for both sides, so the icon is always square.
            val pushSquareWidth = context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_width).toInt()
            bean.notificationBean.largeIcon = PushBitmapUtils.createRoundedBitmap(context, largeIcon, pushSquareWidth, pushSquareWidth, true)
        } else {
            bean.notificationBean.largeIcon = null
        }
    }

    private fun applyLeftPic(context: Context, bean: OSPushBean) {
        // The left-picture layout is used only when shouldUseFallback is true; otherwise the
        // layout without a picture is inflated.
        val layoutId = if (PushDeviceInfo.shouldUseFallback()) PushLayout.push_notification_os_custom_left_pic else PushLayout.push_notification_os_no_pic
        val nBean = bean.notificationBean
        nBean?.customContentView = NotificationHelper.createRemoteViews(context, layoutId)
    }

    private fun bindContent(context: Context, bean: OSPushBean) {
        val contentView = bean.notificationBean?.customContentView
        // The layout's own image slot always gets null, so the picture shows only through
        // largeIcon.
        setImage(contentView, PushId.notification_content_image, null)
        contentView?.setTextViewText(PushId.notification_title_tv, bean.notificationBean.contentTitle)
        contentView?.setTextViewText(PushId.notification_content_tv, bean.notificationBean.contentText)
        setTimeText(contentView)
        // The clear button is hidden unconditionally here, with no permanent or brand check.
        hideClearButton(contentView)
    }

}
