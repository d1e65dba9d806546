/*
 * Registers a notification channel with the id "resident_id" on Android O and later. Any exception
 * raised while doing so is caught, and only its message, if there is one, is logged.
 */
package com.tn.lib.afedit.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

internal object NotificationHelper {
    val CHANNEL_ID_RESIDENT = "resident_id"

    @SuppressLint("WrongConstant")
    fun createResidentChannel(context: Context) {
        try {
            val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from API 26. On older versions the method fetches
            // the manager and does nothing else.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_MIN

                val channel = NotificationChannel(
                    CHANNEL_ID_RESIDENT, "resident_notification",
                    importance
                )

                // VISIBILITY_SECRET keeps notifications posted to this channel off the lock
                // screen.
                channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                mNotificationManager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            e.message?.let {
                LogUtils2.logError(it)
            }
        }
    }

}
