/*
 * Sends user properties and a filtered set of count events to Firebase Analytics from one
 * process-wide instance. Each user property passes through setUserProperty, which trims it to
 * Firebase's length limits. When the full property set is requested on the main thread, it is
 * pushed to a background pool. Events enter through reportEventAsync. It drops null events,
 * high-numbered types, types outside a fixed list, and everything while disabled, then hands the
 * rest to a thread pool. There they are converted and passed to PageViewLogger.
 * DataCollectionConfig writes the enabled flag.
 */
package app.analytics2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tn.lib.statistics.data.count.ReportEngine;
import com.talriza.chat.data.count.Event1Min;

import app.executor.AppExecutors;
import device.osinfo.DeviceInfo;
import device.osinfo.NetworkMonitor;
import util.BaseRecordFragment;
import util.EventConverter;
import app.util2.NetworkUtils2;

public class EventReporter {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees it is built once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        static final EventReporter instance = new EventReporter();
    }

    /**
     * Starts true, so events flow before DataCollectionConfig runs. It gates only
     * reportEventAsync; user properties are set regardless.
     */
    private boolean enabled = true;

    public static EventReporter getInstance() {
        return SingletonHolder.instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null value becomes an empty string, and an empty or null key is ignored. A 30-character
     * key keeps its first 24 characters, and a 50-character value keeps its first 36. Exceptions
     * are printed and swallowed, so callers never see a failure.
     */
    public void setUserProperty(String key, String value) {
        if (value == null)
            value = "";
        if (TextUtils.isEmpty(key))
            return;
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(NetworkMonitor.getInstance().getContext());
            if (key.length() > 24)
                key = key.substring(0, 24);
            if (value.length() > 36)
                value = value.substring(0, 36);
            mFirebaseAnalytics.setUserProperty(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitUserProperties(final Context context, final DeviceInfo osInfo) {
        if(context == null || osInfo == null){
            LogUtils.i("EventOld", "init error.");
            return;
        }
        // On the main thread, the twelve property writes go to the fixed pool and this method
        // returns at once. On any other thread they run synchronously on the caller's thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AppExecutors.getInstance().getFixedThreadPool().submit(() -> doReportUserProperties(context,osInfo));
        } else {
            reportUserProperties(context, osInfo);
        }
    }

    private void doReportUserProperties(final Context context, final DeviceInfo osInfo){
        reportUserProperties(context, osInfo);
    }

    /**
     * Most values come from osInfo, but net_type, the user id and the session id are read fresh
     * from NetworkMonitor and ReportEngine at call time.
     */
    private void reportUserProperties(final Context context, final DeviceInfo osInfo) {
        setUserProperty("deviceid", osInfo.deviceId);
        setUserProperty("first_install_source", osInfo.channel);
        setUserProperty("current_install_source", osInfo.currentChannel);
        setUserProperty("osVersion", osInfo.osVersion);
        setUserProperty("version_code", String.valueOf(osInfo.versionCode));
        setUserProperty("net_type", NetworkUtils2.getNetType(NetworkMonitor.getInstance().getContext()));
        setUserProperty("lannetro_user_id", NetworkMonitor.getInstance().getUserInfo().getUserId());
        setUserProperty("sp_code", osInfo.spCode);
        setUserProperty("lannetro_session_id", ReportEngine.getInstance().getSessionId());
        setUserProperty("android_id", osInfo.androidId);
        setUserProperty("gaid", osInfo.gaid);
        setUserProperty("abtesting_type", osInfo.abTestingType);
    }


    /**
     * Re-reads the user id and sets the same property that reportUserProperties sets.
     * refreshUserId does exactly the same.
     */
    public void updateUserId() {
        setUserProperty("lannetro_user_id", NetworkMonitor.getInstance().getUserInfo().getUserId());
    }

    public void refreshUserId() {
        setUserProperty("lannetro_user_id", NetworkMonitor.getInstance().getUserInfo().getUserId());
    }

    public void updateNetType() {
        setUserProperty("net_type", NetworkUtils2.getNetType(NetworkMonitor.getInstance().getContext()));
    }

    public void updateSessionId() {
        setUserProperty("lannetro_session_id",
                ReportEngine.getInstance().getSessionId());
    }

    public void reportEventAsync(final Event1Min event) {
        if (event == null) {
            return;
        }
        // Checks run in order: null, type at or above 200000, disabled, then list membership. For
        // example, type 100014 is submitted, while 100001 is dropped silently.
        if (event.type >= 200000) {
            return;
        }
        if (!enabled) {
            return;
        }
        // only a few event types are forwarded to Firebase
        boolean find = BaseRecordFragment.contains(event.type,
                100014,
                100012,
                100002,
                100003,
                100059);
        // The task is submitted so that the caller returns immediately. Conversion and the
        // Firebase call happen on a pool thread.
        if (find) {
            AppExecutors.getInstance().getThreadPool().submit(() -> doReportEventAsync(event));
        }
    }

    /**
     * Catches everything so a failing conversion or Firebase call ends only this task.
     */
    private void doReportEventAsync(final Event1Min event) {
        try {
            reportThread(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportThread(final Event1Min event1m) {
        if (event1m == null) return;

        // If conversion yields an event, the source's sessionId and netType are copied onto it. If
        // it yields null, a clone of the source is passed on instead of the caller's object.
        Event1Min event = EventConverter.convert(event1m, true);
        if (event == null) {
            event = event1m.clone();
        } else {
            event.sessionId = event1m.sessionId;
            event.netType = event1m.netType;
        }
        if (NetworkMonitor.getInstance().isDebug()) {
            Log.v("EventOld", "cls:" + getClass().getSimpleName() + ", threadId:"
                    + Thread.currentThread().getId() + ", method:reportThread, type:" + event.type);
        }
        // Only events whose possibly converted type is 100014 produce a Firebase event, so the
        // other forwarded types stop inside this call.
        PageViewLogger.logPageView(event);
    }

}
