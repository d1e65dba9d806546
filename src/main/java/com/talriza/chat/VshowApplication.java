/*
 * Application class for a multi-process app that hands most startup to a StartupDispatcher:
 * attachBaseContext creates it and calls start, then onCreate installs this object as the default
 * uncaught-exception handler and calls dispatchAttach. It also holds process-wide static state
 * (OSInfo, config flags, extras) and measures time spent in the background. It trims caches by
 * memory level, using the device RAM stored in scale. Its session-reset entry points all end in
 * clearSession, and its static accessors return the instance set at the start of
 * attachBaseContext.
 */
package com.talriza.chat;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.bugly.crashreport.CrashReport;
import com.tn.module.push.common.PushCommonProviderManager;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.glide.GlideMemoryHelper;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.LotteryManager;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.FreeHostName;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.startup.StartupDispatcher;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analytics2.EventReporter;
import cache.MemoryCache;
import app.util2.ToastUtils2;
import de.greenrobot.event.EventBus;
import app.data.model.PauseFlag;
import app.privacy.PermitManager;
import app.push.token.FirebaseTokenSync;
import app.stack.ActivityStack;

public class VshowApplication extends BaseApp implements Thread.UncaughtExceptionHandler, ViewModelStoreOwner, androidx.work.Configuration.Provider {

    public static final String TAG = VshowApplication.class.getSimpleName();
    /**
     * Bit flags for startup progress; onCreate sets 0x1, and volatile makes the value visible
     * across threads.
     */
    public static volatile int initFlags = 0;
    public static HashMap<String, String> extras = new HashMap<>();

    /** Set by MainModel when the common config enables type 3 / type 4 (never cleared). */
    public static boolean configType3Enabled = false;
    public static boolean configType4Enabled = false;
    /** The user allowed playing on mobile data in this process (VideoDetailFragment's prompt). */
    public static boolean mobileDataAllowed = false;
    public static boolean mobileDataTipShown = false;
    public static boolean flagQ = false;
    /** True in the "core" (daemon) process; CoreProcessStartup sets it. */
    public static boolean isDaemon = false;

    public String uid = "0";
    public boolean firstRun = true;

    public boolean inBackground = false;
    /**
     * Compared with SystemClock.elapsedRealtime in getBackgroundTimeMs, so it must come from that
     * same clock; 0 means no background time is recorded.
     */
    public long lastBackgroundTime = 0;   // 最后一次退到后台的时间戳

    private NotificationManagerCompat notificationManager;
    /**
     * Created lazily by getActivityLifecycle; BackgroundKillMonitor.killProcess reads this field
     * directly, and a null value there makes it fall back to System.exit.
     */
    public ActivityTracker activityLifecycle;

    // ViewModel 适配
    private ViewModelStore viewModelStore;

    private MediaInfo mediaInfo;
    public static OSInfo osInfo;
    public static FreeHostName freeHostName;
    public static String cachedValue;
    public boolean ready = false;

    public String channelName;

    /**
     * Resets per-user state for a fresh start in a fixed order: clear the cached user, post
     * PauseFlag, start notices, save lottery data, resync, then tag crash reports and analytics,
     * and finally refresh the reporter's user id. It reads the static osInfo without a null check,
     * so osInfo must be set before onAppStart.
     */
    private void initAnalytics() {
        // clear all user data
        CacheManager.getInstance().clearUser();
        EventBus.getDefault().post(new PauseFlag(true));
        NoticesManager.getInstance().init(getApplicationContext());
        // Set Lottery
        LotteryManager.getInstance().saveDataToDisk(this);

        // sync with server
        SyncManager.getInstance().resetAndSync();

        //init firebase
        if (!TextUtils.isEmpty(osInfo.getgaid())) {
            CrashReport.setUserId(osInfo.getgaid());
            FirebaseAnalytics.getInstance(VshowApplication.getApp()).setUserId(osInfo.getgaid());
        }
        EventReporter.getInstance().refreshUserId();
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // Level 4 is android.util.Log.INFO, so WorkManager logs info and above.
        return new androidx.work.Configuration.Builder().setMinimumLoggingLevel(4).build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // instance is set before super.attachBaseContext, so getApp() already works for the
        // dispatcher and for anything that runs during attachment.
        instance = this;
        super.attachBaseContext(base);
        boolean isMainProcess = isMainProcess();
        new StringBuilder().append("attachBaseContext-isMainProcess: ").append(isMainProcess);
        // The dispatcher made here is reused by onCreate through the same null check.
        if (sStartupTask == null) {
            sStartupTask = new StartupDispatcher();
        }
        sStartupTask.start(this);
    }

