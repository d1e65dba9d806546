/*
 * Writes one info log line, tagged InnerRecevier, for each broadcast of the two registered
 * actions. A null intent or any other action is ignored.
 */
package com.talriza.chat.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talriza.chat.base.log.LogUtils;

/**
 * Registered by StartupMainProcess for ACTION_CLOSE_SYSTEM_DIALOGS (home / recent-apps key) and
 * ACTION_APP_ERROR; logs what arrives.
 */
public class InnerRecevier extends BroadcastReceiver {

    private static final String TAG = "InnerRecevier";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // getStringExtra yields null when the extra is absent, so the line then reads "reason
            // null".
            LogUtils.infoWithTag(TAG, "close system dialogs, reason " + intent.getStringExtra("reason"));
        } else if (Intent.ACTION_APP_ERROR.equals(action)) {
            LogUtils.infoWithTag(TAG, "app error");
        }
    }
}
