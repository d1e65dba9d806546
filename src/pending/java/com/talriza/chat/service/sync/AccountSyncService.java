/*
 * Bound service that gives clients the binder of one AccountSyncAdapter, shared by every instance
 * of this service in the process.
 */
package com.talriza.chat.service.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talriza.chat.utils.Logger;

public class AccountSyncService extends Service {

    private static final Object syncAdapterLock = new Object();
    private static AccountSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static adapter is created once under the lock, so repeated or concurrent onCreate
        // calls reuse the first adapter; onDestroy never releases it.
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
            }
        }
        Logger.debug("KA-SyncService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("KA-SyncService", "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having set syncAdapter, and Android runs onCreate before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }
}
