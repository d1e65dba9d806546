/*
 * Shows an OS-style push with no custom content view. It only turns the first cached bitmap into a
 * rounded, square-sized large icon, sets the small icon and passes the bean to the inherited
 * showNotification. OSPushLoader picks it whenever shouldUseFallback or isAndroid12Plus is true.
 */
package com.tn.module.push.view.osstyle

import android.content.Context
import com.tn.module.push.PushDimen
import com.tn.module.push.PushDrawable
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import app.push.util.PushBitmapUtils

internal class SquareImagePushView : CommonPushNotificationBuilder<OSPushBean>() {

    private fun setSquareImageFromCache(context: Context, osPushBean: OSPushBean) {
        val squareBitmapDefault = osPushBean.getCachedBitmap(0)
        if (squareBitmapDefault != null && !squareBitmapDefault.isRecycled) {
            val width = context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_width).toInt()
            val height = context.resources.getDimension(PushDimen.new_push_notification_transition_square_img_height).toInt()
            osPushBean.notificationBean.largeIcon = PushBitmapUtils.scaleWithRoundCorners(context, squareBitmapDefault, width, height, true)
        }
        // Set whether or not a bitmap was cached.
        osPushBean.notificationBean.smallIcon = PushDrawable.ic_push_logo_black
    }


    override fun onPushData(context: Context, data: OSPushBean) {
        data?.let {
            setSquareImageFromCache(context, data)
            showNotification(context, data.notificationBean)
        }
    }
}
