/*
 * Turns an OS push bean into a notification drawn on the custom left-picture layout. onPushData
 * runs four steps in a fixed order. It inflates the remote views into the bean's notificationBean,
 * scales the first cached bitmap into a rounded rectangle large icon, binds title, text, time and
 * that icon into the views, and then shows the notification. bindContent depends on the first two
 * steps, because it reads customContentView and largeIcon back from notificationBean.
 */
package com.tn.module.push.view.osstyle

import android.content.Context
import app.notify2.NotificationHelper
import app.push.util.PushBitmapUtils
import app.push.util.PushDeviceInfo
import com.tn.module.push.PushDimen
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder

class CustomLeftPicOsView : CommonPushNotificationBuilder<OSPushBean>() {
    override fun onPushData(context: Context, data: OSPushBean) {
        applyLeftPic(context, data!!)
        applyLargeIcon(context, data)
        bindContent(context, data)
        showNotification(context, data.notificationBean)
    }

    private fun applyLeftPic(context: Context, bean: OSPushBean) {
        val layoutId = PushLayout.push_notification_os_custom_left_pic
        val nBean = bean.notificationBean
        nBean?.customContentView = NotificationHelper.createRemoteViews(context, layoutId)
    }

    private fun applyLargeIcon(context: Context, bean: OSPushBean) {
        val largeIcon = bean.getCachedBitmap(0)

        if (largeIcon != null && !largeIcon.isRecycled) {
            // getDimension returns pixels as a float, and toInt truncates, so 48.75 becomes 48.
            val pushWidth = context.resources.getDimension(PushDimen.new_push_notification_transition_rectangle_img_width).toInt()
            val pushHeight = context.resources.getDimension(PushDimen.new_push_notification_transition_rectangle_img_height).toInt()
            bean.notificationBean.largeIcon = PushBitmapUtils.scaleWithRoundCorners(context, largeIcon, pushWidth, pushHeight, true)
        } else {
            // A missing or recycled bitmap leaves largeIcon null, so bindContent hands null to the
            // image slot.
            bean.notificationBean.largeIcon = null
        }
    }

    private fun bindContent(context: Context, bean: OSPushBean) {
        val notificationBean: NotificationBean = bean.notificationBean
        val contentView = notificationBean.customContentView
        contentView?.setTextViewText(PushId.notification_title_tv, notificationBean.contentTitle)
        contentView?.setTextViewText(PushId.notification_content_tv, notificationBean.contentText)
        setTimeText(contentView)
        setImage(contentView, PushId.notification_content_image, notificationBean.largeIcon)

        // Only a permanent notification on a known brand gets the click action; every other one
        // has its clear button hidden instead.
        if (notificationBean.isPermanent && PushDeviceInfo.isKnownBrand()) {
            setClickAction(context, contentView, bean)
        } else {
            hideClearButton(contentView)
        }
        // The time text is refreshed last, after every other binding on the views.
        updateTimeText(context, contentView)
    }
}
