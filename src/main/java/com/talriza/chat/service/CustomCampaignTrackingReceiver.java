/*
 * Receives install-referrer broadcasts, passes each one on to AppMeasurementReceiver, then saves
 * the referrer string in AccountManager.
 */
package com.talriza.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.measurement.AppMeasurementReceiver;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.utils.AccountManager;

public class CustomCampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the broadcast to AppMeasurement as well.
        new AppMeasurementReceiver().onReceive(context, intent);
        // A missing extra gives null, which TextUtils.isEmpty below treats the same as an empty
        // string.
        String referrer = intent.getStringExtra("referrer");
        LogUtils.debugWithTag("ReferralReceiver"," "+referrer);
        // A referrer already stored is never overwritten, so only the first non-empty value
        // received is kept.
        if (!TextUtils.isEmpty(referrer) && TextUtils.isEmpty(AccountManager.getInstance().getReffer())){
            AccountManager.getInstance().setReffer(referrer);
        }
    }
}
