/*
 * Runs a pre-Android-O background service that performs a sync pass on each start command while a
 * user is logged in. The pass requests post-video notices, polls for notifications at most every
 * ten minutes, and reports tokens once their daily check is due. startKeepAlive picks
 * LongRunningJobService on O and later and this service otherwise. On O and later, onCreate
 * returns before any setup, so the binder, handler, receiver and daemon binding stay null. HTTP
 * results return through AfOnResult, which saves and shows notifications and stamps the static
 * poll time read by isPollIntervalElapsed.
 */
package com.talriza.chat.ui.receiver;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import lib.events.bus.EventDispatcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.event.SyncCompletedEvent;
import com.talriza.chat.core.NoticeRestorer;
import com.talriza.chat.core.ResultCallback;
import com.talriza.chat.util.BitmapUtils;
import com.talriza.chat.util.DeviceStateUtils;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.util.NotificationHelper;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.data.bean.SuggestionUserinfo;
import com.talriza.chat.data.NotificationDataStore;
import com.talriza.chat.net.AfHttpResultListener;
import com.talriza.chat.net.PostVideoNoticeResponse;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.LannetroJson;
import com.talriza.chat.service.keepalive.DaemonService;
import com.talriza.chat.service.keepalive.IDaemonService;
import com.talriza.chat.service.keepalive.KeepAliveReceiver;
import com.talriza.chat.ui.activity.home.bean.AfNotificationInfo;

import java.util.ArrayList;
import java.util.List;

public class LongRunningService extends Service implements AfHttpResultListener {
    private static final String TAG = "KA-LongRunningService";

    private KeepAliveReceiver keepAliveReceiver;

    private static long ONE_HOUR_MILLIS = 60 * 60 * 1000L;
    private static long NOTIFICATION_POLL_INTERVAL_MILLIS = 10 * 60 * 1000L;
    private static long REPORT_TOKEN_INTERVAL_MILLIS = 86400000L;
    private static long ONE_DAY_MILLIS = 86400000L;

    /**
     * Static, so it is shared by every instance and kept for the life of the process. A value of 0
     * means no poll has happened yet.
     */
    private static long notificationPolledTimestamp;

    /**
     * Private and never reassigned in this class, so bindDaemonService returns before binding.
     */
    private static boolean daemonDisabled = true;

    private UseOkHttp httpClient = new UseOkHttp();
    private IBinder localBinder;
    private DaemonConnection daemonConnection;
    private IDaemonService daemonService;

    /**
     * Handles SecurityException, IllegalStateException and any other exception around the start
     * call, so a refused start is only logged and never reaches the caller.
     */
    private static void startRunningService(Context context, String from) {
        Intent intent = new Intent(context, LongRunningService.class);
        try {
            android.support.v4.content.a_2.a(context, intent);
            Logger.info(TAG, "Start LongRunningService " + from);
        } catch (SecurityException e) {
            Log.e(TAG, "Process is bad");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Process is bad java.lang.IllegalStateException");
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Entry point for callers. The from value appears only in the log line of the pre-O path.
     */
    public static void startKeepAlive(Context context, String from) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LongRunningJobService.start(context);
        } else {
            LongRunningService.startRunningService(context, from);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null on Android O and later, since onCreate returns before creating the binder.
        return localBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android O and later use LongRunningJobService
            return;
        }
        // Everything below runs only before Android O. The receiver listens for the custom sync
        // action, unlock, power-connected and boot broadcasts. Because it is registered at
        // runtime, onDestroy must unregister it.
        localBinder = new LocalServiceBinder();
        handler = new Handler();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.talriza.chat.SYNC_SERVICE");
        intentfilter.addAction(Intent.ACTION_USER_PRESENT);
        intentfilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentfilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        keepAliveReceiver = new KeepAliveReceiver();
        registerReceiver(keepAliveReceiver, intentfilter);
        bindDaemonService();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "destroy");
        // Each teardown step is null-checked because on Android O and later onCreate never created
        // these objects.
        if (keepAliveReceiver != null) {
            unregisterReceiver(keepAliveReceiver);
            keepAliveReceiver = null;
        }

        if (handler != null) {
            // Passing null removes every pending callback, including a queued delayed rebind, so
            // none runs after the service is gone.
            handler.removeCallbacksAndMessages(null);
        }

