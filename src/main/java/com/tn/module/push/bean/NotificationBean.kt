/*
 * Mutable serializable set of settings from which a notification is built: texts, icons, flags,
 * custom views, intents, sound and grouping data. By default it auto-cancels, shows heads-up and
 * on the lock screen, uses private visibility and plays no sound.
 */
package com.tn.module.push.bean

import android.app.PendingIntent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import com.tn.module.push.PushDrawable
import java.io.Serializable

@Keep
class NotificationBean : Serializable {
    var notifyId: Int = 0
    /**
     * 通知的标签
     */
    var tag: String = "default"
    var channelId: String? = null
    var contentTitle: String? = null
    var contentText: String? = null
    var largeIcon: Bitmap? = null
    var isAutoCancel: Boolean = true
    var ticker: String? = null
    var isShowInLock: Boolean = true
    var isOngoing: Boolean = false
    var isPlaySound: Boolean = false
    var prevId: String? = null
    /**
     * Holds a NotificationCompat visibility constant despite its name.
     */
    var style: Int = NotificationCompat.VISIBILITY_PRIVATE
    var isOnlyOne: Boolean = false
    var isHeadsUp: Boolean = true
    var layoutId: Int = 0
    var smallIcon: Int = PushDrawable.ic_push_logo_black
    var time: Long = 0
    var color: Int = 0
    var customContentView: RemoteViews? = null
    var customBigContentViewExpanded: RemoteViews? = null
    var customHeadsUpContentView: RemoteViews? = null

    var groupKey: String? = null
    /**
     * Defaults to 0, so isGroup returns false until a group summary id is set.
     */
    var groupSummaryId: Int = 0
    var groupTag: String? = null

    /**
     * Nullable, so it can stay unset as a third state beside true and false.
     */
    var needMaxPriority: Boolean? = null
    var isPermanent: Boolean = false
    var bigPicture: Bitmap? = null
    var bigText: String? = null
    var messageId: String? = null
    var fromType: String? = null
    var messageType: String? = null
    var contentIntent: PendingIntent? = null
    var deleteIntent: PendingIntent? = null
    var soundUri: Uri? = null

    // Returns the time, falling back to now when it was never set.
    fun getTimes(): Long {
        // Zero or negative counts as unset, and the current time is written back, so repeated
        // calls return the same timestamp rather than a new one each time.
        if (time <= 0L) {
            time = System.currentTimeMillis()
        }
        return time
    }

    // group summary ids lie in 3201..3203
    fun isGroup(): Boolean {
        return 3201 <= groupSummaryId
                && groupSummaryId <= 3203
    }
}
