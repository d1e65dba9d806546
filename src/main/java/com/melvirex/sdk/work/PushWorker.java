/*
 * Runs as a WorkManager job that reads the string "dataJson" and the int "action" from its input
 * data, passes them to sendPushReceivedBroadcast, and reports success whatever that step does.
 */
package com.melvirex.sdk.work;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import logging.Logger2;

public class PushWorker extends Worker {
    public static String logTag = "CallMainHelper";
    public PushWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Logger2.log(logTag, "doWork------ begin");
        String dataJson = getInputData().getString("dataJson");
        // A missing action key yields 0, which the broadcast step ignores.
        int action = getInputData().getInt("action", 0);
        sendPushReceivedBroadcast(getApplicationContext(), dataJson, action);
        return ListenableWorker.Result.success();
    }

    private void sendPushReceivedBroadcast(Context context, String pMessage, int action){
        // Only action 8 sends anything. The broadcast is limited to this app's package and carries
        // the JSON under EXTRA_PUSH_DATA. Any exception is logged rather than failing the work.
        if (action == 8){
            try {
                Logger2.log(logTag, "ACTION_PUSH_RECEIVED");
                Intent broadCastReceiver = new Intent("com.galviza.lannetro.ACTION_PUSH_RECEIVED");
                broadCastReceiver.setPackage(context.getPackageName());
                broadCastReceiver.putExtra("EXTRA_PUSH_DATA", pMessage);
                context.sendBroadcast(broadCastReceiver);
            } catch (Exception e) {
                Log.e(logTag, e.getMessage(), e);
            }
        }
    }

}
