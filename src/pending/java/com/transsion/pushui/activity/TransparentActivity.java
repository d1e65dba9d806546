/*
 * Runs a short-lived activity that initialises the push context and tracker and makes the status
 * and navigation bars transparent. It then acts on its intent. A notification-click flag hands the
 * intent to `NotificationClickUtils`. Otherwise, a "message" extra is parsed as a `PushMessage`,
 * serialised again, and passed to a service with service type "message". The `finally` block
 * finishes the activity on every path.
 */
package com.transsion.pushui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import core.ContextHolder;

import com.transsion.json.JsonUtils;
import com.transsion.push.bean.PushMessage;
import com.transsion.push.tracker.Tracker;
import com.transsion.push.utils.NotificationClickUtils;
import com.transsion.push.utils.PushLogUtils;
import com.transsion.push.utils.ServiceUtils;
import com.transsion.push.utils.StatusBarUtils;

public class TransparentActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ContextHolder.init(this.getApplicationContext());
            Tracker.getInstance().init();
            StatusBarUtils.setStatusBarColor(this, android.R.color.transparent);
            StatusBarUtils.setStatusBarLightMode(this.getWindow(), true);
            StatusBarUtils.setNavigationBarColor(this, android.R.color.transparent);
            StatusBarUtils.setNavigationBarLightMode(this, true);
            // This early return still reaches `finally`, so the activity closes.
            if (getIntent().getBooleanExtra("extra_noti_click", false)) {
                NotificationClickUtils.handleClick(this.getApplicationContext(), getIntent());
                return;
            }
            String message = getIntent().getStringExtra("message");
            if (!TextUtils.isEmpty(message)) {
                // A malformed message that makes parsing throw is caught below, and then no
                // service is started.
                PushMessage pushMessage = JsonUtils.fromJson(message, PushMessage.class);

                Bundle bundle = new Bundle();
                bundle.putString("message", JsonUtils.toJson(pushMessage));
                bundle.putString("service_type", "message");

                ServiceUtils.startTargetIntentService(ContextHolder.getContext(), bundle);
            }
        } catch (Exception e) {
            // Any exception is logged with its message only and then swallowed.
            PushLogUtils.LOG.i("Transparent page exception，e:" + e.getMessage());
        } finally {
            this.finish();
        }
    }
}
