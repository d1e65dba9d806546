/*
 * Runs startup for the main process through two hooks. create() builds a fresh OSInfo and sets up
 * storage, logging, analytics, multidex, the push SDK, Glide's OkHttp interceptors and activity
 * tracking, then hands osInfo to VshowApplication. attach() sets up the modules that need osInfo,
 * the database, network sniffing, usage timing, AppsFlyer and UI helpers on the calling thread. It
 * then starts a plain thread for initAsyncTask, which queues initAppData on the RxJava IO
 * scheduler. Both hooks cast the context to Application, and some steps set flags only when the
 * context is a VshowApplication.
 */
package com.talriza.chat.startup

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.multidex.MultiDex
import app.analytics2.EventReporter
import app.database.DatabaseProvider
import app.toast.ToastUtil2
import com.airbnb.lottie.LottieTask
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.mikepenz.iconics.Iconics
import com.tn.lib.afedit.KeepAliveFacade
import com.tn.module.push.TNPushManager
import com.rentevo.mvlibrary.utils.MediaFileUtils
import com.galviza.vskiticonfont.LannetroFont
import com.galviza.vskiticonfont.LannetroFontTool
import com.talriza.chat.ActivityTracker
import com.talriza.chat.BackgroundKillMonitor
import com.talriza.chat.EventInitializer
import com.talriza.chat.LoadMoreFooterView
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.base.net.ConnectivitySnifferManager
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig
import com.talriza.chat.camera.recorder.effect.EffectSDKManager
import com.talriza.chat.data.InstallReferrerTracker
import com.talriza.chat.data.LocalStatusManager
import com.talriza.chat.data.LotteryManager
import com.talriza.chat.data.NoticesManager
import com.talriza.chat.data.OSInfo
import com.talriza.chat.data.OperationActivityManager
import com.talriza.chat.data.PublishManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.SyncManager
import com.talriza.chat.data.bean.FreeHostName
import com.talriza.chat.data.cache.TempVideoCacheManager
import com.talriza.chat.data.trace.HttpLogUtil
import com.talriza.chat.data.trace.MultiEventListener
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.discover.tab.TabHomeManager
import com.talriza.chat.download.okdownload.OkDownloadManager
import com.talriza.chat.glide.GlideHelper
import com.talriza.chat.glide.okhttp3.OkHttpUrlLoader
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.media.VideoDownConnectionPool
import com.talriza.chat.message.abtest.NewUserMsgService
import com.talriza.chat.net.HttpTimeOutConfig
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.net.dns.event.DnsEventListener
import com.talriza.chat.net.interceptor.ChangeUrlIntercept
import com.talriza.chat.net.interceptor.RetryIntercepter
import com.talriza.chat.net.interceptor.TimeOutRemoteInterceptor
import com.talriza.chat.room.ad.AdConfigHelper
import com.talriza.chat.source.ProcessSourceManager
import com.talriza.chat.ui.notification.NotificationUtil
import com.talriza.chat.ui.receiver.InnerRecevier
import com.talriza.chat.utils.AppLifecycleMonitor
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.AppVersionHelper
import com.talriza.chat.utils.DeviceUtils
import com.talriza.chat.utils.TimeProgressListener
import com.tn.module.push.cornerbadge.PushBadgeUtil
import app.util2.FileUtils2
import app.util2.PermissionCompat
import executor.AppExecutors
import json.JsonUtils
import java.io.File
import testing.MonkeyDetector
import netstat.NetworkStatCallback
import netstat.NetworkStatManager
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import sdk.SdkInitializer

/**
 * 主进程初始化实现
 */
class StartupMainProcess : StartupHook {

    /**
     * Shared device and channel info. attach() creates it only if it is missing, create() always
     * replaces it, and both background stages read it later.
     */
    private var osInfo: OSInfo? = null
    private var lifecycleCallbacks: ActivityTracker? = null
    private val appsFlyerKey =  "YOUR_APPSFLYER_DEV_KEY"

    // ========== attach 阶段 ==========

