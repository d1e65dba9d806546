/*
 * Renders an OS-style push in a custom layout with a right-hand button area, then passes the
 * filled NotificationBean to the inherited showNotification. onPushData first picks and creates
 * the content view, then sets or clears the large icon from the first cached bitmap, then writes
 * texts, image, visibility, buttons and time into that view. Each step reads what the previous one
 * stored on the bean.
 */
package com.tn.module.push.view.osstyle

import android.content.Context
import android.view.View
import com.tn.module.push.PushDimen
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import app.notify2.NotificationHelper
import app.push.util.PushBitmapUtils
import app.push.util.PushDeviceInfo

internal class RightButtonPushView : CommonPushNotificationBuilder<OSPushBean>() {

    private fun setLargeIconFromCache(context: Context, osPushBean: OSPushBean) {
        val notificationBean = osPushBean.notificationBean
        val bitmap = osPushBean.getCachedBitmap(0)
        // Uses the square-image dimensions for the rounded copy.
        if (bitmap != null && !bitmap.isRecycled) {
            val width = context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_width).toInt()
            val height = context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_height).toInt()
            notificationBean?.largeIcon = PushBitmapUtils.createRoundedBitmap(context, bitmap, width, height, true)
        } else {
            // Clears the icon explicitly, so setImage below receives null rather than an icon set
            // earlier.
            notificationBean?.largeIcon = null
        }
    }

    private fun setRightButtonView(context: Context, osPushBean: OSPushBean) {
        // When shouldUseFallback is true, the "_n" layout is used instead; both are then filled
        // through the same view ids.
        val layoutId = if (PushDeviceInfo.shouldUseFallback()) {
            PushLayout.push_notification_os_right_button_n
        } else {
            PushLayout.push_notification_os_right_button
        }
        osPushBean.notificationBean?.customContentView = NotificationHelper.createRemoteViews(context, layoutId)
    }

    private fun setCustomViewText(context: Context, osPushBean: OSPushBean) {
        val notificationBean = osPushBean.notificationBean
        val customView = notificationBean.customContentView
        customView?.setTextViewText(PushId.notification_title_tv, notificationBean.contentTitle)
        customView?.setTextViewText(PushId.notification_content_tv, notificationBean.contentText)
        // Forces notification_view to be visible, whatever its layout default.
        customView?.setViewVisibility(PushId.notification_view, View.VISIBLE)
        setImage(customView, PushId.notification_content_image, notificationBean.largeIcon)
        // OSPushLoader.buildNotification sets isPermanent to false, so beans built there take the
        // hideClearButton branch.
        if (notificationBean.isPermanent && PushDeviceInfo.isKnownBrand()) {
            setClickAction(context, customView, osPushBean)
        } else {
            hideClearButton(customView)
        }
        updateTimeText(context, customView)
    }

    override fun onPushData(context: Context, data: OSPushBean) {
        data!!

        setRightButtonView(context, data)
        setLargeIconFromCache(context, data)
        setCustomViewText(context, data)

        val notificationBean = data.notificationBean
        showNotification(context, notificationBean)
    }

}
