/*
 * Keeps a permanent notification shown for a caller that binds to or starts the service. A start
 * command with the permanent video action, a bind, and the binder's updateNotification all lead
 * into showPermanentNotification. That method either calls refreshWebShootNotification when
 * isToolPermanent is set, or parses the JSON into a PermanentNotification and shows it through
 * PermanentNotifyHelper. The binder holds the service weakly and ignores calls once it is gone.
 * keepAlive registers a receiver for the clear and dismissed broadcasts when PendingIntentFlags
 * allows it, and onDestroy unregisters that receiver.
 */
package com.melvirex.sdk.transition;

import logging.Logger2;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.daemon.sdk.core.service.RemotePermanentService;
import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.ui.notification.NotificationReceiver;
import com.talriza.chat.ui.notification.PermanentNotifyHelper;

import json.JsonUtils;
import intentflags.PendingIntentFlags;

import java.lang.ref.WeakReference;

public class PermanentVideoService extends Service{

    private ClearNotificationBroadcastReceiver clearReceiver = null;

    private ServiceBinder binder = null;

    /**
     * Missing extras default to false, null and 0L; the id is read from the "time" extra.
     */
    private int startFromIntent(Intent intent) {
        boolean isToolPermanent = intent.getBooleanExtra("isToolPermanent", false);
        String json = intent.getStringExtra("json");
        long id = intent.getLongExtra("time", 0L);
        return showPermanentNotification(isToolPermanent, json, id);
    }

    /**
     * Always returns START_NOT_STICKY, so the system does not recreate the service with a null
     * intent after killing it. Any exception from parsing or showing is logged and swallowed.
     */
    private int showPermanentNotification(boolean isToolPermanent, String json, long id) {
        try {
            if (isToolPermanent) {
                dismissPermanentNotification();
                return START_NOT_STICKY;
            }
            PermanentNotification pn = JsonUtils.fromJson(json, PermanentNotification.class);
            if (pn == null) {
                return START_NOT_STICKY;
            }
            PermanentNotifyHelper helper = new PermanentNotifyHelper(this, true);
            helper.show(pn, id);
        } catch (Exception e) {
            Logger2.error("PermanentVideoService", "onStartCommand showPermanentNotification2", e);
        }
        return START_NOT_STICKY;
    }


    /**
     * Returns early while a receiver is held, so repeated keepAlive calls register only once.
     */
    private void registerNotificationReceiver() {
        if (clearReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talriza.chat.notify.permanent.clear");
        intentFilter.addAction("com.talriza.chat.notify.permanent.dismissed");
        try {
            clearReceiver = new ClearNotificationBroadcastReceiver();
            registerReceiver(clearReceiver, intentFilter);
        } catch (Exception e) {
            Logger2.error("PermanentVideoService", "registerNotificationReceiver", e);
        }
    }

    private void dismissPermanentNotification() {
        PermanentNotifyHelper helper = new PermanentNotifyHelper(this, true);
        helper.refreshWebShootNotification();
    }


    /**
     * Clearing the field after unregistering lets a later keepAlive register again; a failure is
     * logged.
     */
    private void unregisterNotificationReceiver() {
        try {
            if (clearReceiver != null) {
                unregisterReceiver(clearReceiver);
                clearReceiver = null;
            }
        } catch (Exception e) {
            Logger2.error("PermanentVideoService", "unregisterNotificationReceiver", e);
        }
    }

    public void registerReceiverIfNeeded() {
        if (PendingIntentFlags.isEnabled()) {
            registerNotificationReceiver();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also shows or refreshes the notification from the bind intent's extras, then
        // returns the binder created in onCreate.
        startFromIntent(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        // Drops the binder, removes the receiver and schedules NotificationReceiver's
        // cleanup of empty groups before the service goes.
        binder = null;
        unregisterNotificationReceiver();
        NotificationReceiver.Companion.scheduleCleanup(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, or an action other than the permanent video one, does nothing and returns
        // START_NOT_STICKY.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        if (!"com.melvirex.sdk.notification.permanent.video".equals(action)) {
            return START_NOT_STICKY;
        }

        return startFromIntent(intent);
    }

    private static class ServiceBinder extends RemotePermanentService.Stub {
        /**
         * Held weakly so a binder still referenced by a remote client does not keep a destroyed
         * service in memory; each call checks for null first.
         */
        private WeakReference<PermanentVideoService> serviceRef;

        public ServiceBinder(PermanentVideoService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void updateNotification(boolean isToolPermanent, String json, long timeDiff)
                throws RemoteException {
            Logger2.log("PermanentVideoService", "json= " + json);
            PermanentVideoService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // timeDiff takes the same slot as the start intent's "time" extra.
            service.showPermanentNotification(isToolPermanent, json, timeDiff);
        }

        @Override
        public void stopForeground(boolean removeNotification) throws RemoteException {
            PermanentVideoService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // Delegates to Service.stopForeground, which also removes the notification when
            // removeNotification is true.
            service.stopForeground(removeNotification);

        }

        @Override
        public void keepAlive() throws RemoteException {
            PermanentVideoService service = serviceRef.get();
            if (service == null) {
                return;
            }
            service.registerReceiverIfNeeded();
        }
    }
}