    override fun attach(context: Context) {

        // attach() may run before create() has set the field, and initModules below passes osInfo
        // on, so the field is filled here first.
        if (osInfo == null)
            osInfo = OSInfo()

        // The static is overwritten only when it is already non-null; when it is null, it stays
        // null until create() assigns it.
        if (context is VshowApplication && VshowApplication.osInfo != null)
            VshowApplication.osInfo = osInfo

        // EventInitializer.init receives osInfo, which is why the null check above must run before
        // this call.
        initModules(context)
        // iconics初始化
        initIconics(context)

        //推送SDK
        TNPushManager.init(context as Application)
        //数据库初始化
        DatabaseProvider.getInstance().buildDatabase(context)
        // 初始化网络检测
        ConnectivitySnifferManager.init(context)
        // Upload drafts are set up right after network sniffing and before tracking starts.
        UploadDraftManager.init(context)
        // 注册时间戳跟踪监听器，统计app使用时长
        initTracking(context)

        // Runs after the push SDK, database and connectivity setup, and before version and
        // install-referrer tracking.
        PermissionCompat.installCallback()

        AppVersionHelper.init(context)

        InstallReferrerTracker.start()

        //初始化AppsFlyer
        initAppsFlyer(context)
        // Reading the instance only forces the cache manager to be created now, on the calling
        // thread.
        TempVideoCacheManager.instance
        app.player2.AppHolder.init(context as Application)
        ToastUtil2.init(context)
        LoadMoreModuleConfig.defLoadMoreView = LoadMoreFooterView()
        // Runs last on the calling thread, after the toast and load-more helpers are ready;
        // everything after this moves to a background thread.
        AdConfigHelper.getInstance().onAppLaunched(context)

        //在子线程执行其余初始化
        startBackgroundInit(context)
    }

    /**
     * Uses a bare Thread so attach() returns without waiting. Nothing joins this thread, so the
     * work inside runs in no fixed order against create().
     */
    private fun startBackgroundInit(context: Context) {
        Thread {
            initAsyncTask(context)
        }.start()
    }

