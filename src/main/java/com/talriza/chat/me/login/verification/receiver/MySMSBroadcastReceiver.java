/*
 * Receives SMS Retriever broadcasts and passes each outcome to one optional listener: the message
 * text on success, or an error text carrying the status code on timeout or any other status.
 */
package com.talriza.chat.me.login.verification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.talriza.chat.base.log.LogUtils;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    private SmsListener listener;
    private String tag = "MainActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored. The status is read from the extras under
        // the SMS Retriever status key.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    LogUtils.debugWithTag(tag, "string received");
                    // With no listener set, the outcome is only logged and then lost, because
                    // nothing is stored for a listener added later.
                    if (listener != null) {
                        listener.onSmsReceived(message);
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    LogUtils.debugWithTag(tag, "timeout:" + status.getStatusCode());
                    if (listener != null) {
                        // The error text is a prefix plus the numeric status, for example "Err
                        // timeout:15", since CommonStatusCodes.TIMEOUT is 15.
                        listener.onSmsError("Err timeout:" + status.getStatusCode());
                    }
                    break;
                default:
                    LogUtils.debugWithTag(tag, "other:" + status.getStatusCode());
                    if (listener != null) {
                        listener.onSmsError("Err other:" + status.getStatusCode());
                    }
                    break;
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    public interface SmsListener {
        /**
         * 接收到短信
         */
        void onSmsReceived(String message);

        void onSmsError(String errDesc);
    }
}
