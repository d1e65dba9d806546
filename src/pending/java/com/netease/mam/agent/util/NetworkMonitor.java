/*
 * Listens for connectivity-change broadcasts and, for each one, queues mRunnable on a single
 * background thread, so that work runs off the broadcast thread. start registers a receiver on the
 * given Context. If registration throws, the failure is recorded for isRegisterFailed, the
 * receiver reference is dropped and the message is passed to g.v. stop unregisters the receiver
 * when one is held and then clears the Context, so a later start must supply a Context again.
 */
package com.netease.mam.agent.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkMonitor {
    private Context context;
    private ConnectionChangeReceiver connectionReceiver;
    private boolean registerFailed = false;
    /**
     * One worker thread runs queued tasks in submission order, so a burst of broadcasts never runs
     * mRunnable concurrently.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            i.p(NetworkMonitor.this.context);
            com.netease.mam.agent.netdiagno.a_2.u();
            e.u();
            a_2.ay();
        }
    };

    public NetworkMonitor() {
    }

    public void start(Context ctx) {
        this.context = ctx;
        this.connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        try {
            ctx.registerReceiver(this.connectionReceiver, filter);
        } catch (Exception ex) {
            this.registerFailed = true;
            this.connectionReceiver = null;
            g.v(ex.getMessage());
        }

    }

    /**
     * After a failed start the receiver is null, so nothing is unregistered here.
     */
    public void stop() {
        if (this.context != null && this.connectionReceiver != null) {
            this.context.unregisterReceiver(this.connectionReceiver);
            this.connectionReceiver = null;
        }

        this.context = null;
    }

    boolean isRegisterFailed() {
        return this.registerFailed;
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        public ConnectionChangeReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                NetworkMonitor.this.singleThreadExecutor.submit(NetworkMonitor.this.mRunnable);
            }

        }
    }
}