    private fun initAppsFlyer(context: Context) {
        try {
            // Every conversion and attribution callback is empty, so the data AppsFlyer returns is
            // ignored here.
            AppsFlyerLib.getInstance().init(appsFlyerKey, object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(map: Map<String, Any>) {

                }

                override fun onConversionDataFail(s: String) {
                }

                override fun onAppOpenAttribution(map: Map<String, String>) {
                }

                override fun onAttributionFailure(s: String) {
                }
            }, context)
            // The channel comes from osInfo and is null if osInfo is unset.
            AppsFlyerLib.getInstance().setOutOfStore(osInfo?.getChannel());
            AppsFlyerLib.getInstance().start(context)
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on the thread started by startBackgroundInit, so every step here is off the thread that
     * called attach().
     */
    private fun initAsyncTask(context: Context) {
        //初始化tab数据
        TabHomeManager.getInstance().fetchTabHomeConfig()
        // 设备档位检测
        var phoneLevel = AppPreferences.getInstance().getAppPhoneLevel()
        // -1 means the device grade has not been computed yet. For example, on a first launch the
        // stored value is -1; DeviceUtils might return 2, which is saved, so later launches skip
        // detection and read 2 directly.
        if (phoneLevel == -1) {
            phoneLevel = DeviceUtils.getDefaultModelGrade()
            AppPreferences.getInstance().setAppPhoneLevel(phoneLevel)
        }
        // Level 0 sets firstRun, level 2 sets inBackground, and level 1 leaves both false.
        val firstRun = phoneLevel == 0
        val inbackground = phoneLevel == 2
        if(context is VshowApplication){
            context.firstRun = firstRun
            context.inBackground = inbackground
        }
        EffectSDKManager.instance.initEffect(context)
        // 注册网络监听
        val listener = MultiEventListener.instance
        listener.addListener(HttpLogUtil.instance)
        listener.addListener(DnsEventListener)
        val curVersionCode = AppPreferences.getInstance().getCurVersionCode()
        // 判断是否是用户主动上来，而非monkey
        val notMonkey: Boolean = MonkeyDetector.isNotMonkey()
        OperationActivityManager.getInstance()
        LocalStatusManager.getInstance()

        //自动清理
        VsAutoCleanManager.getInstance().initAsync(
            context,
            null == curVersionCode || curVersionCode != 100285L
        )
        // Runs once per change of the stored code. For example, a stored 100284 is replaced with
        // 100285, and 100284 is kept as the last version. A missing value becomes -1, and 0 is
        // stored as the last version only if AppVersionHelper reports a current code above a
        // positive first-install code.
        if (null == curVersionCode || curVersionCode != 100285L) {
            // 将当前更新的版本号保存下来
            AppPreferences.getInstance().setCurVersionCode(100285L)

            InstallReferrerTracker.reportAppHostAsync()
            // 得到当前更新前的版本号
            val lastVersionCode = curVersionCode?:-1L
            // 上次版本号大于-1才认为升级过
            if (lastVersionCode >= 0) AppPreferences.getInstance()
                .setLastVersionCode(lastVersionCode) else if (AppVersionHelper.currentVersionCode > AppVersionHelper.firstInstallVersionCode && AppVersionHelper.firstInstallVersionCode > 0) {
                AppPreferences.getInstance().setLastVersionCode(0)
            }
        }

        if(context is VshowApplication){
            // Statistics logging is set up, with the gaid from osInfo, only when the context is a
            // VshowApplication.
            StatisticsManager.getInstance().initLogging(context, osInfo?.getgaid())
            context.registerLogger(StatisticsManager.getInstance())
        }

        val modelNumber: String? = osInfo?.getModelNumber()
        if (!TextUtils.isEmpty(modelNumber)) {
            when (modelNumber) {
                "TECNO R5", "TECNO R8", "TECNO-W5" -> {
                }
            }
            if (modelNumber == "TECNO-W5" || modelNumber == "TECNO-C9") {
            }
        }

        HttpTimeOutConfig.getInstance().fetch()
        //广告
        initAdSdk(context, osInfo?.getChannel() ?: "")
        NoticesManager.getInstance().loadState(true)

        //初始化抽奖
        LotteryManager.getInstance().init(context)

        registerInnerReceiver(context)

        if(context is VshowApplication){
            context.totalMemoryGb
        }
        osInfo?.getIsFirstUse()
        AppPreferences.getInstance().incrementActiveCount()
        AppPreferences.getInstance().setFirstHomeVideoCoverShown(true)
        AppPreferences.getInstance().refreshHomeVideoListTimes = 0
        NetworkStatManager.addListener(NetworkStatListener())
        NotificationUtil.createNotificationChannels(context)
        // A non-empty stored JSON string is parsed into a FreeHostName; an empty one clears the
        // static field, so a stale value from an earlier start is not kept.
        val freeHost = AppPreferences.getInstance().freeOperatorHostReplace
        if (!TextUtils.isEmpty(freeHost)) {
            VshowApplication.freeHostName = JsonUtils.fromJson(
                freeHost,
                FreeHostName::class.java
            )
        } else {
            VshowApplication.freeHostName = null
        }

        // firebase初始化
        FirebaseApp.initializeApp(context);

        // Event reporting is switched off when the monkey check says the session is not a real
        // user.
        EventReporter.getInstance().setEnabled(notMonkey);

        // setting firebase data collect
        if (notMonkey != FirebaseApp.getInstance().isDataCollectionDefaultEnabled()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true)
            FirebaseApp.getInstance().setDataCollectionDefaultEnabled(notMonkey);
            if (notMonkey) {
                // enable
                FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
            } else {
                // disable
                FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
            }
            LogUtils.infoWithTag(VshowApplication.TAG,
                "setDataCollectionDefaultEnabled " + notMonkey);

        }

        com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(false)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        VideoDownConnectionPool.setSwitches(1, 2)

        // Lottie's background tasks then run on the app's own executor instead of Lottie's
        // default.
        LottieTask.EXECUTOR = AppExecutors.getInstance().getLottieExecutor()

        val callback: (Int) -> Unit = {
            initAppData(context)
        }
        // Emits a single 0 on the IO scheduler only to run initAppData off this thread; the
        // emitted value is ignored by the callback.
        io.reactivex.rxjava3.core.Observable.just(0).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe { o -> callback.invoke(o) }

        // 初始化glide
        GlideHelper.getRequestManager(context)

        // 初始化okHttp
        HttpUtils.getInstance()

        OkDownloadManager.getLazyInstance().init(context)

        SyncManager.getInstance().syncFromServer(false, true)

        // 拉取拍摄配置
        ShootConfig.getInstance().ensureConfig();

        //初始化新用户配置
        NewUserMsgService.getInstance().fetchConfigAsync()
        // Copies the latest AppPreferences values into the multi-process store so other processes
        // see them.
        ProcessSourceManager.sync()

        // Keep-alive is started only when osInfo supplies a non-null channel.
        osInfo?.getChannel()?.let {
            KeepAliveFacade.init(context,it)
        }

    }
    /**
     * 初始化应用数据
     */
    private fun initAppData(context: Context) {
        // Marks the application ready once this step runs on the IO scheduler.
        if (context is VshowApplication) {
            context.ready = true
        }
        //获取裁剪的路径
        val cropDir = if (TextUtils.isEmpty(FileUtils2.cropDir)) File(
            MediaFileUtils.getRootPath(BaseApp.getInstance()),
            "crop"
        ) else File(FileUtils2.cropDir)

        // Crop files are deleted only when no videos are pending publish, so the folder is cleared
        // only while nothing is waiting in the publish queue.
        if (cropDir.exists() && PublishManager.getInstance()
                .pendingVideos.size == 0
        ) FileUtils2.deleteFilteredFiles(cropDir, null)

        // The launcher badge is restored only for a positive stored count; zero leaves it
        // untouched.
        if (AppPreferences.getInstance().getCornerTotalCount() > 0) {
            PushBadgeUtil.setBadgeCount(
                context,
                AppPreferences.getInstance().getCornerTotalCount()
            )
        }

        // For a user who is not using the app for the first time, the install-referrer upload
        // state is reset before the tracker is initialized.
        if (!osInfo?.getIsFirstUse()!!) {
            InstallReferrerTracker.resetUploadStateAsync()
        }
        InstallReferrerTracker.init(context)

    }