        if (daemonConnection != null) {
            unbindService(daemonConnection);
            daemonConnection = null;
        }
        daemonService = null;
        Logger.flush();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, repeated or not, triggers a full sync pass before the default
        // return value is given.
        runSyncEvents();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Example: after a poll at 1,000,000 ms with a 600,000 ms interval, this returns false until
     * the clock reaches 1,600,000. With the timestamp at 0 the sum is just the interval, which any
     * current clock exceeds, so it returns true.
     */
    public boolean isPollIntervalElapsed(long interval) {
        if (notificationPolledTimestamp == 0) {
            Logger.debug(TAG, "gNotificationPolledTimestamp is 0");
        }
        return System.currentTimeMillis() >= notificationPolledTimestamp + interval;
    }

    /**
     * Called only after a notification result is handled, not when the request is sent. A request
     * that fails or fails to parse therefore stays due on the next start.
     */
    public void markNotificationPolled() {
        notificationPolledTimestamp = System.currentTimeMillis();
    }

    /**
     * Collects the names of the requests it starts into work, e.g. "GetNotification;ReportToken;",
     * which logSyncResult reports. The Firebase id sync is sent but not recorded there.
     */
    private void runSyncEvents() {
        Logger.debug(TAG, "do synchronized event ...");
        StringBuilder work = new StringBuilder();
        if (UserManager.getInstance().isLoggedIn()) {
            // post video notice
            fetchPostVideoNotice();

            // A pending restore takes the place of this pass's poll. The poll happens on a later
            // start once needsRestore is false.
            if (!restoreNoticeStatus()) {
                if (isPollIntervalElapsed(NOTIFICATION_POLL_INTERVAL_MILLIS)) {//10 min
                    httpClient.getNotification(this);
                    work.append("GetNotification;");
                }
            }

            // UserManager decides whether the daily check is due. Inside it, the token report
            // needs both token and nonce non-empty. The Firebase id is sent only when a current
            // FCM token exists and an older FCM or push token is stored.
            if (UserManager.getInstance().isReportTokenDue(REPORT_TOKEN_INTERVAL_MILLIS)) {//1 day
                String token = BitmapUtils.getToken();
                String nonce = BitmapUtils.getNonce();
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(nonce)) {
                    httpClient.reporttoken(token, nonce, this);
                    work.append("ReportToken;");
                }

                String fcmToken = UserManager.getInstance().getFcmToken();
                if (!TextUtils.isEmpty(fcmToken)) {
                    String oldFcmToken = UserManager.getInstance().getOldFcmToken();
                    String oldPushToken = UserManager.getInstance().getOldPushToken();
                    if (!TextUtils.isEmpty(oldFcmToken) || !TextUtils.isEmpty(oldPushToken)) {
                        httpClient.syncFirebaseId(fcmToken, this);
                    }
                }
            }
        } else {
            // Logging out clears the poll time, so the first pass after the next login polls
            // straight away.
            notificationPolledTimestamp = 0;
        }

