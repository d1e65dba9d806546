/*
 * A service connection that hands the bound service's binder to a waiting thread through a
 * one-slot queue. awaitBinder may be called only once per instance and blocks until
 * onServiceConnected puts the binder.
 */
package adid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger2;

import java.util.concurrent.LinkedBlockingQueue;

public final class BlockingServiceConnection implements ServiceConnection {
    /**
     * Capacity 1, so a second connect before the first take blocks the callback thread in put.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public boolean bound = false;

    public final IBinder awaitBinder() throws InterruptedException {
        // Throws if awaitBinder has already run on this instance.
        if (!(!bound)) {
            throw new IllegalStateException("Check failed.".toString());
        }
        bound = true;

        return binderQueue == null ? null : binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            if (binderQueue!= null) {
                binderQueue.put(service);
            }
        } catch (InterruptedException e) {
            Logger2.instance.logThrowable(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // no-op
    }
}
