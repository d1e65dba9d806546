/*
 * Keeps a binding to LongRunningService and restores it when that binding drops. onCreate builds
 * the binder that onBind returns, a ServiceConnection and a Handler, then binds with
 * BIND_ABOVE_CLIENT. When the connection reports a disconnect, it passes a LongRunningService
 * intent to a_2.a and binds again with BIND_IMPORTANT, reusing the same connection object.
 * onDestroy removes pending Handler work and unbinds, then nulls the connection so it cannot be
 * unbound a second time.
 */
package com.talriza.chat.service.keepalive;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talriza.chat.utils.Logger;
import com.talriza.chat.ui.receiver.LongRunningService;

/**
 * 守护进程
 */
public class DaemonService extends Service {

    /**
     * Created in onCreate and handed to every client by onBind; Android runs onCreate before
     * onBind, so it is set by then.
     */
    private IBinder binder;
    private ServiceConnection connection;
    private Handler handler;

    public DaemonService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int sdkInt = Build.VERSION.SDK_INT;
        Log.e("KA-DaemonService", "onCreate");
        binder = new RemoteServiceBinder();
        connection = new LocalServiceConnection();
        handler = new Handler();
        // Binds at creation so the link to LongRunningService exists from the start;
        // BIND_ABOVE_CLIENT marks LongRunningService as more important than this service.
        bindService(new Intent(getApplicationContext(), LongRunningService.class),
                connection,
                Context.BIND_ABOVE_CLIENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("KA-DaemonService", "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand may then receive a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("KA-DaemonService", "onDestroy");
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // The null check and reset prevent a second unbind of the same connection, which Android
        // rejects with IllegalArgumentException.
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
        super.onDestroy();
    }

    class RemoteServiceBinder extends IDaemonService.DaemonServiceStub {
        @Override
        public void logMessage(String msg) {
            Log.e("KA-DaemonService", msg);
        }
    }


    class LocalServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.e("KA-DaemonService", "LocalService connected!");
            // A null result skips the call, and a RemoteException from logMessage is only printed.
            IDaemonService daemonService = IDaemonService.DaemonServiceStub.asInterface(binder);
            if (daemonService != null) {
                try {
                    daemonService.logMessage("Remote");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("KA-DaemonService", "LocalService disconnect");
            try {
                // An IllegalArgumentException from restarting or rebinding is caught and logged so
                // it does not escape the disconnect callback.
                startWorkService();
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            }
        }

        private void startWorkService() {
            Context context = getApplicationContext();
            Log.e("KA-DaemonService", "startWorkService Connection=" + connection);
            Intent serverIntent = new Intent(context, LongRunningService.class);
            android.support.v4.content.a_2.a(context, serverIntent);
            // The same connection object is reused, so its callbacks fire again for the new
            // binding; this rebind uses BIND_IMPORTANT, not the BIND_ABOVE_CLIENT used in
            // onCreate.
            bindService(new Intent(context, LongRunningService.class),
                    connection,
                    Context.BIND_IMPORTANT);
        }
    }
}
