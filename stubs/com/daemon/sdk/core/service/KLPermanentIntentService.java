// Stand-in for the daemon keep-alive SDK (com.daemon.sdk, proprietary, not served): the SDK's bindable
// keep-alive service. Process keep-alive tricks are the SDK's own device-level work and are not rebuilt:
// binding works, keepAlive() and the notification calls do nothing.
package com.daemon.sdk.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KLPermanentIntentService extends Service {
    private final RemotePermanentService.Stub binder = new RemotePermanentService.Stub() {
        @Override
        public void keepAlive() {
        }

        @Override
        public void updateNotification(boolean isToolPermanent, String json, long timeDiff) {
        }

        @Override
        public void stopForeground(boolean removeNotification) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
