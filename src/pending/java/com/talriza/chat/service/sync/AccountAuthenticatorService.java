/*
 * Bound service that gives clients the binder of a single AccountAuthenticator and logs its own
 * creation and destruction.
 */
package com.talriza.chat.service.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talriza.chat.utils.Logger;

public class AccountAuthenticatorService extends Service {

    /**
     * Built during field initialization with this service as its argument, before onCreate runs;
     * every onBind returns the binder of this one instance.
     */
    private AccountAuthenticator authenticator = new AccountAuthenticator(this);

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("KA-AuthenticatorService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("KA-AuthenticatorService", "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }


}
