/*
 * Builds and posts the permanent push notification for a PermanentNotification. onPushData
 * prepares a rounded cover bitmap, and an emoji icon for emoji-style items, then hands them to
 * buildNotification. buildNotification gates on NewUserMsgService and fills a normal RemoteViews
 * and, on Android 12 and later, an expanded one. It wires the tap, delete, clear and refresh
 * intents, then passes the builder to postNotification, which replaces any earlier notification
 * under the permanent group tag and id 98 and reports the show. The value 98 is shared as the
 * notification id and as the request code of every PendingIntent built here.
 */
package app.notification2

import logging.Logger2
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.notify2.NotificationEngine
import app.push.util.BrandChecker
import app.push.util.PushBitmapUtils
import app.image.glide.BitmapLoader
import com.tn.module.push.PushDimen
import com.tn.module.push.PushDrawable
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.PushMipmap
import com.tn.module.push.PushString
import com.tn.module.push.newuser.NewUserMsgService
import com.tn.module.push.common.CommonPushNotificationBuilder
import com.tn.module.push.group.GroupManager
import com.tn.module.push.permanent.PermanentManager
import com.tn.module.push.permanent.PermanentNotificationHelper
import com.tn.module.push.permanent.bean.PermanentNotification
import com.tn.module.push.receiver.PushNotificationReceiver

/****
 * 常驻的 view
 */
open class PermanentNotificationView2 : CommonPushNotificationBuilder<PermanentNotification?>() {
    /**
     * A null item returns before any image is loaded, so nothing is posted.
     */
    override fun onPushData(context: Context, data: PermanentNotification?) {
        if (data == null) return
        val defaultIconId = PushMipmap.push_notification_permanent_default_cover;
        val iconUrl = data.loadImage
        // An empty or null loadImage skips loading and decodes the bundled default cover directly;
        // otherwise the URL goes to BitmapLoader together with the same default resource id.
        val defaultIcon = if (TextUtils.isEmpty(iconUrl)) {
            BitmapFactory.decodeResource(context.resources, defaultIconId)
        } else {
            BitmapLoader.loadBitmapOrDefault(context, iconUrl, defaultIconId)
        }

        // getDimension returns pixels as a float, and toInt truncates it, so 48.75 becomes 48.
        val roundedBitmapWidth =
            context.resources.getDimension(PushDimen.new_push_notification_transition_rectangle_img_width).toInt()
        val roundedBitmapHeight =
            context.resources.getDimension(PushDimen.new_push_notification_transition_rectangle_img_height).toInt()
        val roundedBitmap = PushBitmapUtils.getRoundedIcon(
            context,
            defaultIcon,
            roundedBitmapWidth,
            roundedBitmapHeight,
            false
        )


        // Stays null for non-emoji items; for emoji items a null result makes buildNotification
        // fall back to the bundled emoji drawable.
        var rightIcon: Bitmap? = null
        if (data.isEmojiStyle) {
            val emojiIcon = BitmapLoader.loadBitmapOrDefault(
                context, data.emoji_icon,
                PushDrawable.push_ic_permanent_emoji
            )
            // The emoticon width is used for both sides, so the icon is rounded as a square.
            val roundedIconSize =
                context.resources.getDimension(PushDimen.new_push_notification_transition_emoticon_width).toInt()
            rightIcon = PushBitmapUtils.getRoundedIcon(
                context,
                emojiIcon,
                roundedIconSize,
                roundedIconSize,
                false
            )
        }
        // timeText is passed as null here, so the notification's when-time becomes the current
        // time.
        buildNotification(context, data, null, roundedBitmap, rightIcon)
    }

    /**
     * Status 0 puts content in the body line; any other status puts title there instead, and a
     * null field becomes an empty string.
     */
    private fun getContentText(item: PermanentNotification): String {
        return (if (item.network_status == 0) {
            item.content
        } else {
            item.title
        }) ?: ""
    }


    /**
     * Paired with getContentText: with status 0 the title line shows title, otherwise desc, so a
     * non-zero status moves title down into the body.
     */
    private fun getTitleText(item: PermanentNotification): String {
        return (if (item.network_status == 0) {
            item.title
        } else {
            item.desc
        }) ?: ""
    }

