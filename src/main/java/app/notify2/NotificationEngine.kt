/*
 * Posts, groups and cancels push notifications through a NotificationManager that is looked up
 * once and then cached. show cancels any earlier notification with the same tag and id, builds the
 * new one and can force max-priority fields on it, posts it, and for a grouped bean posts a group
 * summary unless one with that summary id is already showing. Delayed jobs on PushWorker trim a
 * list of stored messages down to a display limit and cancel group summaries left with one or no
 * notification. The singleton holds the context last given to show and the cached manager, which
 * NotificationChannels also uses to create channels.
 */
package app.notify2

import logging.Logger2
import app.push.util.PushDeviceInfo
import app.push.util.PushWorker

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.tn.module.push.PushDrawable
import com.tn.module.push.TNPushManager
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.firebase.FirebasePushHelper
import com.tn.module.push.group.GroupManager
import com.tn.module.push.permanent.PermanentMmkv
import com.tn.module.push.room.PushOperationMsgHelper

import push.notification.PushNotifier

import java.util.Random

/**
 * Holds a Context in a static field. show overwrites it with the caller's context, and
 * getNotificationManager falls back to TNPushManager.application.
 */
@SuppressLint("StaticFieldLeak")
object NotificationEngine {

    private val TAG = "NotificationEngine"

    private var appContext: Context? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Delay before scheduleCancelGroup repeats a cancel. It is never changed in the shown code.
     */
    private var clearDelayMs = 3000L

    /**
     * The manager is cached after the first non-null lookup. If no context is available it stays
     * null, and the next call tries again.
     */
    fun getNotificationManager(): NotificationManager? {
        if (notificationManager == null) {
            if (null == appContext) {
                appContext = TNPushManager.application
            }
            notificationManager =
                appContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        }
        return notificationManager
    }

    fun show(context: Context?, builder: NotificationCompat.Builder?, notificationBean: NotificationBean) {
        if (context == null || builder == null) return
        // buildNotification builds the summary's PendingIntent from this stored context, so it
        // must be set before the group path runs.
        this.appContext = context
        // Removes the existing entry with the same tag and id, so the new post appears as a fresh
        // notification and does not update the old one in place.
        cancelNotification(notificationBean)
        val notification = applyMaxPriority(notificationBean, builder)
        showNotification(context, notification, notificationBean)
    }

    private fun showNotification(
        context: Context?,
        notification: Notification,
        bean: NotificationBean
    ) {
        if (context == null) return
        postNotification(notification, bean)
        postGroupIfNeeded(context, notification, bean)
    }

    /**
     * Changes legacy Notification fields after build. On Android 8 and above the channel decides
     * sound, vibration and importance, so these fields mostly matter on older devices.
     */
    private fun applyMaxPriority(
        notificationBean: NotificationBean,
        builder: NotificationCompat.Builder
    ): Notification {
        val notification = builder.build()
        if (notificationBean.needMaxPriority == true) {
            notification.visibility = Notification.VISIBILITY_PUBLIC
            notification.priority = Notification.PRIORITY_MAX
            notification.vibrate = longArrayOf(0, 300, 100, 300)
            notification.defaults = Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE
            // This assignment replaces every flag the builder set, such as FLAG_ONGOING_EVENT or
            // FLAG_GROUP_SUMMARY, and keeps only these two.
            notification.flags =
                Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS
        }
        return notification
    }