        logSyncResult(work.toString());
    }

    @Override
    public void AfOnResult(int method, final int retCode, String msg, Object obj, Object ext) {
        switch (method) {
            case 35: {
                if (retCode == 0) {
                    try {
                        String s = (String) obj;

                        List<AfNotificationInfo> infos = new ArrayList<AfNotificationInfo>();
                        // msgId ends as the largest messageId in the batch. For ids 5, 9 and 7 it
                        // is 9, which is stored as the last message id.
                        JsonArray dataArray = LannetroJson.parse(s).c("data");
                        long msgId = 0;
                        for (JsonElement inf : dataArray) {
                            String infStr = inf.toString();
                            AfNotificationInfo afNotificationInfo = AfNotificationInfo.parseFromJson(infStr);
                            if (afNotificationInfo.messageId > msgId) {
                                msgId = afNotificationInfo.messageId;
                            }

                            infos.add(afNotificationInfo);
                        }

                        // An empty batch saves, shows and posts nothing.
                        if (infos.size() > 0) {
                            NotificationDataStore.getInstance().saveNotifications(infos);
                            UserManager.getInstance().saveLastMessageId(msgId);
                            // send notice
                            for (int i = 0; i < infos.size(); i++) {
                                NotificationHelper.showNotification(VshowApplication.getInstance(), infos.get(i));
                            }

                            EventDispatcher.getInstance().post(new SyncCompletedEvent());
                        }

                        // Runs once the result is handled, even when the data was empty, so the
                        // next poll waits the full interval; a parse failure leaves the poll due.
                        markNotificationPolled();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
            // falls through: the suggestion data is parsed for both results
            case 43: {
                if (retCode == 0) {
                    try {
                        String s = (String) obj;
                        JsonArray dataArray = LannetroJson.parse(s).c("data");

                        List<SuggestionUserinfo> suggestionInfos = new ArrayList<>();

                        // Only users with a positive published-passed count are kept. A parse
                        // error is logged under its own tag and does not reach the case above.
                        for (JsonElement inf : dataArray) {
                            String infStr = inf.toString();
                            SuggestionUserinfo userinfo = BitmapUtils.parseSuggestionUserinfo(infStr);
                            if (userinfo.getPublishedPassedNum() > 0) {
                                suggestionInfos.add(userinfo);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("batchInsertSugguestion", e.toString());
                    }
                }
            }
            break;
        }
    }

    /**
     * Requests the post-video notice on every sync pass, regardless of the poll interval. A null
     * parsed response ends quietly, and request failures are ignored.
     */
    private void fetchPostVideoNotice() {
        httpClient.getPostVideoNotice(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PostVideoNoticeResponse response = PostVideoNoticeResponse.fromJson(result);
                if (response == null) {
                    return;
                }
                NotificationHelper.showPostVideoNotice(LongRunningService.this.getApplicationContext(), response.getData());
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private NoticeRestorer noticeRestorer;

    /**
     * Returns true when a restore was started, which makes runSyncEvents skip this pass's
     * notification poll. Each call that restores replaces the noticeRestorer field with a new
     * instance.
     */
    private boolean restoreNoticeStatus() {
        if (!NotificationDataStore.getInstance().needsRestore()) {
            Logger.verbose(TAG, "does not need restore notice status");
            return false;
        }
        Logger.verbose(TAG, "restore notice status");
        noticeRestorer = new NoticeRestorer();
        noticeRestorer.restore();
        return true;
    }



    /**
     * Tracks the daemon binding: a connection stores the remote interface, and a disconnection
     * clears it and binds again.
     */
    class DaemonConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "DaemonService connected!");
            daemonService = IDaemonService.DaemonServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "DaemonService disconnected.");
            daemonService = null;

            // When rebinding is limited, pending handler work is cleared first, so at most one
            // delayed rebind is queued, and the bind runs after 1000 ms. Otherwise it rebinds at
            // once. Before O the handler exists, but the null check skips the delayed rebind if it
            // does not.
            if (DeviceStateUtils.isRebindLimited(getApplicationContext())) { // need limit
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDaemonService();
                        }
                    }, 1000);
                }
            } else {
                bindDaemonService();
            }
        }
    }

    /**
     * Uses the application context's component with BIND_AUTO_CREATE, so the bind creates
     * DaemonService if it is not running. BIND_IMPORTANT asks for the service to run at higher
     * priority.
     */
    private void bindDaemonService() {
        if (daemonDisabled) {
            Logger.verbose(TAG, "daemon process disabled.");
            return;
        }
        if (daemonConnection != null) {
            daemonConnection = new DaemonConnection();
        }

        Context connContext = getApplicationContext();
        Intent intent = new Intent(connContext, DaemonService.class);
        bindService(intent, daemonConnection, Service.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);

    }

    /**
     * Binder returned by onBind before Android O. A client calling callLocalWork only produces a
     * log line here.
     */
    private class LocalServiceBinder extends IDaemonService.DaemonServiceStub {
        @Override
        public void callLocalWork(String workName) {
            Logger.info(TAG, workName + " call local work!");
        }
    }

    /**
     * A null or empty summary becomes " do nothing". The remote call runs only while a daemon is
     * connected. If it throws RemoteException, the trace is printed and the verbose log line is
     * skipped.
     */
    private void logSyncResult(String log) {
        if (log == null || log.isEmpty()) {
            log = " do nothing";
        }
        try {
            if (daemonService != null) {
                daemonService.callLocalWork("Local " + log);
            }
            Logger.verbose(TAG, log);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created only in onCreate before Android O. It carries delayed rebinds and is cleared in
     * onDestroy.
     */
    private Handler handler;
}
