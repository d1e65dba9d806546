/*
 * Keeps the app process alive in two ways: it activates a third-party daemon library while this
 * service runs, and it schedules a periodic WorkManager job that tries to restart the daemon.
 * onCreate activates the daemon and registers the watchdog; onDestroy deactivates it. Every 15
 * minutes the WatchDog worker calls startDaemonIfNeeded. That method stops when activation returns
 * true and backs off when the main process is still listed. Otherwise it starts the daemon by a
 * path chosen from the Android version.
 */
package com.talriza.chat.service.keepalive;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.daemon.sdk.core.DaemonManager;
import com.daemon.sdk.core.KeepAliveHelper;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DaemonPersistService extends Service {
    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();

        // 激活第三方守护进程
        DaemonManager.activate(this);

        // Passes the application context so the scheduled work holds no reference to this service.
        scheduleWatchDog(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d("KA-DaemonPersistService", "onStartCommand|action=" + action);
            if ("startDaemon".equals(action)) {
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregistered only when set, and cleared so a repeated destroy cannot unregister it
        // twice.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        // 取消激活第三方守护进程
        DaemonManager.deactivate(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void scheduleWatchDog(Context context) {
        // The period is 15 * 60 * 1000 = 900000 ms, or 15 minutes. The first run waits 15 seconds,
        // and a retry would wait 10 seconds, growing linearly with each attempt.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WatchDog.class, 15 * 60 * 1000, TimeUnit.MILLISECONDS)
                .addTag("KA-WatchDog").setInitialDelay(15, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS).build();
        // REPLACE under the fixed name "msfWork" means each service creation cancels the previous
        // schedule, so at most one watchdog chain exists.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("msfWork", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void startForegroundDaemon(@NonNull Context mContext) {
    }

    /**
     * Static so the worker can call it without a service instance; a null context falls back to
     * the application context.
     */
    private static void startDaemonIfNeeded(@Nullable Context mContext) {
        if (mContext == null) {
            mContext = VshowApplication.getAppContext();
        }
        boolean b = DaemonManager.activate(mContext);
        // When activate returns true, only a log is written and no daemon is started.
        if (b) {
            Log.d("KA-DaemonPersistService", "forbidden run startDaemon");
        } else {
            if (mContext == null) {
                mContext = VshowApplication.getAppContext();
            }
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                Log.d("KA-DaemonPersistService", "can not get am");
                return;
            }
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // Scans running processes for the main package name. If it is found, the daemon is
            // deactivated and nothing is started.
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if ("com.talriza.chat".equals(info.processName)) {
                    DaemonManager.deactivate(mContext);
                    Log.d("KA-DaemonPersistService", "main process still exist");
                    return;
                }
            }

            // From Android O onward the foreground path is taken; older versions start the daemon
            // through KeepAliveHelper with false as its flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundDaemon(mContext);
            } else {
                KeepAliveHelper.startDaemon(mContext, false, "KA-DaemonPersistService");
            }
        }
    }

    /**
     * Public and static with a (Context, WorkerParameters) constructor, so WorkManager can create
     * it by reflection.
     */
    public static class WatchDog extends Worker {

        public WatchDog(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public ListenableWorker.Result doWork() {
            LogUtils.info("KA-WatchDog", "Run Initialize worker!");
            DaemonPersistService.startDaemonIfNeeded(null);
            // Always reports success, so runs follow the regular period and the backoff policy is
            // never applied.
            return ListenableWorker.Result.success();
        }
    }
}
