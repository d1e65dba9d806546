/*
 * Broadcast receiver tied to one ActivityHost that closes the host's activity in three cases: a
 * locale change, an app-exit broadcast addressed to this package, or a camera-pop broadcast when
 * the host carries the camera flag. A flag guards register and unregister, so repeated calls take
 * effect at most once.
 */
package com.talriza.chat.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.base.page.ActivityHost;

public class LanguageReceiver extends BroadcastReceiver {
    private final ActivityHost host;
    private boolean registered = false;

    public LanguageReceiver(ActivityHost host) {
        this.host = host;
    }

    /**
     * Skips a host that is already finishing and swallows any exception thrown while exiting.
     */
    private void finishHostActivity() {
        try {
            if (host != null && !host.isActivityFinishing()) {
                host.exitActivity();
            }
        } catch (Exception e) {
        }
    }

    public void register() {
        if (!registered && host != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction("action_exit_app_chat");
            filter.addAction("action_pop_camera_activity");
            // Registered on the host's activity, so unregister goes through that same activity.
            host.getActivity().registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered && host!=null) {
            try {
                host.getActivity().unregisterReceiver(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reset even when unregisterReceiver throws, so register may run again.
            registered = false;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action= intent.getAction();
        if(TextUtils.isEmpty(action)){
            return;
        }

        if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            //语言变化，关闭当前activity
            finishHostActivity();
        } else if ("action_exit_app_chat".equals(action)) {
            //只处理本应用发出的广播
            String pkgName = intent.getPackage();
            // Only intents whose package was set to this app's package pass; an intent with no
            // package gives null and is ignored.
            if (TextUtils.equals(pkgName, context.getPackageName())) {
                finishHostActivity();
            }
        } else if ("action_pop_camera_activity".equals(action)){
            if(host!=null && host.isCameraActivityFlag()){
                finishHostActivity();
            }
        }
    }
}
