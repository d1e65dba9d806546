/*
 * Handles broadcasts for the permanent notification. Both the dismissed and clear actions cancel
 * it through SyncManager, and only the clear action also stores the current time in
 * AppPreferences.
 */
package com.melvirex.sdk.transition

import logging.Logger2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talriza.chat.data.SyncManager
import com.talriza.chat.utils.AppPreferences

class ClearNotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null action, which matches neither string, so only the log line
        // runs.
        val action = intent?.action
        Logger2.log("ClearNotificationBroadcastReceiver", "packageName ${context?.packageName}")
        if (action == "com.talriza.chat.notify.permanent.dismissed" || action == "com.talriza.chat.notify.permanent.clear") {
            SyncManager.getInstance().cancelPermanentNotification()

            if (action == "com.talriza.chat.notify.permanent.clear") {// 用户主动清除时记录时间
                AppPreferences.getInstance().setPermanentClearTime(System.currentTimeMillis())
            }
        }
    }
}