    /**
     * 创建Notification
     *
     * @param context
     * @param data
     * @param contentBitmap
     */
    private fun buildNotification(context: Context, data: PermanentNotification, timeText: Long?, contentBitmap: Bitmap?, rightIcon: Bitmap?) {
        // The id is recorded before any view is built, so an exception later in the try block
        // still leaves it recorded.
        if (!NewUserMsgService.shouldShow(data.id)) return
        NewUserMsgService.recordMsg(data.id)
        //data.isPermanent: 单独某一条常驻通知是否应用 userPermanent开关卡点，当为true 则应用
        val userPermanent = PermanentManager.isSwitchOn()
        // The per-item flag survives only when the user switch is on; the combined value is
        // written back into data, so the intent extras and postNotification both see it.
        data.permanent = data.permanent && userPermanent
        // isEmoji depends on the image field, not on isEmojiStyle, which decides the right-icon
        // branch below.
        val isEmoji = !TextUtils.isEmpty(data.image)
        //content intent
        val contentIntent = PermanentNotificationHelper.buildLaunchIntent(
            context,
            "0",
            data.type,
            isEmoji
        )
        PermanentNotificationHelper.putNotificationExtras(contentIntent, data)
        // Request code 98 is also the notification id; activity and broadcast PendingIntents are
        // separate kinds, so this one and the refresh broadcast do not replace each other.
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            98,
            contentIntent,
            PermanentNotificationHelper.getPendingIntentFlags()
        )

        //delete intent
        val deleteIntent = PermanentNotificationHelper.buildDeletePendingIntent(
            context,
            data.id,
            data.type
        )
        val smallIcon = PushDrawable.ic_push_logo_black


        Logger2.log(
            "NoticePermanentControlTAG",
            "PermanentNotify： " +
                    "userPermanent:" + (if (userPermanent) "true" else "false") +
                    ",data.permanent:" + if (data.permanent) "true" else "false"
        )
        val notificationGroup = GroupManager.getInstance().permanentGroup
        val notification: NotificationCompat.Builder
        val views = RemoteViews(
            context.packageName,
            PushLayout.push_notification_permanent
        )
        // The expanded layout exists only on API 31 (S) and later. On older versions viewsBig is
        // null, the buttons go on the normal view, and setCustomBigContentView receives null.
        val viewsBig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            RemoteViews(
                context.packageName,
                PushLayout.push_notification_permanent_big
            ) else null
        // 没有大视图时，按钮设在普通视图上
        val controlViews = viewsBig ?: views
        // Auto-cancel is off only when the item is permanent and the brand is recognised. For
        // example, permanent on an unrecognised device gives autoCancel true and a hidden clear
        // button; otherwise a clear action is wired with id 98 and the permanent group key.
        val autoCancel = !(data.permanent && BrandChecker.isKnownBrandDevice())
        if (autoCancel) {
            hideClearButton(controlViews)
        } else {
            setClearAction(
                context,
                controlViews,
                98,
                notificationGroup.groupKey,
            )
        }
        // 刷新按钮
        val isShowRefresh = data.network_status == 0
        // Status 0 hides the refresh button with INVISIBLE, which keeps its layout space; any
        // other status shows it. Emoji style overrides this below.
        val refreshBtnVisiblity = if (isShowRefresh) View.INVISIBLE else View.VISIBLE
        // 对于刷新按钮，这里直接设置前端点击刷新广播即可
        val refreshIntent = Intent(context, PushNotificationReceiver::class.java).apply {
            action = "com.talriza.chat.notify.permanent.refresh"
        }

        // The refresh broadcast carries the same item extras as the tap intent, so
        // PushNotificationReceiver gets the full item.
        PermanentNotificationHelper.putNotificationExtras(refreshIntent, data);
        val refreshDeletePendingIntent = PendingIntent.getBroadcast(
            context,
            98,
            refreshIntent,
            PermanentNotificationHelper.getPendingIntentFlags()
        )

