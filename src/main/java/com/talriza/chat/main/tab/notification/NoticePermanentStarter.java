/*
 * Static helpers that bind the daemon's permanent service and report notice-guide statistics.
 * Binding uses BIND_AUTO_CREATE, so the service is created if needed. Once connected, the binder
 * is wrapped with the AIDL stub and asked to keepAlive.
 */
package com.talriza.chat.main.tab.notification;

import logging.Logger2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.daemon.sdk.core.service.KLPermanentIntentService;
import com.daemon.sdk.core.service.RemotePermanentService;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;

import testing.MonkeyDetector;

public class NoticePermanentStarter {

    public static void bindDaemonService(Context context) {
        context.bindService(new Intent(context, KLPermanentIntentService.class),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            // Runs on the main thread when the connection is made; a
                            // RemoteException from the remote call is only printed.
                            RemotePermanentService.Stub.asInterface(service).keepAlive();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Any exception from binding, such as a SecurityException, is swallowed, so callers never see
     * a failure, and the log line is written only when binding did not throw.
     */
    public static void startNoticePermanent(Context context) {
        try {
            bindDaemonService(context);
            Logger2.Companion.log("NoticePermanentControlTAG", "startNoticePermanent");
        }catch (Exception e){

        }
    }

    /**
     * 上报常驻通知引导统计事件
     *
     * @param noticeStatus 作为 item_type 上报
     * @param isCLick      true 时 item_id 为 "1"，否则为 "0"
     */
    public static void reportItemEvent(int noticeStatus, boolean isCLick) {
        // Nothing is sent while MonkeyDetector reports a monkey test run, which keeps automated
        // taps out of the statistics.
        if (MonkeyDetector.isUserMonkey()){
            return;
        }
        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100282);
        event1Min.item_type = String.valueOf(noticeStatus);
        event1Min.item_id = isCLick ? "1" : "0";
        StatisticsManager.getInstance().sendOrQueue(event1Min, true);
    }
}
