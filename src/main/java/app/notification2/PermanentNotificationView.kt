/*
 * Builds and posts one custom-layout notification when a push payload arrives, gated by
 * NewUserMsgService and PermanentManager. onPushData checks the gates, calls buildNotification,
 * then cancels and re-posts under the permanent group's tag with id 98, and reports the show
 * through PermanentNotificationHelper. buildNotification uses the compact builder from
 * buildSquareNotification on SDK N and below, and a fuller layout with an optional expanded view
 * on newer versions. In both paths, PermanentManager.isSwitchOn and
 * BrandChecker.isKnownBrandDevice decide whether the layout's clear button is wired with
 * setClearAction or hidden. Both paths build the launch intent the same way and add the bean's
 * extras to it.
 */
package app.notification2

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.notify2.NotificationEngine
import app.push.util.BrandChecker
import app.push.util.PushBitmapUtils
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

class PermanentNotificationView : CommonPushNotificationBuilder<PermanentNotification?>() {

    override fun onPushData(context: Context, notification: PermanentNotification?) {
        // Both gates must pass. recordMsg runs before canShowPermanent is checked, so the message
        // is recorded even when canShowPermanent then refuses it.
        if (!NewUserMsgService.shouldShow("pmi_")) {
            return
        }
        NewUserMsgService.recordMsg("pmi_")
        if (PermanentManager.canShowPermanent() == false) return

        //1.初始化要发送的消息
        val footNotification = buildNotification(context, notification)

        //2.初始化通知管理器
        val manager = NotificationEngine.getNotificationManager()
        // Without a notification manager, nothing is posted or reported.
        if (manager == null) {
            return
        }

        //3.发送消息
        try {
            val mSelectGroup = GroupManager.instance.permanentGroup
            // The same tag and id 98 are cancelled and then posted, so any earlier copy is removed
            // before the new one appears.
            manager.cancel(mSelectGroup.groupTag, 98)
            manager.notify(
                mSelectGroup.groupTag,
                98, footNotification
            )
            // Reported only once posting has succeeded.
            PermanentNotificationHelper.Companion.reportPermanentShow(notification)
        } catch (ignored: Exception) {
        }

    }

    /**
     * Returns null when the context or the bean is missing. Otherwise the SDK level picks the
     * layout: SDK 24 (N) takes the square path, SDK 26 takes the custom-view path, and SDK 31 also
     * gets the expanded view.
     */
    private fun buildNotification(
        context: Context?,
        oBean: PermanentNotification?
    ): Notification? {
        if (context == null || oBean == null) {
            return null
        }
        val sdkInt = VERSION.SDK_INT
        if (sdkInt <= VERSION_CODES.N) {
            val mBuilder = buildSquareNotification(context, oBean)
            return mBuilder.build()
        } else {
            // The launch intent uses fixed arguments and receives the bean's extras before it is
            // wrapped in a PendingIntent with request code 98 and the helper's flags.
            val launchIntent = PermanentNotificationHelper.Companion.buildLaunchIntent(
                context,
                "0",
                "web_shoot",
                false
            )
            PermanentNotificationHelper.Companion.putNotificationExtras(launchIntent, oBean)
            val openPandingIntent = PendingIntent.getActivity(
                context,
                98, launchIntent,
                PermanentNotificationHelper.Companion.getPendingIntentFlags()
            )

            // The rectangle width and height are read as pixel floats and truncated to whole
            // pixels before the icon is rounded.
            val smallWidth =
                context.resources
                    .getDimension(PushDimen.new_push_notification_transition_rectangle_img_width)
                    .toInt()
            val smallHeight =
                context.resources
                    .getDimension(PushDimen.new_push_notification_transition_rectangle_img_height)
                    .toInt()
            var smallBitmap = BitmapFactory.decodeResource(
                context.resources,
                PushMipmap.ic_push_notification_shooting
            )
            // This one rounded bitmap is reused for the collapsed view, the expanded view and the
            // large icon.
            smallBitmap = PushBitmapUtils.getRoundedIcon(
                context,
                smallBitmap,
                smallWidth,
                smallHeight
            )

            val isSwitchOn = PermanentManager.isSwitchOn()
            val desc = "DaemonPermanentNotify：userPermanent" + if (isSwitchOn) "true" else "false"
            val mSelectGroup = GroupManager.instance.permanentGroup
            // The switch state is written into the bean before the bean is reported after posting.
            oBean.permanent = isSwitchOn
            // noClear is true when the switch is off or the device brand is not recognised. For
            // example, a switch that is on with a known brand gives false, so the clear action
            // gets wired.
            val noClear = !isSwitchOn || !BrandChecker.isKnownBrandDevice()

            var bigRemoteViews: RemoteViews? = null
            // The expanded view is built only from API 31. Below that, bigRemoteViews stays null
            // and is passed as null to setCustomBigContentView.
            if (sdkInt >= 31) {
                bigRemoteViews =
                    RemoteViews(context.packageName, PushLayout.push_notification_permanent_tools_big)
                if (noClear) {
                    hideClearButton(bigRemoteViews)
                } else {
                    setClearAction(
                        context,
                        bigRemoteViews,
                        98,
                        mSelectGroup.groupKey
                    )
                }
                bigRemoteViews.setImageViewBitmap(
                    PushId.notification_content_image,
                    smallBitmap
                )
            }

            val contentView =
                RemoteViews(context.packageName, PushLayout.push_notification_permanent_tools)
            contentView.setImageViewBitmap(
                PushId.notification_content_image,
                smallBitmap
            )
            // This is the same condition as !noClear, tested directly for the collapsed view.
            if (isSwitchOn && BrandChecker.isKnownBrandDevice()) {
                setClearAction(
                    context,
                    contentView,
                    98,
                    mSelectGroup.groupKey
                )
            } else {
                hideClearButton(contentView)
            }
            // Only this path calls updateTimeText; the square path never does.
            updateTimeText(context, contentView)
            val mBuilder = NotificationCompat.Builder(
                context,
                "lannetro_persist_popular"
            )
            mBuilder.setCustomContentView(contentView)
            mBuilder.setContentIntent(openPandingIntent)
            mBuilder.setGroup(mSelectGroup.groupKey)
            val title = context.getString(PushString.push_slogan)
            val text = context.getString(PushString.push_start_shooting)
            mBuilder.setContentTitle(title)
            mBuilder.setContentText(text)
            mBuilder.setLargeIcon(smallBitmap)
            mBuilder.setCustomBigContentView(bigRemoteViews)
            mBuilder.setSmallIcon(PushDrawable.ic_push_logo_black)
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            mBuilder.setSubText(context.resources.getString(PushString.app_name))
            // A value of 0 requests no default sound, vibration or lights.
            mBuilder.setDefaults(0)
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            mBuilder.setOngoing(false)
            // Auto-cancel follows noClear: when the clear button is hidden, tapping the
            // notification removes it.
            mBuilder.setAutoCancel(noClear)
            mBuilder.setLargeIcon(smallBitmap)
            return mBuilder.build()
        }
    }

