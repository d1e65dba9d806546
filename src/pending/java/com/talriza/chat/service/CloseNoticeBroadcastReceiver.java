/*
 * Hands every received intent, with its context, to NotificationHelper.handleCloseNotice and does
 * nothing else.
 */
package com.talriza.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talriza.chat.util.NotificationHelper;

public class CloseNoticeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.handleCloseNotice(context, intent);
    }
}
