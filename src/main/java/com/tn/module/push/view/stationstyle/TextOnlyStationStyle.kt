package com.tn.module.push.view.stationstyle

import android.content.Context
import androidx.core.app.NotificationCompat
import app.notify2.NotificationHelper
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.common.CommonPushNotificationBuilder
import message.MessageTypeRegistry

/**
 * Text-only push notification style.
 * Shows title, content text and the large icon.
 */
class TextOnlyStationStyle : CommonPushNotificationBuilder<OSPushBean>() {

    /**
     * The three extra calls run only for message types other than the
     * registry's default type. The default type gets the factory builder unchanged.
     */
    override fun createBuilder(context: Context, notificationBean: NotificationBean): NotificationCompat.Builder {
        val builder = NotificationHelper.buildNotification(context, notificationBean)
        val type = MessageTypeRegistry.matcher.typeOf(notificationBean.messageType)
        if (type != MessageTypeRegistry.matcher.defaultType()) {
            builder.setPriority(2)
            builder.setDefaults(1)
            builder.setOnlyAlertOnce(true)
        }
        return builder
    }

    /**
     * bindTextContent needs the view that inflateTextOnlyView attaches. finishContent shows the
     * notification and then recycles the cache.
     */
    override fun onPushData(context: Context, iPushBean: OSPushBean) {
        iPushBean?.let {
            inflateTextOnlyView(context, it)
            bindTextContent(context, it)
            finishContent(context, it)
        }
    }

    /**
     * Inflate the text-only layout.
     */
    private fun inflateTextOnlyView(context: Context, pushBean: OSPushBean) {
        val layoutId = PushLayout.push_notification_os_text_only
        val rv = NotificationHelper.createRemoteViews(context, layoutId)
        pushBean.notificationBean?.customContentView = rv
    }

    /**
     * Bind title, content, and icon to the text-only layout.
     */
    private fun bindTextContent(context: Context, pushBean: OSPushBean) {
        // This style never sets largeIcon, so the image slot gets whatever icon the bean already
        // holds, which may be null.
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

        // Set image into the content image slot
        setImage(remoteViews, PushId.notification_content_image, notificationBean.largeIcon)

        setTimeText(remoteViews)
        hideClearButton(remoteViews)
    }

    /**
     * Show the notification and release the cached bitmaps.
     */
    private fun finishContent(context: Context, pushBean: OSPushBean?) {
        // Recycling runs only after showNotification returns. Moving it earlier could leave the
        // notification referencing recycled bitmaps.
        pushBean?.let { bean ->
            val notificationBean = bean.notificationBean
            showNotification(context, notificationBean)
        }
        pushBean?.recycleBitmapCache()
    }
}