    /**
     * Returns an unbuilt builder for SDK N and below, with a square icon and the collapsed custom
     * view only. It sets no large icon, subtext or expanded view, and the caller calls build().
     */
    private fun buildSquareNotification(
        context: Context,
        oBean: PermanentNotification
    ): NotificationCompat.Builder {
        var smallBitmap = BitmapFactory.decodeResource(
            context.resources,
            PushMipmap.ic_push_notification_shooting
        )
        // One square dimension serves as both the width and the height of the rounded icon.
        val smallRadius =
            context.resources
                .getDimension(PushDimen.new_push_notification_transition_square_img_width)
                .toInt()
        smallBitmap = PushBitmapUtils.getRoundedIcon(
            context,
            smallBitmap,
            smallRadius,
            smallRadius
        )
        //解析意图
        val openPandingIntent = PendingIntent.getActivity(
            context,
            98,
            PermanentNotificationHelper.Companion.buildLaunchIntent(
                context,
                "0",
                "web_shoot",
                false
            )
                .apply {
                    // The extras are added before the intent is wrapped, because the PendingIntent
                    // captures the intent as it is given.
                    PermanentNotificationHelper.Companion.putNotificationExtras(
                        this,
                        oBean
                    )
                },
            PermanentNotificationHelper.Companion.getPendingIntentFlags()
        )
        //解析属性
        val smallIcon = PushDrawable.ic_push_logo_black
        val isSwitchOn = PermanentManager.isSwitchOn()
        val mSelectGroup = GroupManager.instance.permanentGroup
        val contentView =
            RemoteViews(context.packageName, PushLayout.push_notification_permanent_tools)
        //构建通知
        val mBuilder = NotificationCompat.Builder(
            context,
            "lannetro_persist_popular"
        )
        mBuilder.setCustomContentView(contentView)
        mBuilder.setContentIntent(openPandingIntent)
        mBuilder.setGroup(mSelectGroup.groupKey)
        mBuilder.setSmallIcon(smallIcon)
        //设置清除按钮
        if (isSwitchOn && BrandChecker.isKnownBrandDevice()) {
            setClearAction(
                context,
                contentView,
                98,
                mSelectGroup.groupKey
            )
        } else {
            hideClearButton(contentView)
        }
        mBuilder.setSmallIcon(smallIcon)
        contentView.setImageViewBitmap(
            PushId.notification_content_image,
            smallBitmap
        )
        val title = context.getString(PushString.push_slogan)
        val text = context.getString(PushString.push_start_shooting)
        mBuilder.setContentTitle(title)
        mBuilder.setContentText(text)
        return mBuilder
    }

    companion object {
        private const val TAG: String = "PermanentView"
    }
}
