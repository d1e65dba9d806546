/*
 * Starts the app's background keep-alive work on each broadcast it receives: on Android O and
 * later through LongRunningJobService, and on earlier versions by starting LongRunningService
 * directly.
 */
package com.talriza.chat.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.talriza.chat.VshowApplication;

public class LannetroReceiver extends BroadcastReceiver {
    public static String TAG = "LannetroReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "on Receive");
        // A refused start throws SecurityException or IllegalStateException. Both are only logged,
        // so the broadcast ends without retrying.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                LongRunningJobService.start(VshowApplication.getInstance());
            }else{
                Intent i = new Intent(VshowApplication.getInstance(), LongRunningService.class);
                VshowApplication.getInstance().startService(i);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Process is bad");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Process is bad java.lang.IllegalStateException");
        }
    }
}
