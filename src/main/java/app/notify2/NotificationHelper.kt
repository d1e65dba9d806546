/*
 * Turns a NotificationBean into a configured NotificationCompat.Builder, which the caller still
 * has to build and post. buildNotification applies content, color, custom views, styles, intents,
 * ticker, sound defaults and lock-screen visibility. It then applies the permanent or grouped
 * style and sets the sound URI last. Later steps overwrite earlier ones, so the two style helpers
 * decide the final priority, defaults and auto-cancel. Heads-up behaviour needs both the bean's
 * flag and PushNotifier's SDK switch.
 */
package app.notify2

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.tn.module.push.R
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.group.GroupManager

import push.notification.PushNotifier

class NotificationHelper {

    companion object {
        // 普通通知样式
        private fun applyGroupedStyle(
            notification: NotificationBean,
            builder: NotificationCompat.Builder,
            overlayEnabled: Boolean
        ) {
            // 创建普通通知
            builder.setOngoing(false)
            // Repeats the value already set in buildNotification; permanent notifications force
            // false instead.
            builder.setAutoCancel(notification.isAutoCancel)
            if (overlayEnabled) {
                // 开启 HeadsUp 模式
                builder.setPriority(NotificationCompat.PRIORITY_MAX)
                // This replaces the defaults chosen from isPlaySound, so a heads-up notification
                // gets sound even when isPlaySound is false.
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND)
                builder.setOnlyAlertOnce(true)
            } else {
                // 禁止 HeadsUp 模式
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
            }
            
            // A missing key is looked up as "", and the group is applied only when GroupManager
            // already holds entries for that key.
            val groupKey = notification.groupKey ?: ""
            // 该组已有通知时才设置通知组
            if (!GroupManager.getInstanceLazy().getGroupByType(groupKey).isEmpty()) {
                builder.setGroup(groupKey)
            }
        }
        
        // 永久通知样式
        private fun applyPermanentStyle(
            builder: NotificationCompat.Builder,
            overlayEnabled: Boolean
        ) {
            // 创建永久通知样式
            builder.setOngoing(true)
            // Overrides the bean's isAutoCancel, so tapping a permanent notification does not
            // dismiss it.
            builder.setAutoCancel(false)
            
            builder.setOnlyAlertOnce(true)
            
            if (overlayEnabled) {
                // 开启 HeadsUp 模式
                builder.setPriority(NotificationCompat.PRIORITY_MAX)
                // On Android O and later this clears the defaults set from isPlaySound, so a
                // permanent heads-up notification plays no default sound there; below O those
                // defaults stay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setDefaults(0)
                }
            }
        }
    
        // 创建通知
        fun buildNotification(context: Context, notification: NotificationBean): NotificationCompat.Builder {
            // A null channel ID becomes "" and is passed to the builder as is.
            val channelId: String = notification.channelId ?: ""
            // 是否启用 HeadsUp 模式
            val overlayEnabled = if (notification.isHeadsUp) {
                // Example: isHeadsUp true with the SDK disabled gives false, so neither helper
                // raises the priority.
                PushNotifier.isSdkEnabled()
            } else {
                false
            }
            val builder = NotificationCompat.Builder(context, channelId)
                .setWhen(notification.time)
                .setSmallIcon(notification.smallIcon)
                .setAutoCancel(notification.isAutoCancel)
                .setContentTitle(notification.contentTitle)
                .setContentText(notification.contentText)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            
            // 通知栏标题和消息内容左侧的小图标颜色
            if (notification.color != 0) {
                // A color of 0 means none is set and the system default applies.
                builder.setColor(notification.color)
            }
            
            // The large icon is used only when no custom content view is given.
            val remote = notification.customContentView
            val largeIcon = notification.largeIcon
            // 设置自定义通知内容
            if (remote != null) {
                // 自定义通知 Remote Views
                builder.setCustomContentView(remote)
            } else if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }
            
            // 设置展开状态的自定义通知内容
            val bigRemote = notification.customBigContentViewExpanded
            if (bigRemote != null) {
                builder.setCustomBigContentView(bigRemote)
            }
            
            // 设置 HeadsUp 模式自定义布局
            val overlayRemote = notification.customHeadsUpContentView
            if (overlayRemote != null) {
                builder.setCustomHeadsUpContentView(overlayRemote)
            }
            
            val bigPicture = notification.bigPicture
            if (bigPicture != null) { // 大图
                val style = NotificationCompat.BigPictureStyle()
                style.setBigContentTitle(notification.contentTitle)
                // 设置图片
                style.bigPicture(bigPicture)
                // 设置摘要内容
                style.setSummaryText(notification.contentText)
                builder.setStyle(style)
            }
            // setStyle replaces any earlier style, so when both bigPicture and bigText are
            // present, the big-text style wins.
            if (!TextUtils.isEmpty(notification.bigText)) { // 大文本
                val bigStyle = NotificationCompat.BigTextStyle()
                bigStyle.setBigContentTitle(notification.contentTitle)
                bigStyle.bigText(notification.bigText)
                // The summary here is the app name, while the big-picture summary reuses
                // contentText.
                bigStyle.setSummaryText(context.getString(R.string.app_name))
                builder.setStyle(bigStyle)
            }
            
            // 点击跳转 PendingIntent
            val contentIntent = notification.contentIntent
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent)
            }
            
            // 删除通知 PendingIntent
            val deleteIntent = notification.deleteIntent
            if (deleteIntent != null) {
                builder.setDeleteIntent(deleteIntent)
            }
            
            // 状态栏提示文字，默认使用应用名
            if (!TextUtils.isEmpty(notification.ticker)) {
                builder.setTicker(notification.ticker)
            } else {
                builder.setTicker(context.resources.getString(R.string.app_name))
            }
            
            // 通知音
            if (notification.isPlaySound) {
                // These defaults can still be replaced by the heads-up branches of the style
                // helpers called below.
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND)
            } else {
                builder.setDefaults(0)
            }
            
            if (notification.isShowInLock) {
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            }
            
            // 是否创建永久通知
            if (notification.isPermanent) {
                applyPermanentStyle(builder, overlayEnabled)
            } else { // 创建普通通知
                applyGroupedStyle(notification, builder, overlayEnabled)
            }
            
            // Set after every setDefaults call, so nothing later in this method changes it.
            notification.soundUri?.let {
                builder.setSound(it)
            }
            
            return builder
        }
    
        // 创建自定义 Remote View
        fun createRemoteViews(context: Context, remoteId: Int): RemoteViews {
            return RemoteViews(context.packageName, remoteId)
        }
    }
    
}
