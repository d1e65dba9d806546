/*
 * Handles notification broadcasts by action string and ignores any other action. A dismissed
 * action cancels the notification through NotificationUtil using the application instance. A
 * permanent-refresh action asks SyncManager for the permanent notification. When its callback
 * reports true, the receiver reports an event for the PermanentNotification stored in the intent's
 * "permanent_data" extra. A permanent-start action opens LaunchActivity with the broadcast's
 * extras, then requests the permanent notification without a callback.
 */
package com.talriza.chat.ui.notification;

import logging.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.ui.activity.LaunchActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.talriza.chat.notify.dismissed".equals(action)) {
            NotificationUtil.cancelFromIntent(VshowApplication.getInstance(), intent);
        } else if ("com.talriza.chat.notify.permanent.refresh".equals(action)) {
            Logger2.Companion.log("NotificationReceiver", "onReceive getPermanentNotification action= " + action + " threadId= " + Thread.currentThread().getId());
            SyncManager manager = SyncManager.getInstance();
            // The lambda captures the original intent, so its extras are read only when
            // SyncManager delivers the result.
            manager.requestPermanentNotificationWithCallback(true, (result) -> {
                refreshPermanentData(intent, result);
            });
        } else if ("com.talriza.chat.notify.permanent.start".equals(action)) {
            Intent launchIntent = new Intent(context, LaunchActivity.class);
            launchIntent.putExtras(intent);
            // SINGLE_TOP with CLEAR_TOP reuses an existing LaunchActivity instead of stacking a
            // new one. NEW_TASK is needed because a receiver's context is not an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(launchIntent);

            Logger2.Companion.log("NotificationReceiver", "onReceive getPermanentNotification action= " + action + " threadId= " + Thread.currentThread().getId());
            SyncManager manager = SyncManager.getInstance();
            manager.requestPermanentNotification(true);
        }
    }

    private static void refreshPermanentData(Intent intent, Boolean result) {
        // The event is reported only for a true result with a present "permanent_data" extra.
        if (result) {
            PermanentNotification data = (PermanentNotification) intent.getSerializableExtra("permanent_data");
            if (null != data) {
                StringBuilder sb = new StringBuilder();
                sb.append("refresh permanent data ").append(data.id);
                StatisticsManager.reportNotificationEvent(100126, data, null);
            }
        }
    }
}
