/*
 * Builds a push notification from an OSPushBean using a custom RemoteViews layout with one of four
 * gradient backgrounds chosen at random. onPushData runs three steps in order: inflate the layout
 * and store it on the bean's notificationBean, fill that stored view, then show the notification.
 * One random index drives both the background drawable and the text colour set, so text colours
 * always match the chosen gradient.
 */
package com.tn.module.push.view.stationstyle

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import app.notify2.NotificationHelper
import com.tn.module.push.PushColor
import com.tn.module.push.PushDrawable
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.PushMipmap
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import java.util.Random

/**
 * Gradient background push notification style.
 * Shows app icon, title, message, image, and a random gradient background.
 */
class GradientStationStyle : CommonPushNotificationBuilder<OSPushBean>() {

    /**
     * Order matters: bindContent reads back the view that inflateCustomView stores, and
     * showNotification must come last so the shown notification carries the bound text, image and
     * colours.
     */
    override fun onPushData(context: Context, iPushBean: OSPushBean) {
        iPushBean?.let {
            inflateCustomView(context, it)
            bindContent(context, it)
            showNotification(context, it.notificationBean)
        }
    }

    /**
     * Inflate the gradient push layout and attach it to the notification.
     */
    private fun inflateCustomView(context: Context, iPushBean: OSPushBean) {
        // The new view is kept only as customContentView on the notificationBean, and every later
        // step looks it up from there.
        val layoutId = PushLayout.push_notification_no_transsion
        val rv = NotificationHelper.createRemoteViews(context, layoutId)
        iPushBean.notificationBean?.customContentView = rv
    }

    /**
     * Bind title, content, app icon, and pick a random gradient background.
     */
    private fun bindContent(context: Context, iPushBean: OSPushBean) {
        // Every later write uses remoteViews?., so a missing custom view makes all binding steps
        // do nothing.
        val notificationBean = iPushBean.notificationBean
        val remoteViews = notificationBean.customContentView

        // Random index for gradient and text color selection
        val randomIndex = Random().nextInt(4)

        // TextUtils.isEmpty is true for null and for "", so both hide the title row. Any other
        // title makes it visible and sets its text.
        if (TextUtils.isEmpty(notificationBean.contentTitle)) {
            remoteViews?.setViewVisibility(PushId.tv_title, View.GONE)
        } else {
            remoteViews?.setViewVisibility(PushId.tv_title, View.VISIBLE)
            remoteViews?.setTextViewText(PushId.tv_title, notificationBean.contentTitle)
        }

        remoteViews?.setTextViewText(PushId.tv_notify_content, notificationBean.contentText)
        // The app icon slot always shows the launcher mipmap, whatever image the push carries.
        remoteViews?.setImageViewResource(PushId.app_icon, PushMipmap.ic_launcher)

        // Only the first cached bitmap is used. A missing or recycled bitmap is skipped and
        // iv_pic_1 keeps its layout default.
        iPushBean.getCachedBitmap(0)?.let { bitmap ->
            if (!bitmap.isRecycled) {
                remoteViews?.setImageViewBitmap(PushId.iv_pic_1, bitmap)
            }
        }

        // Apply gradient background based on random index
        val gradientResId = pickGradientResource(randomIndex)
        // nextInt(4) yields 0..3, so randomIndex % 4 equals randomIndex here. For example, 2
        // selects the black gradient, and applyColorScheme then picks the gold text.
        remoteViews?.setImageViewResource(PushId.iv_gradient_image, gradientResId)

        // Update time text
        updateTimeText(context, remoteViews)

        // Apply text colors based on gradient scheme
        applyColorScheme(context, remoteViews, randomIndex)

        // Hide clear button
        hideClearButton(remoteViews)
    }

