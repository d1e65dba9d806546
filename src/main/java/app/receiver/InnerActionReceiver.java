/*
 * Ties a broadcast receiver to activities so that the inner action broadcast can finish them.
 * onActivityCreated picks one path: an activity opting to close sends the broadcast, one excluding
 * the receiver does nothing, and any other activity gets the receiver registered. The receiver
 * field is built once, bound to the activity passed at that moment, and only unregisterReceiver
 * clears it.
 */
package app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.monkey.MonkeyExclusion;
import testing.MonkeyDetector;

public class InnerActionReceiver {

    public static final String ACTION_INNER_MODULE_ACTION = "lannetro_inner_action";
    private BroadcastReceiver receiver = null;


    /**
     * An existing receiver is registered again unchanged, so it stays bound to the activity it was
     * first built for.
     */
    private void registerReceiver(Activity activity) {


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INNER_MODULE_ACTION);

        if (receiver == null) {
            createReceiver(activity);
        }

        activity.registerReceiver(receiver, intentFilter);
    }

    private void sendCloseBroadcast(Activity activity) {
        Intent intent = new Intent(ACTION_INNER_MODULE_ACTION);
        // The broadcast is limited to one package, and the receiver accepts only intents carrying
        // that same package.
        intent.setPackage("com.talriza.chat.base");
        activity.sendBroadcast(intent);
    }

    public void onActivityCreated(Activity actObj) {
        if (actObj == null) {
            return;
        }

        if (actObj instanceof MonkeyExclusion) {
            MonkeyExclusion monkeyExclusion = (MonkeyExclusion) actObj;
            // This check runs before excludeReceiver, so an activity asking for both sends the
            // broadcast and never registers.
            if (monkeyExclusion.closeInMonkey()) {
                sendCloseBroadcast(actObj);
                return;
            }
            if (monkeyExclusion.excludeReceiver()) {
                return;
            }
        }

        registerReceiver(actObj);
    }

    public void unregisterReceiver(Activity activity) {
        if (activity == null) {
            return;
        }

        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // Finishes the given activity when the inner close action arrives during a monkey run
    private void createReceiver(Activity activity) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (TextUtils.equals("com.talriza.chat.base", intent.getPackage())) {
                    if (ACTION_INNER_MODULE_ACTION.equals(intent.getAction())) {

                        if (MonkeyDetector.isUserMonkey() &&!activity.isFinishing()) {
                            activity.finish();
                        }


                    }
                }

            }
        };

    }

}
