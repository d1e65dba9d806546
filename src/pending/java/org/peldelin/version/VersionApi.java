/*
 * Decides whether a loaded VersionBean becomes a version alert. onVersionLoaded is the entry
 * point: a null bean only reports reason 1 when enabled; otherwise the bean is stored, showDialog
 * reports completion and, if enabled and every limit passes, posts onShow to the main thread, and
 * the alert count and time are then recorded in SharedPreferences. Limits are a total alert count,
 * a minimum interval in days and a required network type, counts and times kept per strategy under
 * the MD5 of its name. Only the first VersionListener in the list is consulted.
 */
package org.peldelin.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.ddhttp.IHttpCallback;

import app.crypto.Md5Utils;
import app.network.NetworkUtils;

import java.util.List;

public class VersionApi implements IHttpCallback {

    /**
     * With no prefs every read returns 0 and every write is skipped, so counts and times never
     * accumulate.
     */
    private SharedPreferences prefs;
    private CompleteCallback mComplete;
    private List<VersionListener> mListeners;
    private VersionBean versionBean;
    private boolean enabled;
    private boolean isLoading;
    private Context context;

    private boolean canShow(VersionBean versionBean) {
        return versionBean != null
                && !isTimesLimit(versionBean)
                && !isIntervalLimit(versionBean)
                && isNetTypeAllowed(versionBean);
    }

    /**
     * A null or empty list gives null, and callers then skip the notification.
     */
    private VersionListener getListener() {
        if (mListeners == null || mListeners.size() == 0) {
            return null;
        }

        return mListeners.get(0);
    }

    private int getIntValue(String key) {
        if (prefs == null) {
            return 0;
        }

        return prefs.getInt(key, 0);
    }

    private long getLongValue(String key) {
        if (prefs == null) {
            return 0;
        }

        return prefs.getLong(key, 0);
    }

    private void notifyListener(int reason) {
        final VersionListener l = getListener();
        if (l != null) {
            l.onAlert(reason, enabled);
        }
    }

    private boolean isTimesLimit(VersionBean versionBean) {
        int count = getIntValue(getKey(versionBean.getStrategyName()) + "_total");
        // A negative alertTimes means no cap; otherwise the cap is hit once the stored count
        // reaches it, e.g. alertTimes 3 with count 3 blocks, and alertTimes 0 blocks from the
        // start.
        return versionBean.getAlertTimes() >= 0 && versionBean.getAlertTimes() <= count;
    }

    private boolean isNotReady() {
        VersionListener l = getListener();
        return l != null && !l.isReady();
    }

    /**
     * 验证当前网络是否支持显示新版本
     *
     * @param versionBean 当前alert来自的配置
     * @return true: 支持, false: 不支持
     */
    private boolean isNetTypeAllowed(VersionBean versionBean) {

        int matchNet = versionBean.getNetType();

        if (context == null) {
            // Filled lazily from the application singleton and cached in the field for later
            // calls.
            context = VshowApplication.getInstance() == null ? null : VshowApplication.getInstance().getApplicationContext();
        }

        // without a context the network is not checked
        if (context == null) {
            return true;
        }

        int currentNetType = NetworkUtils.getNetworkType(context);

        // net types 1, 2 and 3 each require one current network type; any other value allows all
        switch (matchNet) {
            case 1:
                return currentNetType == 0;
            case 2:
                return currentNetType == 1;
            case 3:
                return currentNetType == 2;
            default:
                return true;
        }
    }

    private boolean isIntervalLimit(VersionBean versionBean) {
        long time = getLongValue(getKey(versionBean.getStrategyName()) + "_time");

        // A negative interval never blocks; otherwise an alert waits until more than interval days
        // have passed since the stored time, e.g. interval 1 needs over 86,400,000 ms, and a
        // missing time reads as 0 so the first alert passes.
        return !(versionBean.getAlertInterval() < 0
                || System.currentTimeMillis() - time > versionBean.getAlertInterval() * 24L * 60L * 60L * 1000L);
    }

    private void setAlertCount(VersionBean versionBean) {
        String key = getKey(versionBean.getStrategyName());
        int count = getIntValue(key + "_total");
        saveIntToPref(key + "_total", ++count);
        saveTime(key + "_time");
    }

    private void saveIntToPref(String key, int value) {
        if (prefs == null) {
            return;
        }

        prefs.edit().putInt(key, value).apply();
    }

    private void saveTime(String key) {
        if (prefs == null) {
            return;
        }

        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private void notifyShow(VersionBean data) {
        final VersionListener l = getListener();
        if (l != null) {
            l.onShow(data);
        }
    }

    private void showDialog(final VersionBean data) {
        // Completion is reported before the enabled and limit checks, so onComplete(true) fires
        // even when nothing is shown.
        if (mComplete != null) {
            mComplete.onComplete(true);
        }

        if (!enabled) {
            return;
        }

        if (!canShow(data)) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by the listener are swallowed so they do not reach the main
                // looper.
                try {
                    notifyShow(data);
                } catch (Exception e) {
                }

            }
        });
    }

    final void onVersionLoaded(VersionBean versionBean) {
        if (versionBean == null) {
            if (enabled) {
                // reason 1: loading failed
                notifyListener(1);
            }

            return;
        }

        this.versionBean = versionBean;

        // Both branches show the dialog; readiness only decides whether reason 0 is reported
        // afterwards.
        if (isNotReady()) {
            showDialog(versionBean);

            // reason 0: listener not ready
            notifyListener(0);
        } else {
            showDialog(versionBean);
        }

        // Count and time are recorded even when canShow rejected the bean, so a blocked alert
        // still uses up one allowed time and restarts the interval.
        setAlertCount(versionBean);
        isLoading = false;
    }

    private String getKey(String strategyName) {
        return Md5Utils.md5(strategyName);
    }

    public interface VersionListener {
        void onAlert(int reason, boolean enabled);

        void onShow(VersionBean data);

        boolean isReady();
    }

    public interface CompleteCallback {
        /**
         * 升级检查结束
         *
         * @param status <code>true</code>: 升级API成功
         */
        void onComplete(boolean status);
    }
}