    private fun postNotification(notification: Notification, bean: NotificationBean) {
        try {
            // A notification is identified by its tag and id together, so each cancel call must
            // pass the same pair.
            getNotificationManager()?.notify(bean.groupTag, bean.notifyId, notification)
            Logger2.logger.log(TAG, "notify:" + bean.groupTag + ",notifyId:" + bean.notifyId)
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.log(TAG, it) }
        }
    }

    private fun postGroupIfNeeded(
        context: Context,
        notification: Notification,
        bean: NotificationBean
    ) {
        // Copies the built notification's channel id back into the bean so the summary is created
        // on the same channel as its child.
        if (bean.isGroup()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = notification.channelId
                if (!TextUtils.equals(channelId, bean.channelId)) {
                    bean.channelId = channelId
                }
            }
            createPostGroupSummary(context, bean)
        }
    }

    private fun createPostGroupSummary(context: Context, bean: NotificationBean) {
        if (!bean.isGroup()) {
            Logger2.logger.log(TAG, "No grouping")
            return
        }
        // Posts the summary only once. Any active notification with this id counts as already
        // posted, whatever its tag.
        if (isGroupSummaryActive(context, bean.groupSummaryId)) {
            Logger2.logger.log(TAG, "Current existing message")
            return
        }

        val groupCateBuilder = createGroupSummaryBuilder(context, bean)
        buildNotification(groupCateBuilder, bean).let {
            getNotificationManager()?.notify(bean.groupTag, bean.groupSummaryId, it)
            Logger2.logger.log(TAG, "handlerGroup" + bean.groupTag + ",groupSummaryId:" + bean.groupSummaryId)
        }
    }

    private fun createGroupSummaryBuilder(context: Context, bean: NotificationBean): NotificationCompat.Builder {
        Logger2.logger.log(
            TAG,
            "groupCategorize:groupKey:" + bean.groupKey + ",groupTag" + bean.groupTag + ",notifyId:" + bean.notifyId
        )
        return NotificationCompat.Builder(context, bean.channelId ?: "").apply {
            setSmallIcon(PushDrawable.ic_push_logo_black)
            setStyle(NotificationCompat.BigTextStyle())
            setAutoCancel(false)
            setGroup(bean.groupKey)
            setGroupSummary(true)
        }
    }

    /**
     * The title falls back to the content text when the title is empty. Tapping the summary fires
     * a launch intent from PushNotifier whose source is "g_id_" plus the summary id.
     */
    private fun buildNotification(
        builder: NotificationCompat.Builder,
        notificationBean: NotificationBean
    ): Notification {
        if (!TextUtils.isEmpty(notificationBean.contentTitle)) {
            builder.setContentTitle(notificationBean.contentTitle)
        } else if (!TextUtils.isEmpty(notificationBean.contentText)) {
            builder.setContentTitle(notificationBean.contentText)
        }
        if (!TextUtils.isEmpty(notificationBean.contentText)) {
            builder.setContentText(notificationBean.contentText)
        }
        val platform = "web"
        val from = "g_id_" + notificationBean.groupSummaryId
        val intent = PushNotifier.createLaunchIntent(
            appContext, notificationBean.groupKey, notificationBean.groupSummaryId, "", platform,
            from, false, false, notificationBean.prevId
        )
        // PendingIntents that match by intent and request code are reused, so a random request
        // code keeps each summary from reusing an earlier PendingIntent.
        val requestCode = Random().nextInt()
        val pendingIntentFlags = PushDeviceInfo.getPendingIntentFlags()
        val contentIntent = PendingIntent.getActivity(
            appContext,
            requestCode,
            intent,
            pendingIntentFlags
        )
        builder.setContentIntent(contentIntent)
        return builder.build()
    }

    /**
     * Compares only the notification id, not the tag.
     */
    private fun isGroupSummaryActive(context: Context, groupSummaryId: Int): Boolean {
        val manager = getNotificationManager()
        val activeNotifications = manager?.activeNotifications

        activeNotifications?.forEach { sbn ->
            if (sbn.id == groupSummaryId) return true
        }
        return false
    }

    /**
     * Cancels the same tag and id a second time after clearDelayMs, 3000 ms by default, on
     * PushWorker.
     */
    private fun scheduleCancelGroup(groupTag: String, notifyId: Int) {
        PushWorker.postDelayed(
            { cancelGroupNotificationDelayed(groupTag, notifyId) },
            clearDelayMs
        )
    }

    private fun cancelGroupNotificationDelayed(groupTag: String, notifyId: Int) {
        Logger2.logger.log(TAG, "tryClearNotification cancel notify groupTag:" + groupTag + ",notifyId:" + notifyId)
        cancelByGroupTag(groupTag, notifyId)
    }

    fun cancelNotification(notificationBean: NotificationBean) {
        try {
            val notifyId = notificationBean.notifyId
            getNotificationManager()?.cancel(notificationBean.groupTag, notifyId)
            Logger2.logger.log(TAG, "cancel:groupTag:" + notificationBean.groupTag + ",notifyId:" + notifyId)
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.log(TAG, it) }
        }
    }

    fun cancelByGroupTag(groupTag: String, notifyId: Int) {
        try {
            getNotificationManager()?.cancel(groupTag, notifyId)
            Logger2.logger.log(TAG, "cancel:groupTag" + groupTag + ",notifyId:" + notifyId)
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.log(TAG, it) }
        }
    }

    /**
     * Looks up the group by key and cancels its summary by that group's tag and summary id.
     */
    fun cancelGroupSummary(groupKey: String) {
        val alias = GroupManager.getInstanceLazy().getGroupByKey(groupKey)
        getNotificationManager()?.cancel(alias.groupTag, alias.groupSummaryId)
    }

    /**
     * Counts active notifications by group key, counting the summary itself. For keys found inside
     * cmsGroup's group key string, a count of 1 or less means the summary is alone or has one
     * child, and the summary is cancelled. For example, summary plus one child gives 2 and is
     * kept; once the child is dismissed, the count drops to 1 and the summary goes.
     */
    fun cancelOrphanedGroups() {
        val keyCount = HashMap<String, Int>()
        val manager = getNotificationManager()
        manager?.activeNotifications?.forEach { sbn ->
            val groupKey = sbn.notification.group
            if (groupKey != null) {
                if (keyCount.containsKey(groupKey)) {
                    // Same as adding 1 to the count. A new key starts at 1 in the else branch.
                    keyCount[groupKey] = (keyCount[groupKey] ?: 0) + 1
                } else {
                    keyCount[groupKey] = 1
                }
            }
        }
        keyCount.entries.forEach { entry ->
            if (GroupManager.getInstanceLazy().cmsGroup.groupKey?.contains(entry.key) == true) {
                if (entry.value <= 1) {
                    cancelGroupSummary(entry.key)
                }
            }
        }
    }

    /**
     * Loads messages with show status 3. The limit is the stored maximum, or 3 when that is 0 or
     * less. If the list is longer than the limit, entries are handled from the start of the list
     * until only the limit remain. For example, 5 entries and a limit of 3: index 0 leaves 4 and
     * goes on; index 1 leaves 3 and stops, so 2 entries are handled.
     */
    private fun trimGroupNotifications(groupTag: String?) {
        if (TextUtils.isEmpty(groupTag)) return
        val excludeList = PushOperationMsgHelper.dao.getListByShowStatus(3)
        val maxDisplayNum = PermanentMmkv.permanentMaxDisplayNum
        val keepThreshold = if (maxDisplayNum > 0)
            maxDisplayNum
        else
            3
        // groupTag is used as a message id. The !! cannot fail, because the empty check above has
        // already returned on null.
        val messageBean = PushOperationMsgHelper.dao.getByMsgId(groupTag!!)
        if (excludeList != null && excludeList.size > keepThreshold) {
            for ((index, message) in excludeList.withIndex()) {
                val notifyId = message.notifyId
                if (notifyId != null) {
                    val id = notifyId
                    // 是否显示，如果当前准备要显示的，最新的那条，不能取消显示
                    val showing = messageBean != null && messageBean.notifyId == id
                    if (!showing) {
                        // Cancels with the CMS group's tag, not the groupTag argument, because the
                        // tag must match the one the notification was posted with.
                        val empty = GroupManager.getInstanceLazy().cmsGroup.groupTag ?: ""
                        cancelByGroupTag(empty, id)
                        Logger2.logger.log(
                            TAG,
                            "cancel notify groupTag:" + empty + ",notifyId:" + message
                        )
                        // Repeats the cancel after clearDelayMs.
                        scheduleCancelGroup(empty, id)
                    }
                }
                // Status becomes 6 only for an invalid payload. Every handled message is still
                // written back.
                if (!FirebasePushHelper.validCmsPayload(message.msgId)) {
                    message.showStatus = 6
                }
                // A failed update is ignored, and trimming goes on with the next entry.
                try {
                    PushOperationMsgHelper.dao.update(message)
                } catch (e: Exception) {
                    // no-op
                }
                if (excludeList.size - (index + 1) <= keepThreshold) {
                    break
                }
            }
        }
    }

    private fun cancelOrphanedDelayed() {
        cancelOrphanedGroups()
    }

    private fun trimGroupDelayed(groupTag: String?) {
        trimGroupNotifications(groupTag)
    }

    /**
     * Runs the trim 500 ms later on PushWorker, not on the caller's thread.
     */
    fun scheduleTrim(groupTag: String?) {
        PushWorker.postDelayed(
            { trimGroupDelayed(groupTag) },
            500L
        )
    }

    /**
     * Runs orphaned-summary cleanup 999 ms later on PushWorker.
     */
    fun scheduleOrphanCleanup(context: Context?) {
        PushWorker.postDelayed(
            { cancelOrphanedDelayed() },
            999L
        )
    }

}