        // Everything up to posting is inside one try; any exception is logged, the content bitmap
        // is recycled and no notification is posted.
        try {
            // Emoji style always hides the refresh button and never wires its click; the right
            // icon is scaled to the emoticon width on both sides.
            if (data.isEmojiStyle) {
                if (rightIcon != null) {
                    val rightIconWidth =
                        context.resources.getDimension(PushDimen.new_push_notification_transition_emoticon_width)
                            .toInt()
                    val rightIconHeight =
                        context.resources.getDimension(PushDimen.new_push_notification_transition_emoticon_width)
                            .toInt()
                    val roundedBitmap = PushBitmapUtils.scaleWithRoundCorners(
                        context,
                        rightIcon,
                        rightIconWidth,
                        rightIconHeight,
                        true
                    )
                    controlViews.setViewVisibility(
                        PushId.notification_refresh,
                        View.INVISIBLE
                    )
                    views.setViewVisibility(PushId.notification_right_icon, View.VISIBLE)
                    // A null or recycled result hides the icon with GONE, so no empty image slot
                    // stays visible.
                    if (roundedBitmap != null && !roundedBitmap.isRecycled) {
                        views.setImageViewBitmap(PushId.notification_right_icon, roundedBitmap)
                        views.setViewVisibility(PushId.notification_right_icon, View.VISIBLE)
                    } else {
                        views.setViewVisibility(PushId.notification_right_icon, View.GONE)
                    }
                } else {
                    val rightIconWidth =
                        context.resources.getDimension(PushDimen.new_push_notification_transition_emoticon_width)
                            .toInt()
                    val rightIconHeight =
                        context.resources.getDimension(PushDimen.new_push_notification_transition_emoticon_width)
                            .toInt()
                    controlViews.setViewVisibility(
                        PushId.notification_refresh,
                        View.INVISIBLE
                    )

                    // With no loaded emoji icon, the bundled drawable is decoded and scaled
                    // through the quiet variant instead.
                    val emojiBitmap = BitmapFactory.decodeResource(
                        context.resources,
                        PushDrawable.push_ic_permanent_emoji
                    )
                    val roudIcon = PushBitmapUtils.scaleWithRoundCornersQuiet(
                        context,
                        emojiBitmap,
                        rightIconWidth,
                        rightIconHeight,
                        true
                    )
                    if (roudIcon != null && !roudIcon.isRecycled) {
                        views.setImageViewBitmap(PushId.notification_right_icon, roudIcon)
                        views.setViewVisibility(PushId.notification_right_icon, View.VISIBLE)
                    } else {
                        views.setViewVisibility(PushId.notification_right_icon, View.GONE)
                    }

                }

            } else {
                // Non-emoji items get the refresh click and the status-based visibility, and the
                // right icon is removed from the layout.
                controlViews.setOnClickPendingIntent(
                    PushId.notification_refresh, refreshDeletePendingIntent
                )
                controlViews.setViewVisibility(PushId.notification_refresh, refreshBtnVisiblity)
                views.setViewVisibility(PushId.notification_right_icon, View.GONE)
            }
            // Title, body and cover are set on both layouts, but the time text and the right icon
            // go only on the normal view.
            views.setTextViewText(
                PushId.notification_title_tv,
                getTitleText(data)
            )
            views.setTextViewText(
                PushId.notification_content_tv,
                getContentText(data)
            )
            views.setImageViewBitmap(
                PushId.notification_content_image,
                contentBitmap
            )
            updateTimeText(context, views)
            viewsBig?.setTextViewText(
                PushId.notification_title_tv,
                getTitleText(data)
            )
            viewsBig?.setTextViewText(
                PushId.notification_content_tv,
                getContentText(data)
            )
            viewsBig?.setImageViewBitmap(
                PushId.notification_content_image,
                contentBitmap
            )

            notification = NotificationCompat.Builder(context, "lannetro_persist_popular")
            notification.setCustomContentView(views)
            notification.setContentIntent(contentPendingIntent)
            notification.setDeleteIntent(deleteIntent)
            notification.setGroup(notificationGroup.groupKey)
            // Only a positive timeText is used; null, zero or a negative value fall back to the
            // current time.
            notification.setWhen(if (timeText != null && timeText>0) timeText else System.currentTimeMillis())
            notification.setSmallIcon(smallIcon)
            notification.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            notification.setSubText(context.resources.getString(PushString.app_name))
            // Zero turns off the default sound, vibration and lights.
            notification.setDefaults(0)
            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // Never ongoing; a permanent item resists clearing through FLAG_NO_CLEAR, added in
            // postNotification.
            notification.setOngoing(false)
            notification.setAutoCancel(autoCancel)

            // Plain title and text are set alongside the custom views and match what those views
            // show.
            notification.setContentTitle(getTitleText(data))
            notification.setContentText(getContentText(data))

            notification.setCustomBigContentView(viewsBig)
            notification.setLargeIcon( contentBitmap)
            notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            postNotification(context, notification, data)
        } catch (e: Exception) {
            // The bitmap is recycled only on this failure path; after a successful post it stays
            // in use by the views.
            Log.e(TAG, e.message, e)
            if (contentBitmap != null && !contentBitmap.isRecycled) {
                contentBitmap.recycle()
            }
        }
    }


    /**
     * Open so subclasses can change how the built notification is posted. A null builder, a
     * missing manager or canShowPermanent returning false each return without posting or
     * reporting.
     */
    open fun postNotification(context: Context, notification: NotificationCompat.Builder?, data: PermanentNotification) {
        if (notification == null) {
            return
        }
        val nm = NotificationEngine.getNotificationManager() ?: return
        if (!PermanentManager.canShowPermanent()) return
        val detailNotification = notification.build()
        // FLAG_NO_CLEAR keeps the notification from being removed by clear-all; it is added only
        // when data.permanent survived the user switch.
        if (data.permanent) {
            detailNotification.flags =  detailNotification.flags or Notification.FLAG_NO_CLEAR
        }
        try {
            // Cancelling the same tag and id 98 before notify removes any earlier permanent
            // notification first, so only one exists under that tag.
            nm.cancel(
                GroupManager.getInstance().permanentGroup.groupTag,
                98
            )
            nm.notify(
                GroupManager.getInstance().permanentGroup.groupTag,
                98,
                detailNotification
            )
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            return
        }
        // Reached only when notify did not throw, so only a successful post is reported.
        PermanentNotificationHelper.reportPermanentShow(data)
    }

    companion object {
        /**
         * Log tag for the exceptions caught in buildNotification and postNotification.
         */
        private val TAG = "PermanentView"
    }
}