    /**
     * Apply text colors based on the selected gradient scheme.
     */
    private fun applyColorScheme(context: Context, remoteViews: RemoteViews?, index: Int) {
        // Takes the same index as pickGradientResource. Cases 0 and 3, the two grey gradients,
        // both end in applyDarkTextColors. Case 1 (yellow) gets the brownish set and case 2
        // (black) the all-gold set.
        when (index % 4) {
            0 -> applyDefaultColors(context, remoteViews)
            1 -> applyLightTextColors(context, remoteViews)
            2 -> applyGoldTextColors(context, remoteViews)
            3 -> applyFallbackColors(context, remoteViews)
        }
    }

    /**
     * Pick a gradient resource by random index.
     */
    private fun pickGradientResource(randomIndex: Int): Int {
        // The else branch is reached only for negative indexes, since Kotlin % keeps the sign of
        // the dividend. It falls back to the case-0 gray drawable.
        return when (randomIndex % 4) {
            0 -> PushDrawable.push_notification_gradient_gray
            1 -> PushDrawable.push_notification_gradual_yellow
            2 -> PushDrawable.push_notification_gradual_black
            3 -> PushDrawable.push_notification_gradual_grey2
            else -> PushDrawable.push_notification_gradient_gray
        }
    }

    /**
     * Dark text colors for the gray gradients (cases 0 and 3).
     */
    private fun applyDarkTextColors(context: Context, remoteViews: RemoteViews?) {
        // app_name and time share one colour, the title is black and the content text uses a
        // second colour, for four text views in all.
        remoteViews?.setTextColor(PushId.app_name,
            ContextCompat.getColor(context, PushColor.new_color_251e32))
        remoteViews?.setTextColor(PushId.time,
            ContextCompat.getColor(context, PushColor.new_color_251e32))
        remoteViews?.setTextColor(PushId.tv_title,
            ContextCompat.getColor(context, PushColor.black))
        remoteViews?.setTextColor(PushId.tv_notify_content,
            ContextCompat.getColor(context, PushColor.new_color_392e4d))
    }

    /**
     * Text colors for the yellow gradient (case 1).
     */
    private fun applyLightTextColors(context: Context, remoteViews: RemoteViews?) {
        remoteViews?.setTextColor(PushId.app_name,
            ContextCompat.getColor(context, PushColor.new_color_331c19))
        remoteViews?.setTextColor(PushId.time,
            ContextCompat.getColor(context, PushColor.new_color_331c19))
        remoteViews?.setTextColor(PushId.tv_title,
            ContextCompat.getColor(context, PushColor.black))
        remoteViews?.setTextColor(PushId.tv_notify_content,
            ContextCompat.getColor(context, PushColor.new_color_661f18))
    }

    /**
     * Gold text on dark gradient (case 2).
     */
    private fun applyGoldTextColors(context: Context, remoteViews: RemoteViews?) {
        // All four text views get the same colour, giving contrast on the black gradient.
        remoteViews?.setTextColor(PushId.app_name,
            ContextCompat.getColor(context, PushColor.new_color_ffd85f))
        remoteViews?.setTextColor(PushId.time,
            ContextCompat.getColor(context, PushColor.new_color_ffd85f))
        remoteViews?.setTextColor(PushId.tv_title,
            ContextCompat.getColor(context, PushColor.new_color_ffd85f))
        remoteViews?.setTextColor(PushId.tv_notify_content,
            ContextCompat.getColor(context, PushColor.new_color_ffd85f))
    }

    /**
     * Default colors for case 0.
     */
    private fun applyDefaultColors(context: Context, remoteViews: RemoteViews?) {
        // Has the same effect as applyFallbackColors; both delegate to applyDarkTextColors.
        applyDarkTextColors(context, remoteViews)
    }

    /**
     * Fallback colors for case 3.
     */
    private fun applyFallbackColors(context: Context, remoteViews: RemoteViews?) {
        // Kept separate from applyDefaultColors only as its own entry point for case 3. Its output
        // is identical.
        applyDarkTextColors(context, remoteViews)
    }
}