    @Override
    public void onAppStart() {
        //cancel all push notification
        NotificationUtil.cancelAllPushNotifications(this);
        // Passing 1 always clears the value > 0 guard, so initAnalytics runs on every onAppStart.
        initWhenReady(1);
        PushCommonProviderManager.INSTANCE.logout();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
        }
        return viewModelStore;
    }

    public boolean areNotificationsEnabled() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
        }
        return notificationManager.areNotificationsEnabled();
    }

    public ActivityTracker getActivityLifecycle() {
        if (activityLifecycle == null) {
            // The tracker is created and registered for activity callbacks once, on the first
            // request.
            registerActivityLifecycleCallbacks(activityLifecycle = new ActivityTracker());
        }
        return activityLifecycle;
    }

    public String getCurrentProcessName() {
        // API 28 and later ask the platform directly; older versions first search the running
        // processes for this pid, then read /proc/<pid>/cmdline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // method 1
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList != null) {
                int myCurPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                    if (info != null && info.pid == myCurPid) {
                        new StringBuilder().append("get ProcessName ").append(info.processName).append(" by method 1");
                        return info.processName;
                    }
                }
            }
        }
        // Reached when the service or the process list is unavailable or has no entry for this
        // pid; may return null.
        return readProcessNameFromProc();
    }


    /**
     * Reads the MemTotal line of /proc/meminfo, keeps only its digits (kB), divides by 1024 twice
     * to get GiB, and stores the result in scale for onTrimMemory. Example: "MemTotal: 3906512 kB"
     * gives 3906512 / 1048576 ≈ 3.73.
     */
    public double getTotalMemoryGb() {
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 2048);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("MemTotal:")) {
                    line = line.substring(line.indexOf("MemTotal:"));
                    break;
                }
            }
            // With no MemTotal line the loop ends with line null; it becomes "", the digit check
            // fails, and 0 is returned.
            if (line == null) {
                line = "";
            }
            br.close();
            // The digits-only match stops parseInt from being handed an empty string.
            String regex = "^[0-9]+$";
            Pattern p = Pattern.compile(regex);
            String memStr = line.replaceAll("\\D+", "");
            Matcher m = p.matcher(memStr);
            if (m.find()) {
                return scale = (Double.parseDouble(Long.toString((long) Integer.parseInt(line.replaceAll("\\D+", ""))))
                        / 1024) / 1024;
            } else {
                return 0D;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0D;
    }

    private String readProcessNameFromProc() {
        BufferedReader cmdlineReader = null;
        String processName = null;
        try {
            String cmdlineFilePath = "/proc/" + android.os.Process.myPid() + "/cmdline";
            cmdlineReader = new BufferedReader(new FileReader(new File(cmdlineFilePath)));
            // cmdline ends in NUL padding; trim removes it because it strips every leading and
            // trailing char up to U+0020.
            processName = cmdlineReader.readLine().trim();
            new StringBuilder().append("get ProcessName ").append(processName).append(" by method 3");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an empty file where readLine returns null and trim throws,
            // returns null.
            return null;
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return processName;
    }

    private boolean isMainProcess() {
        String curProcess = getCurrentProcessName();
        Log.e(TAG, "ProcessId " + android.os.Process.myPid() + ", ProcessName " + curProcess);
        // Only an exact match with the package name counts, so a ":core" or other suffixed
        // process, or a null name, is not the main process.
        return TextUtils.equals(curProcess, "com.talriza.chat");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change in the main process (rotation, locale and so on) unsubscribes
        // the token sync; other processes do nothing extra.
        if (isMainProcess()) {
            FirebaseTokenSync.getInstance().unsubscribe();
        }
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so anything that runs inside it already sees bit 0x1.
        initFlags |= 0x1;
        super.onCreate();
        // This application is the uncaught-exception handler: it hands a crash on to the previous one.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        if (sStartupTask == null) {
            sStartupTask = new StartupDispatcher();
        }

        // Runs after the handler is installed, so uncaught exceptions from the dispatched startup
        // pass through uncaughtException.
        sStartupTask.dispatchAttach(this);
    }

    @Override
    public void onTrimMemory(int level) {
        String text = "trim level" + level;
        LogUtils.debugWithTag(TAG, text);
        super.onTrimMemory(level);

        // UI_HIDDEN means the app's UI is no longer visible; Glide memory and MemoryCache are then
        // cleared.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            GlideMemoryHelper.clearMemory(this.getApplicationContext(), true);
            MemoryCache.clear(null);
        }

        // The critical tier depends on scale (GiB of RAM): below 0.8 only caches are cleared, and
        // strictly between 0.8 and 1.5 all activities except MainTabActivity are finished as well.
        // At exactly 0.8, or at 1.5 and above, neither branch runs. Example: scale 1.2 at
        // RUNNING_CRITICAL takes the second branch.
        if (scale < 0.8 && level == TRIM_MEMORY_RUNNING_CRITICAL) {
            // 内存严重不足 ,清理缓存
            CacheManager.getInstance().clearVideoCache();
            CacheManager.getInstance().clearKeyValues();
            ToastUtils2.getInstance().clear();
        }

        if (scale > 0.8 && scale < 1.5 && level == TRIM_MEMORY_RUNNING_CRITICAL) {
            // 内存严重不足 ,清理其他activity缓存
            ActivityStack.getInstance().finishOthers(MainTabActivity.class);
            CacheManager.getInstance().clearVideoCache();
            CacheManager.getInstance().clearKeyValues();
            ToastUtils2.getInstance().clear();
        }

        // Glide's own trim runs for every level, after the branches above.
        GlideUtil.trimMemory(getApplicationContext(),level);
    }

    private void initWhenReady(int value) {
        if (value <= 0) return;
        initAnalytics();
    }

    /**
     * 返回在后台的累积时长，单位ms
     * 若应用从未退出到后台，返回-1
     */
    public long getBackgroundTimeMs() {
        // 0 means no background time is recorded, including after resetBackgroundTime.
        if (lastBackgroundTime == 0) {
            return -1;
        }

        long currentTime = SystemClock.elapsedRealtime();
        // A positive stored foreground time is used as is; otherwise the gap since
        // lastBackgroundTime on the elapsed-realtime clock is used.
        long totalMillis = AppPreferences.getInstance().getForegroundTime();
        if (totalMillis <= 0) {
            // A current time not later than the stored one returns -1, rather than a zero or
            // negative span.
            if (currentTime <= lastBackgroundTime) {
                return -1;
            }

            // 间隔大于20小时按0处理
            if (currentTime - lastBackgroundTime <= 72000000) {
                totalMillis = currentTime - lastBackgroundTime;
            } else {
                totalMillis = 0;
            }
        }

        // Values over 72000000 ms (20 h) become 10000 ms. Examples: stored 80000000 returns 10000,
        // stored 5000 returns 5000, and nothing stored with a 3600000 ms gap returns 3600000.
        if (totalMillis > 72000000) {
            totalMillis = 10000;
        }

        return totalMillis;
    }

    public void resetBackgroundTime() {
        lastBackgroundTime = 0;
        // -1 is stored so that the next getBackgroundTimeMs treats it as non-positive and computes
        // from the clock instead.
        AppPreferences.getInstance().updateForegroundTime(-1);
    }

    public static VshowApplication getApp() {
        // Casts the shared BaseApp instance field, which attachBaseContext sets to this object.
        return (VshowApplication) instance;
    }

    // The same application under the other names its callers use.
    public static VshowApplication getInstance() {
        return getApp();
    }

    public static VshowApplication getInstance5() {
        return getApp();
    }

    public static VshowApplication getInstanceOrNull() {
        return getApp();
    }

    public static VshowApplication getApplication() {
        return getApp();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void initComponents(Context context) {
        // Only clears Glide's memory cache for the given context.
        Glide.get(context).clearMemory();
    }

    /**
     * Copies only the audio, timing, crop and music fields from oldinfo; newinfo's other fields
     * stay as they are, and both arguments must be non-null.
     */
    public void copyUploadInfo(AfUploadVideoInfo newinfo, AfUploadVideoInfo oldinfo){
        newinfo.choose_audio = oldinfo.choose_audio;
        newinfo.m_start_time = oldinfo.m_start_time;
        newinfo.m_during_time = oldinfo.m_during_time;
        newinfo.m_need_crop = oldinfo.m_need_crop;
        newinfo.music_id = oldinfo.music_id;
        newinfo.music_title = oldinfo.music_title;
        newinfo.music_url = oldinfo.music_url;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null previous handler or a null throwable makes this do nothing; otherwise the crash
        // goes on to the previous handler first, and the permit is set to false afterwards.
        if (defaultExceptionHandler != null && ex != null) {
            defaultExceptionHandler.uncaughtException(thread, ex);
            PermitManager.getInstance().setPermitted(VshowApplication.getApp(), false);
        }
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
        float scale = instance.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** The SIM operator code of this device (osInfo), or null before osInfo is set. */
    public String getSpCode() {
        return osInfo == null ? null : osInfo.getSpCode();
    }

    public String getNetworkUnavailableText() {
        return getString(R.string.base_network_unavailable);
    }

    /** The message shown when an error comes without one (the network-unavailable text). */
    public String getDefaultMessage() {
        return getNetworkUnavailableText();
    }

    /**
     * The link the create hub opens when it is handed none. No app-wide landing link is configured,
     * so this is empty (never null): the opener then opens nothing.
     */
    public String getDefaultUrl() {
        return "";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void setMediaInfo(MediaInfo info) {
        mediaInfo = info;
    }
    public void setChannelName(String value){
        this.channelName = value;
    }

    /**
     * Filled in onCreate with the thread's previous default handler, so uncaughtException can pass
     * crashes on to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private StartupDispatcher sStartupTask;

    /**
     * Drops the signed-in user's data kept for this session (token, id, profile) and tells the
     * screens that the user is gone (PauseFlag), as the start does.
     */
    public void clearSession() {
        CacheManager.getInstance().clearUser();
        EventBus.getDefault().post(new PauseFlag(true));
    }

    /** Signs the user out: stored login info, then the session's user data. */
    public void logout() {
        // Stored login info is cleared before the session data; clearSession then posts PauseFlag.
        AppPreferences.getInstance().clearLoginInfo();
        clearSession();
    }

    // The same two jobs under the names other callers use: the token expired (110000) signs out,
    // a user switch or account deletion drops the previous user's data.
    public void onTokenExpired() {
        logout();
    }

    public void handleTokenExpired() {
        logout();
    }

    public void clearLoginInfo() {
        logout();
    }

    public void clearUserData() {
        clearSession();
    }

    public void resetSession() {
        clearSession();
    }

    /** Whether the app may post notifications (the system switch for this app). */
    public boolean isPushAllowed() {
        return areNotificationsEnabled();
    }
}