    /**
     * 初始化广告SDK
     */
    private fun initAdSdk(context: Context,channel: String) {
        // Despite the name, the only work here is crash-report setup through BuglyInitializer with
        // the channel and osInfo.
        BuglyInitializer.initCrashReport(context, channel,osInfo)
    }

    /**
     * 注册内部接收器
     * 监听关闭系统对话框广播和应用错误广播
     */
    private fun registerInnerReceiver(context: Context) {
        val reciver = InnerRecevier()
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        filter.addAction(Intent.ACTION_APP_ERROR)
        // One receiver instance handles both actions, close-system-dialogs and app-error, through
        // a single filter.
        context.registerReceiver(reciver, filter)
    }

    // ========== create 阶段 ==========

    override fun create(context: Context) {

        // Always creates a new OSInfo, replacing any instance attach() made; later reads of the
        // field from the background stages see whichever instance is current.
        osInfo = OSInfo()

        // MMKV has to be initialized before any store is opened, including the multi-process store
        // in ProcessSourceManager.
        StartupTasks.initMMKV(context)

        StartupTasks.initThirdParty()

        // From here on the context must be an Application, or this cast throws.
        StartupTasks.initLogger(context as Application)

        StartupTasks.initUtils(context)

        StartupTasks.initWebView(context)

        StartupTasks.initAnalytics(context)

        //multidex初始化
        MultiDex.install(context)

        TNPushManager.setApplication(context)

        SdkInitializer.init(context, true)

        //图片加载拦截器配置
        configureImageInterceptors()

        //注册生命周期
        registerLifecycle(context)

        // 同步osInfo到VshowApplication
        if(context is VshowApplication && osInfo != null){
            // Publishes the new OSInfo to the static field that attach() reads.
            VshowApplication.osInfo = osInfo
        }

    }

    /**
     * 初始化模块
     */
    private fun initModules(context: Context) {
        // Both EventInitializer calls need an Application, so a plain Context would throw here.
        val application = context as Application
        EventInitializer.initEvents(application)
        EventInitializer.init(application, osInfo)
    }

    /**
     * 初始化iconics图标字体
     */
    private fun initIconics(context: Context) {
        Iconics.init(context)
        Iconics.registerFont(LannetroFont)
        Iconics.registerFont(LannetroFontTool)
    }

    /**
     * 注册生命周期追踪和监控
     */
    private fun registerLifecycle(application: Application) {
        // One tracker instance is kept in the field and shared with BackgroundKillMonitor and the
        // application, so all three observe the same activity state.
        lifecycleCallbacks = ActivityTracker()
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        BackgroundKillMonitor.getInstance().init(lifecycleCallbacks)
        VshowApplication.getApp().activityLifecycle = lifecycleCallbacks
    }

    /**
     * 配置Glide图片加载拦截器
     */
    private fun configureImageInterceptors() {
        // Clearing first keeps repeated calls from stacking duplicates. The order that follows is
        // timeout, then URL rewrite for source images, then retry with the value 3.
        OkHttpUrlLoader.Configuration.interceptorList.clear()
        OkHttpUrlLoader.Configuration.interceptorList
            .add(TimeOutRemoteInterceptor())
        OkHttpUrlLoader.Configuration.interceptorList
            .add(ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_SOURCE_IMG))
        OkHttpUrlLoader.Configuration.interceptorList
            .add(RetryIntercepter(3))
    }

    /**
     * 初始化应用追踪
     * 注册时间戳跟踪监听器，统计app使用时长
     */
    private fun initTracking(context: Context) {
        AppLifecycleMonitor.getInstance().init(context)
        AppLifecycleMonitor.getInstance().setTimeListener(TimingListener())
    }

    /**
     * 时间戳跟踪监听器
     * 记录使用时长和上次后台时间
     */
    private class TimingListener : TimeProgressListener {
        /**
         * Zero or negative durations are skipped, so only real foreground time is added.
         */
        override fun onProgress(useTime: Long) {
            if (useTime > 0)
                AppPreferences.getInstance().updateForegroundTime(useTime)
        }

        /**
         * Stores the time passed in on the application as lastBackgroundTime.
         */
        override fun onSeek(lastTime: Long) {
            VshowApplication.getApp().lastBackgroundTime = lastTime
        }
    }

    /**
     * 网络统计监听器
     */
    private class NetworkStatListener : NetworkStatCallback {
        /**
         * Both callbacks are empty, so registering this listener records nothing.
         */
        override fun onResponse(url: String, bytesIn: Long, bytes: Int, httpResponseMsg: String) {
        }

        override fun onProgress(url: String, bytesIn: Long, bytes: Long) {
        }
    }
}
