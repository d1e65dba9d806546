/*
 * Renders an OS-style push whose custom layout shows a rounded image beside the title and text,
 * then hands the filled NotificationBean to the inherited showNotification. onPushData runs three
 * steps in a fixed order: create the content view and mark the bean as the only one, turn the
 * first cached bitmap into the large icon, then write texts, image, buttons and time into that
 * view.
 */
package com.tn.module.push.view.osstyle

import android.content.Context
import com.tn.module.push.PushDimen
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import app.notify2.NotificationHelper
import app.push.util.PushBitmapUtils
import app.push.util.PushDeviceInfo

internal class CustomImagePushView : CommonPushNotificationBuilder<OSPushBean>() {

    private fun setCustomImageFromCache(context: Context, osPushBean: OSPushBean) {
        val notificationBean = osPushBean.notificationBean
        val largeBitmap = osPushBean.getCachedBitmap(0)
        if (largeBitmap != null && !largeBitmap.isRecycled) {
            val width = context.resources.getDimension(PushDimen.new_push_notification_transition_content_image_width).toInt()
            val height = context.resources.getDimension(PushDimen.new_push_notification_transition_content_image_height).toInt()
            // The rounded copy is sized from the transition content-image dimensions; when no
            // usable bitmap is cached, largeIcon keeps whatever value the bean already had.
            notificationBean?.largeIcon = PushBitmapUtils.createRoundedBitmap(context, largeBitmap, width, height, true)
        }
    }

    private fun setOnlyOneAndView(context: Context, osPushBean: OSPushBean) {
        osPushBean.notificationBean?.isOnlyOne = true
        osPushBean.notificationBean?.customContentView =
            NotificationHelper.createRemoteViews(context, PushLayout.push_notification_os_custom_image)
    }

    private fun setCustomViewText(context: Context, osPushBean: OSPushBean) {
        val notificationBean = osPushBean.notificationBean
        val customView = notificationBean.customContentView

        customView?.setTextViewText(PushId.notification_title_tv, notificationBean.contentTitle)
        customView?.setTextViewText(PushId.notification_content_tv, notificationBean.contentText)
        // Reads largeIcon, so setCustomImageFromCache must have run first.
        setImage(customView, PushId.notification_content_image, notificationBean.largeIcon)
        // OSPushLoader.buildNotification sets isPermanent to false, so for beans built there the
        // clear button is hidden and no click action is attached.
        if (notificationBean.isPermanent && PushDeviceInfo.isKnownBrand()) {
            setClickAction(context, customView, osPushBean)
        } else {
            hideClearButton(customView)
        }
        updateTimeText(context, customView)
    }

    override fun onPushData(context: Context, data: OSPushBean) {
        data!!

        // Must come first, because the ?. calls in setCustomViewText skip their work while
        // customContentView is still null.
        setOnlyOneAndView(context, data)
        setCustomImageFromCache(context, data)
        setCustomViewText(context, data)

        val notificationBean = data.notificationBean
        showNotification(context, notificationBean)
    }
}
