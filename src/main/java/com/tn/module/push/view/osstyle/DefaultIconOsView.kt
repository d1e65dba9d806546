/*
 * Shows an OS push with no custom layout, using only a rounded square large icon built from the
 * first cached bitmap. For osStyle "2" the icon is dropped and bean.notifyId is set to 10070
 * before showNotification runs.
 */
package com.tn.module.push.view.osstyle

import android.content.Context
import app.push.util.PushBitmapUtils
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder

class DefaultIconOsView : CommonPushNotificationBuilder<OSPushBean>() {

    override fun onPushData(context: Context, data: OSPushBean) {
        applyIconAndId(context, data!!)
        showNotification(context, data.notificationBean)
    }

    private fun applyIconAndId(context: Context, bean: OSPushBean) {
        applyIcon(context, bean.notificationBean, bean)
        if (isOsStyleTwo(bean)) {
            bean.notifyId = 10070
        }
    }

    private fun applyIcon(context: Context, notificationBean: NotificationBean?, osPushBean: OSPushBean) {
        val largeIcon = osPushBean.getCachedBitmap(0)
        // Style "2" is checked before the bitmap, so a style "2" bean with a valid bitmap still
        // gets a null icon.
        if (isOsStyleTwo(osPushBean) || largeIcon == null || largeIcon.isRecycled) {
            notificationBean?.largeIcon = null
        } else {
            val width = PushBitmapUtils.getSquareImageWidth(context)
            val height = PushBitmapUtils.getSquareImageHeight(context)
            notificationBean?.largeIcon = PushBitmapUtils.createRoundedBitmap(context, largeIcon, width, height, true)
        }
    }

    private fun isOsStyleTwo(osPushBean: OSPushBean): Boolean {
        // Comparing from the literal side makes a null osStyle count as not style two.
        return "2" == osPushBean.osStyle
    }
}
