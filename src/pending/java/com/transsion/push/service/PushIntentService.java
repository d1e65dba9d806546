/*
 * Runs each delivered Intent on the IntentService worker thread by passing it to a_2.a, and logs
 * creation and teardown. onCreate passes the application context to a setup call before any Intent
 * is handled. Redelivery is enabled, so an Intent whose handling was cut short by the process
 * dying is delivered again on restart.
 */
package com.transsion.push.service;

import android.app.IntentService;
import android.content.Intent;

import com.transsion.push.utils.PushLogUtils;

public class PushIntentService extends IntentService {
    public PushIntentService() {
        super(PushIntentService.class.getName());
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLogUtils.LOG.a("PushIntentService---------->onCreate");
        com.transsion.core.a_2.a(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        PushLogUtils.LOG.a("PushIntentService---------->onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushLogUtils.LOG.a("PushIntentService ---> onHandleWork");
        a_2.a(intent);
    }
}
