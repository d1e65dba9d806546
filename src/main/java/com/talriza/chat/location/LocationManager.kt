/*
 * Coordinates location permission prompts, location fixes and server reporting for the app through
 * one shared instance. Page views and nearby-page requests pass AB, count and day-interval checks
 * before a guide dialog is posted on the main thread. The dialog's buttons lead to a permission
 * request, the system location settings or the app settings, and onVisibilityChanged follows up
 * when the app returns to the foreground. Engine callbacks feed handleLocation, which
 * reverse-geocodes, stores and reports the fix and then notifies listeners. Checks run on a
 * two-thread executor, and limits are cached in fields that attach restores from
 * LocationStatistics, so attach should run before any guide is expected.
 */
package com.talriza.chat.location

import logging.Logger2
import android.app.Activity
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.JsonObject
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.DialogListener
import com.tn.module.video.api.IPopularProvider
import com.transsion.guidemanager.GuideDispatch
import com.transsion.location.LocationCallback
import com.transsion.location.LocationEngine
import com.transsion.location.LocationStatusListener
import com.transsion.location.LocationUtils
import com.transsion.location.net.GeocoderManager
import com.talriza.chat.ActivityTracker
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.location.net.LocationApi
import com.talriza.chat.location.net.LocationApiCallback
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.utils.AppPreferences
import app.util2.NetworkUtils2
import address.AddressInfo
import com.blankj.utilcode.util.BarUtils
import com.transsion.location.Permissions
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LocationManager private constructor()
    : ActivityTracker.VisibilityListener, LocationGuideCallback {

    /**
     * This is the context for permission checks, geocoding and the engine. It is read at
     * construction and read again in attach.
     */
    private var app: VshowApplication = VshowApplication.getApp()
    /**
     * Holds the time of the last successful report, and 0 means none. attach restores it from
     * statistics and onSucceed sets it, and isRepeatedReport compares against it.
     */
    @Volatile
    private var lastReportTime: Long = 0L
    /**
     * Updated only once isCooldownExpired passes, so it marks the start of a failure window of
     * minRequestGapMillis (3000 ms) rather than the most recent failure.
     */
    @Volatile
    private var lastFailureTime: Long = 0L
    //是否开启Location功能,默认开启
    private var enabled: Boolean = true
    /**
     * Stays null until initLocationEngine runs. It then holds LocationEngine.INSTANCE with its
     * callbacks attached once.
     */
    private var locationEngine: LocationEngine? = null
    /**
     * A copy-on-write list, so forEach in executor tasks can iterate while add/remove run on other
     * threads. add does no de-duplication.
     */
    private val listeners = CopyOnWriteArrayList<LocationUpdateListener>()
    /**
     * Replaced on every non-null fix. reportLocation reads its countryCode, city and postalCode.
     */
    var addressInfo: AddressInfo? = null
        private set
    //AB控制开启状态
    private var abStatusOpen = 1
    //AB控制关闭状态
    private var abStatusOff = 0
    //弹窗出现上限次数
    @Volatile
    private var popupLimit = 5
    /**
     * Mirrors the nearby popup count. requestLocationPage reads that count from statistics
     * directly.
     */
    private var nearbyLimit = 5
    //默认配置AB
    private var abStatus = abStatusOpen
    /**
     * guideType takes modeGps or modeDialog, and authState takes authGps or authPosition. These
     * record which dialog branch or settings screen is pending.
     */
    private val modeGps = 1
    private val modeDialog = 2
    private val authGps = 1
    private val authPosition = 2

    /**
     * Equals 3,600,000 ms. It is used as the default reportIntervalMillis.
     */
    private val oneHourMillis = 1 * 60 * 60 * 1000

    private val oneMinuteMillis = 1 * 60 * 1000

    private val retryLimitDefault = 3

    // 保证变量的可见性，当一个线程修改了该变量的值时，其他线程可以立即看到最新的值。
    @Volatile
    private var retryCount = 0

    //上报的间隔
    private var reportIntervalMillis: Int = oneHourMillis

    //最小请求间隔（毫秒）
    private var minRequestGapMillis: Int = 1 * 3000

    //记录定位提供者
    private var providerName = ""
    /**
     * Caps retries at three provider switches. A non-null fix or reset sets retryCount back to 0
     * and restores the full budget.
     */
    private val maxRetryCount: Int = 3
    /**
     * attach sets this and reset clears it. It supplies the FragmentManager for the guide and the
     * activity for permission requests and dialogs.
     */
    private var activity: FragmentActivity? = null

    // 浏览数量
    @Volatile
    private var pvCount = 0
    //对应的标签
    private var abGroup = ""
    // 触发弹窗所需的浏览数量
    @Volatile
    private var configTagNumber = 0
    // 是否已显示弹窗
    private var guideShown = false
    // 是否已完成阈值触发
    private var thresholdReached = false
    // 弹窗的类型
    private var guideType = 0
    // 是否已经配置AB
    private var abConfigured = false
    //默认兜底
    @Volatile
    private var popupIntervalDays = 2

    /**
     * attach reloads this from statistics only while it is positive, so a stored value of 0 or
     * less sticks until configNearbyFrequency runs.
     */
    @Volatile
    private var nearbyIntervalDays = 2

    /**
     * These are passed as the type to reportStatisticsData, and itemType tells cases apart.
     * eventGuideId uses "7" for shown, "9" for a scheduling exception, "8" for a system request
     * and "10" for the rationale dialog. eventClickId uses "5" primary, "4" secondary, "6"/"7"
     * rationale confirm/cancel.
     */
    private val eventGuideId = 100327
    private val eventClickId = 100328
    private val eventPermissionId = 100329
    private val eventAbId = 100298
    private val eventLocationFailId = 100333

    // 定位初始调用业务类型
    private var launchType = 1

    // 弹窗频率是否经过配置
    private var frequencyConfigured = false
    /**
     * configNearbyFrequency sets this. Unlike frequencyConfigured, reset leaves it set.
     */
    private var nearbyFrequencyConfigured = false

    /**
     * Every access returns LocationStatistics.INSTANCE, which holds persisted counts, times and
     * configuration.
     */
    private val statistics: LocationStatistics
        get() = LocationStatistics.INSTANCE

    /**
     * defaultAuthState (0) means no settings trip is pending. startGpsEngine and
     * startPositionEngine set other values, and onVisibilityChanged consumes them.
     */
    private var authState = 0
    private var defaultAuthState = 0
    /**
     * Holds the most recent dialog created by showGuideDelayed. isGuideShowing and reset read it.
     */
    private var guideDialog: LocationGuideDialog? = null
    // 是否等待权限回调
    private var waitingPermission = false
    // 核心线程数：2
    // 线程池
    private var executor: ExecutorService? = null

    /**
     * Bound to the main looper and used for delayed location starts, guide display and status-bar
     * refresh. reset and onFirstLaunch remove all of its pending posts.
     */
    private var mainHandler: Handler? = Handler(Looper.getMainLooper())
    companion object {
        // SYNCHRONIZED lazy initialisation means concurrent first calls still build only one
        // manager.
        private val instanceLazy: Lazy<LocationManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationManager() }
        @JvmStatic
        fun getInstance(): LocationManager = instanceLazy.value
    }
    init {
        // With two threads, two submitted tasks can run at once and touch the same fields, for
        // example pvCount and configTagNumber.
        executor = Executors.newFixedThreadPool(2)
    }

    /**
     * Stops onVisibilityChanged from being called.
     */
    private fun unregisterSwitchListener() {
        VshowApplication.getApp().activityLifecycle.removeListener(this)
    }

    private fun registerSwitchListener() {
        // Removing first keeps this manager in the lifecycle list at most once, even when
        // startGpsEngine or startPositionEngine runs repeatedly.
        unregisterSwitchListener()
        VshowApplication.getApp().activityLifecycle.addListener(this)
    }

    private fun reportTrackWithType(source: Int, type: Int, itemType: String, itemId: String = "") {
        // Source 2 (the nearby page) maps to statistics type 134, and every other source maps to
        // 1. For example, source 1 gives 1 and source 2 gives 134.
        val typeId = when(source) {
            2 -> 134
            else -> 1
        }
        StatisticsManager.getInstance().reportStatisticsData(typeId, type, itemType, itemId)
        Logger2.logger.d("TNLocation", "reportTrack: type:${type},itemType:${itemType},itemId:${itemId}")
    }

    private fun reportTrack(type: Int, itemType: String, itemId: String = "") {
        // Behaves like reportTrackWithType with a source other than 2, always using type 1.
        StatisticsManager.getInstance().reportStatisticsData(1, type, itemType, itemId)
        Logger2.logger.d("TNLocation", "reportTrack: type:${type},itemType:${itemType},itemId:${itemId}")
    }

    /**
     * 主动请求定位
     */
    fun requestLocationPage(fragment: Fragment) {
        Logger2.logger.d("TNLocation", "requestLocationPage...")
        // Runs on the executor. With both permissions it starts locating with source 2 and skips
        // the dialog. Otherwise the nearby count and interval from statistics decide whether the
        // guide is requested.
        runOnExecutor {
            //权限管理
            if (hasPermissions()) {
                Logger2.logger.d("TNLocation",
                    "requestLocationPage... buildLocation")
                this.tryStartLocation(2)
                return@runOnExecutor
            }
            // Both values are read from statistics, which configNearbyFrequency writes.
            val showCount = statistics.getNearbyPopShowCount()
            val configCount = statistics.getNearbyPopConfigCount()
            //判断是否是兜底弹窗，一天有一次
            val fallBackCount= configCount == -1
            // When online with -1, showCount < configCount fails for any non-negative showCount.
            // The task then returns at the maximum branch below.
            if (fallBackCount && !NetworkUtils.isConnected()) {
                val lastTime = statistics.getNearbyPopShowLastTime()
                // A never-shown time of 0 gives Date(0), which is many days back, so the fallback
                // shows.
                val dayLimit = DateUtils.daysSince(Date(lastTime)) >= 1L
                if (dayLimit) {
                    Logger2.logger.d("TNLocation",
                        "requestLocationPage... There is no configuration backstop")
                    this.requestLocationGuide(fragment)
                    return@runOnExecutor
                }
            }

            Logger2.logger.d("TNLocation",
                "requestLocationPage... showCount:$showCount,configCount:$configCount")
            //弹窗频控，未达到最大值
            if (showCount < configCount) {
                //判断间隔天数
                val lastTipsTime = statistics.getNearbyPopShowLastTime()
                // 0 means never shown, so the interval check is skipped and the guide is
                // requested.
                if (lastTipsTime != 0L) {
                    val intervalDay = statistics.getNearbyPopConfigInterval()
                    // For example, showCount 1, configCount 3, last shown 1 day ago and interval
                    // 2: 1 < 2, so it returns. After two days the guide is requested.
                    val isIntervalTime = DateUtils.daysSince(Date(lastTipsTime))
                    Logger2.logger.d("TNLocation",
                        "requestLocationPage isIntervalTime:$isIntervalTime,intervalDay:$nearbyIntervalDays")
                    //未达到间隔天数
                    if (isIntervalTime < intervalDay) {
                        Logger2.logger.d("TNLocation",
                            "requestLocationPage The display interval is not satisfied:$isIntervalTime")
                        return@runOnExecutor
                    }
                }
            } else {
                Logger2.logger.d("TNLocation",
                    "requestLocationPage Prompt Maximum Value")
                return@runOnExecutor
            }
            // Reached only when under the count and either never shown or past the interval.
            this.requestLocationGuide(fragment)

        }
    }

    /**
     * 定位开始
     */
    fun startLocation(type: Int) {
        Logger2.logger.d("TNLocation", "startLocation...")
        // Permissions are not checked here. tryStartLocation is the checked entry, while other
        // callers test permissions themselves.
        initLocationEngine()
        locationEngine?.start(type)
    }


    /**
     * 初始化定位引擎
     */
    private fun initLocationEngine(){
        // Only the first call attaches callbacks. reset releases the engine but keeps this
        // reference, so later calls do not re-register.
        if (locationEngine == null) {
            locationEngine = LocationEngine.INSTANCE
            locationEngine?.setContext(app)
            locationEngine?.setLocationListener(object : LocationCallback {
                // The location is non-null on this path, so handleLocation goes straight to
                // processing. launchType only fills the errorCode slot.
                override fun onLocationChanged(location: Location) {
                    handleLocation(location, providerName, launchType)
                }

                override fun onLocationStart() {
                }

                // This may deliver null. handleLocation then reports a failure and retries using
                // errorCode.
                override fun onLocationResult(
                    location: Location?,
                    provider: String,
                    errorCode: Int
                ) {
                    handleLocation(location,provider,errorCode)
                }

                override fun onProviderEnabled(provider: String) {
                    Logger2.logger.d("TNLocation", "onProviderEnabled:$provider")
                }

                // Only records the provider so later failure events can be mapped by
                // mapProviderType.
                override fun onProviderStatus(provider: String?, status: Int) {
                    providerName = provider ?: ""
                    Logger2.logger.d("TNLocation", "onCanceledListener:$provider")
                }

                override fun onProviderDisabled(provider: String) {
                    // Reports a failure with itemId "0", opens a new cooldown window if the last
                    // one expired, and retries using launchType.
                    providerName = provider
                    Logger2.logger.d("TNLocation", "onProviderDisabled:$provider")
                    reportTrackWithType(
                        launchType,
                        eventLocationFailId,
                        mapProviderType(provider),
                        "0"
                    )
                    if (isCooldownExpired()) {
                        lastFailureTime = System.currentTimeMillis()
                    }
                    retryLocation(launchType)
                }

                override fun onProviderState(provider: String?, status: Int) {
                    // Follows the same failure path as onProviderDisabled, but retries using the
                    // status value the engine supplies.
                    providerName = provider ?: ""
                    reportTrackWithType(
                        launchType,
                        eventLocationFailId,
                        mapProviderType(providerName),
                        "0"
                    )
                    Logger2.logger.d("TNLocation", "onFailureListener:$provider")
                    if (isCooldownExpired()) {
                        lastFailureTime = System.currentTimeMillis()
                    }
                    retryLocation(status)
                }
            })
            locationEngine?.setStatusListener(object : LocationStatusListener{
                // Engine exceptions are only logged and retried, passing retryIndex on to
                // switchToNextProvider.
                override fun onLocationStatus(
                    errorCode: Int,
                    exception: String?,
                    retryIndex: Int
                ) {
                    Logger2.logger.d("TNLocation",
                        "onException: errorCode$errorCode,exception:$exception")
                    retryLocation(retryIndex)
                }

            })
        }
    }

    /**
     * 重试次数
     */
    @Synchronized
    private fun retryLocation(type: Int) {
        // @Synchronized makes the check and increment atomic across concurrent callbacks. With the
        // limit of 3, counts 0, 1 and 2 each trigger a switch, and the fourth failure only logs.
        Logger2.logger.d("TNLocation", "Retry location")
        if (retryCount >= maxRetryCount) {
            Logger2.logger.d("TNLocation", "Maximum location retry")
            return
        }
        retryCount++
        Logger2.logger.d("TNLocation", "Retry num:$retryCount")
        switchNextLocation(type)
    }

    /**
     * A null fix takes the retry path. A real fix is geocoded, stored, reported and broadcast on
     * the executor.
     */
    private fun handleLocation(location: Location?,provider: String,errorCode: Int) {
        //失败的重试机制
        if (location == null) {
            Logger2.logger.d("TNLocation",
                "The location information is empty")
            reportTrackWithType(
                launchType,
                eventLocationFailId,
                mapProviderType(provider),
                "0"
            )
            retryLocation(errorCode)
            return
        }
        // Cleared before the async work so failures after a good fix get a fresh retry budget.
        retryCount = 0
        runOnExecutor {
            Logger2.logger.d("TNLocation",
                "onLocationChanged: start---------")
            Logger2.logger.d("TNLocation", "longitude:${location.longitude}")
            Logger2.logger.d("TNLocation", "latitude:${location.latitude}")
            Logger2.logger.d("TNLocation", "provider:${location.provider}")
            Logger2.logger.d("TNLocation",
                "onLocationChanged: end---------")
            // Reverse geocoding runs on an executor thread, not on the callback's thread.
            val geoManager: GeocoderManager = GeocoderManager.getInstance()//创建反向地理编码实例
            val addressInfo2 = geoManager.reverseGeocode(app,location.longitude, location.latitude)
            this@LocationManager.addressInfo = addressInfo2
            if (addressInfo2 != null) {
                Logger2.logger.d("TNLocation",
                    addressInfo2.toString())
            }
            // If geocoding returned null, a bare AddressInfo with only longitude and latitude is
            // stored so reportLocation still has an object.
            if (this@LocationManager.addressInfo == null) {
                this@LocationManager.addressInfo = AddressInfo()
                this@LocationManager.addressInfo?.longitude = location.longitude
                this@LocationManager.addressInfo?.latitude = location.latitude
            }
            // Set before listeners run, so the latitude and longitude getters work inside
            // onLocationUpdated. Reading them before the first fix throws
            // UninitializedPropertyAccessException.
            lastLocation = location
            statistics.saveLastInfo(location)
            // May do nothing if a report was made within the interval or one is in flight.
            reportLocation(location,provider)
            listeners.forEach { it.onLocationUpdated(lastLocation) }
        }
    }

    /**
     * 切换到下一个定位模式
     */
    private fun switchNextLocation(type: Int) {
        Logger2.logger.d("TNLocation", "switchNextLocation...")
        locationEngine?.switchToNextProvider(type)
    }

    fun onFirstLaunch(type: Int) {
        // Records the source used by later engine callbacks and permission handling. The
        // permission check runs on the executor.
        launchType = type
        Logger2.logger.d("TNLocation", "firstLaunch...")
        runOnExecutor {
            if (!hasPermissions()) {
                Logger2.logger.d("TNLocation", "Without authorization")
                return@runOnExecutor
            }
            // For example, a report at 10:00 today and a launch at 10:20 post a start for 11:20,
            // an hour after the launch. Without permissions nothing is scheduled.
            if (isRepeatedReport()) {
                Logger2.logger.d("TNLocation",
                    "We'll initiate a GPS in an hour")
                // Removes every pending post on the main handler, including any delayed guide
                // display, not only an earlier start.
                mainHandler?.removeCallbacksAndMessages(null)
                mainHandler?.postDelayed(
                    {
                        tryStartLocation(type)
                    }, reportIntervalMillis.toLong()
                )
            } else {
                tryStartLocation(type)
            }
        }
    }

    /**
     * 上报定位信息
     * @param location 定位结果
     */
    @Synchronized
    private fun reportLocation(
        location : Location?,
        providerChose: String
    ) {
        // @Synchronized together with the reporting flag keeps at most one request in flight. A
        // fix arriving meanwhile is dropped, not queued.
        if (location == null) return
        if (isRepeatedReport()) {
            return
        }
        if (reporting) return
        // Sends the location event with itemId "1", whereas the failure paths send "0".
        reportTrack(
            eventLocationFailId,
            mapProviderType(providerChose),
            "1"
        )
        reporting = true
        val userId = AppPreferences.getInstance().getUserId()
        // Country, city and postal code come from addressInfo and may be null. The success string
        // is only logged.
        LocationApi.locationReport(location.longitude, location.latitude, userId, addressInfo?.countryCode, addressInfo?.city, addressInfo?.postalCode,object : LocationApiCallback {
            override fun onSucceed() {
                reporting = false
                // Set and persisted only on success, so a failed report does not start the
                // one-hour interval.
                setReportTimeNow()
                statistics.setReportLastTime(lastReportTime)
                Logger2.logger.d("TNLocation",
                    "reportedLocation onSucceed: $location")
            }
            override fun onError(msg: String) {
                reporting = false
                Logger2.logger.d("TNLocation",
                    "reportedLocation onFail:$msg")
            }
        }).subscribe(
            { result: String ->
                Logger2.logger.d("TNLocation",
                    "reportedLocation result:$result")
            },
            {})
    }

    @Volatile
    private var reporting = false

    /**
     * An empty name falls back to the engine's current provider. For example, "gps"/"GPS" give
     * "1", "network"/"Network" give "2", "fused"/"google_gms" give "3", and anything else such as
     * "passive" or "NETWORK" gives "0".
     */
    private fun mapProviderType(p: String): String {
        var provider = p
        if (TextUtils.isEmpty(provider)){
            provider = resolveProvider()
        }
        return when (provider) {
            "network" -> "2"
            "gps" -> "1"
            "google_gms" -> "3"
            "Network" -> "2"
            "GPS" -> "1"
            "fused" -> "3"
            else -> "0"
        }
    }

    private fun resolveProvider(): String {
        // Gives an empty string while the engine is null, which maps to "0".
        return locationEngine?.getCurrentProviderName() ?: ""
    }

    /**
     * 今天已上报且仍在上报间隔内时视为重复上报
     */
    private fun isRepeatedReport(): Boolean {
        // A report counts as repeated only when one was made, TimeUtils.isToday holds for its time, and the
        // interval has not passed.
        if (lastReportTime != 0L && TimeUtils.isToday(lastReportTime) && isWithinReportInterval()) {
            // For example, a report at 23:30 and a check at 00:10 fall within the hour but not on
            // the same day, so the check returns false.
            Logger2.logger.d("TNLocation", "Repeated reporting")
            return true
        }
        return false
    }

    /**
     * 是否达到了一小时内进行重复上报
     */
    private fun isWithinReportInterval(): Boolean {
        // 已经上报过 && 在上报间隔内
        val isUnNormalGps = lastReportTime != 0L && System.currentTimeMillis() - lastReportTime < reportIntervalMillis
        // For example, a report 59 minutes ago gives true, and 61 minutes ago gives false.
        if (isUnNormalGps) {
            Logger2.logger.d("TNLocation", "The reporting interval was not reached")
            return true
        }
        return false
    }

    // 按天弹窗
    private fun isDisplayIntervalReached(): Boolean {
        // Never shown (0) counts as reached. For example, with popupIntervalDays 2 and a show
        // yesterday, 1 >= 2 fails.
        val lastTipsTime = statistics.getLastTipsTime()
        if (lastTipsTime == 0L) {
            return true
        }
        val isIntervalTime = DateUtils.daysSince(Date(lastTipsTime))
        Logger2.logger.d("TNLocation",
            "isIntervalTime:$isIntervalTime,intervalDay:$popupIntervalDays")
        return isIntervalTime >= popupIntervalDays
    }

    private fun isDisplayLimitReached(): Boolean {
        val tipsNum = statistics.getTipsNum()
        // For example, 5 shows with popupLimit 5 means the limit is reached.
        return tipsNum >= popupLimit
    }

    private fun setReportTimeNow() {
        lastReportTime = System.currentTimeMillis()
    }

    private fun isCooldownExpired(): Boolean {
        if (lastFailureTime == 0L) return true
        // The comparison is strict, so exactly 3000 ms after the window opened still counts as
        // within it.
        return System.currentTimeMillis() - lastFailureTime > minRequestGapMillis
    }

    private fun hasPermissions(): Boolean {
        // Both coarse (hasNetworkPermission) and fine (hasGpsPermission) location must be granted.
        return hasNetworkPermission() && hasGpsPermission()
    }

    private fun hasGpsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(app, Permissions.finePermission) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasNetworkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(app, Permissions.coarsePermission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 尝试开始定位
     */
    private fun tryStartLocation(sourceType: Int): Boolean {
        // The engine is initialised even when permissions are missing, so callbacks are in place
        // before any later start.
        initLocationEngine()
        return if (hasPermissions()) {
            startLocation(sourceType)
            true
        } else {
            false
        }
    }

    /**
     * This reads lastLocation, so it must not be called before the first non-null fix.
     */
    val latitude: Double
        get() = lastLocation.latitude
    val longitude: Double
        get() = lastLocation.longitude
    private lateinit var lastLocation : Location
    /**
     * 添加监听器
     */
    fun addListener(listener: LocationUpdateListener) {
        // The same listener added twice is notified twice.
        listeners.add(listener)
    }

    /**
     * 移除监听器
     */
    fun removeListener(listener: LocationUpdateListener) {
        listeners.remove(listener)
    }

    /**
     * 绑定当前页面并恢复缓存的配置
     */
    fun attach(activity: FragmentActivity): LocationManager {
        // The activity is stored right away, while cached limits are restored later on the
        // executor. The configured flags keep restore from overwriting values set by configAb,
        // configFrequency or configNearbyFrequency.
        this.activity = activity
        app = VshowApplication.getApp()
        runOnExecutor {
            if (!abConfigured) {
                abStatus = if (statistics.getAbConfigStatus()) abStatusOpen else abStatusOff
                configTagNumber = statistics.getAbConfigNum()
            }
            if (!frequencyConfigured) {
                popupLimit = statistics.getAbConfigTipsNum()
                // The interval is reloaded only while positive, so once it holds 0 or less attach
                // no longer changes it.
                if (popupIntervalDays > 0) {
                    popupIntervalDays = statistics.getAbConfigInterval()
                }
            }
            if (!nearbyFrequencyConfigured) {
                nearbyLimit = statistics.getNearbyPopConfigCount()
                if (nearbyIntervalDays > 0) {
                    nearbyIntervalDays = statistics.getNearbyPopConfigInterval()
                }
            }
            // Always restored, so a report from a previous run still counts toward
            // isRepeatedReport.
            lastReportTime = statistics.getReportLastTime()
        }
        return this
    }

    fun configAb(configNum: String, AbGroup : String){
        // configNum must parse as an Int. A non-numeric value makes toInt throw inside the
        // submitted task, so the AB status is not applied. Group "A" or "a" turns the experiment
        // off, and any other group turns it on.
        runOnExecutor {
            abConfigured = true
            abGroup = AbGroup
            configTagNumber = configNum.toInt()
            statistics.setAbConfigNum(configTagNumber)
            if((TextUtils.equals("A",AbGroup)) || (TextUtils.equals("a",AbGroup))) {
                statistics.setAbConfigStatus(false)
                abStatus = abStatusOff
            } else {
                abStatus = abStatusOpen
                statistics.setAbConfigStatus(true)
            }
            Logger2.logger.d("TNLocation",
                "configAB configTagNumber:$configTagNumber,abStatus:$abStatus")
            reportTrack(eventAbId,"lbs_pop_ab")
        }
    }

    fun configFrequency(config: JsonObject) {
        // Expects integer members popup_interval and popup_count. Gson's get returns null for a
        // missing member, so asInt throws after frequencyConfigured is already true and nothing is
        // stored.
        runOnExecutor {
            frequencyConfigured = true
            val intervalDay = config.get("popup_interval").asInt
            val tipsLimited = config.get("popup_count").asInt
            Logger2.logger.d("TNLocation",
                "configFrequency intervalDay:$intervalDay,tipsLimited:$tipsLimited")
            statistics.setAbConfigInterval(intervalDay)
            statistics.setAbConfigTipsNum(tipsLimited)
            popupIntervalDays = intervalDay
            popupLimit = tipsLimited
        }
    }

    fun configNearbyFrequency(config: JsonObject) {
        // Writes the same keys into the nearby statistics, which requestLocationPage reads for its
        // count and interval.
        runOnExecutor {
            nearbyFrequencyConfigured = true
            val intervalDay = config.get("popup_interval").asInt
            val tipsLimited = config.get("popup_count").asInt
            Logger2.logger.d("TNLocation",
                "configNearbyFrequency intervalDay:$intervalDay,tipsLimited:$tipsLimited")
            statistics.setNearbyPopConfigInterval(intervalDay)
            statistics.setNearbyPopConfigCount(tipsLimited)
            nearbyIntervalDays = intervalDay
            nearbyLimit = tipsLimited
        }
    }

    /**
     * 暴露给外部封装浏览数量
     */
    fun onPageViewed(position: Int,total: Int) {
        // Early returns run on the caller's thread in order: AB off, AB on with a zero threshold,
        // pvCount -1, then guide already shown. Only then is pvCount incremented and the threshold
        // tested on the executor.
        Logger2.logger.d("TNLocation",
            "statisticalPV position:$position,total:$total")
        //判断ab是否关闭
        when {
            abStatus == abStatusOff -> {
                Logger2.logger.d("TNLocation", "Ab experiment shut down")
                return
            }

            abStatus == abStatusOpen && configTagNumber == 0 -> {
                Logger2.logger.d("TNLocation",
                    "Control group closed the experiment")
                return
            }

            pvCount == -1 -> {
                Logger2.logger.d("TNLocation", "No ab")
                return
            }
            guideShown -> {
                Logger2.logger.d("TNLocation",
                    "The missile window has been shown")
                return
            }
        }
        // The increment is not atomic, so concurrent callers can lose counts.
        pvCount ++
        Logger2.logger.d("TNLocation",
            "The current pv:$pvCount")

        runOnExecutor {
            //双权限开启
            if (hasPermissions()) {
                Logger2.logger.d("TNLocation",
                    "Dual permission enabled. Stop AB")
                return@runOnExecutor
            }
            val cacheState = NetworkUtils2.isNetworkAvailable(app)
            // Online and below the threshold means keep waiting for more views.
            if (cacheState && pvCount < configTagNumber){
                Logger2.logger.d("TNLocation",
                    "The threshold was not reached")
                return@runOnExecutor
            }
            // With a threshold of 0 or less, the task stops here.
            if (configTagNumber <= 0) {
                Logger2.logger.d("TNLocation",
                    "No network and no cache")
                return@runOnExecutor
            }
            // 无网络时：pv满足，或者已到最后一页
            val offlineReached = !cacheState && pvCount >= configTagNumber
            // When offline, the last page also counts. For example, a threshold of 5 with 3 pages
            // and pvCount 2 gives 5 >= 3 and 2 >= 2, so the guide is tried.
            val offlineLastPage = !cacheState && configTagNumber >= total && pvCount >= total - 1
            if (offlineReached || offlineLastPage) {
                thresholdReached = true
                tryShowGuide()
                return@runOnExecutor
            }
            // 方案：pv满足则立即尝试弹窗
            if (pvCount >= configTagNumber && cacheState) {
                Logger2.logger.d("TNLocation",
                    "tagNumber:$pvCount,configTagNumber:$configTagNumber")
                thresholdReached = true
                tryShowGuide()
            }
        }
    }

    /**
     * 尝试显示引导
     */
    private fun tryShowGuide() {
        // The day interval is checked first, and then the AB, permission and count checks in
        // showLocationGuideIfReady.
        if (!isDisplayIntervalReached()) {
            Logger2.logger.d("TNLocation",
                "The next display time has not been reached")
            return
        }
        this@LocationManager.showLocationGuideIfReady(false)
    }

    /**
     * 是否显示定位引导弹窗
     */
    private fun showLocationGuideIfReady(forced: Boolean) {
        // forced bypasses the AB state, and the only caller passes false.
        if (abStatus != abStatusOpen && forced.not()) {
            Logger2.logger.d("TNLocation",
                "Ab experiment shut down launch")
            return
        }
        // 已有两个权限时直接定位，不显示引导页
        if (tryStartLocation(1)) {
            return
        }

        if (isDisplayLimitReached()) {
            Logger2.logger.d("TNLocation",
                "The missile window has reached its maximum number")
            return
        }

        // Holding coarse only leads to the GPS branch of onGuideAction, and missing coarse leads
        // to the dialog branch.
        guideType = if (hasNetworkPermission()) {
            modeGps    // 已有网络定位权限，显示GPS定位弹窗
        } else {
            modeDialog  // 其他情况显示默认弹窗
        }

        // Type 1 marks the page-view guide and type 2 the nearby guide, and this value decides
        // counters and statistics type.
        showGuideDelayed(activity, 1,null)
    }

    /**
     * 延迟显示引导弹窗
     */
    private fun showGuideDelayed(activity: FragmentActivity?, type: Int,fragment: Fragment?) {
        // The page-view guide shows only over MainTabActivity, while the nearby guide shows
        // anywhere after 3000 ms. All dialog checks happen when the post runs on the main thread.
        try {
            val curActivity = VshowApplication.getApp().activityLifecycle.topActivity
            val isMain = curActivity is MainTabActivity
            val isNearby = type == 2
            //tab切换的页面不展示
            if (!isMain && !isNearby) {
                Logger2.logger.d("TNLocation", "The current page is not displayed")
                return
            }
            val isPopNearby = type == 2
            val delayMillis = if (isPopNearby) 3000L else 0L
            mainHandler?.postDelayed({
                val fm: FragmentManager? = (activity?.supportFragmentManager)
                // Pending transactions are flushed so a just-committed "locationGuide" is found by
                // tag and not shown twice.
                fm?.executePendingTransactions()
                if (fm?.findFragmentByTag("locationGuide") != null) {
                    Logger2.logger.d("TNLocation", "Is showing")
                    return@postDelayed
                }
                if (fragment != null && type == 2) {
                    // If the nearby fragment was hidden or paused during the delay, listeners get
                    // onGuideVisibilityChanged(true) and nothing is shown or counted.
                    if (fragment.isHidden || !fragment.isResumed) {
                        Logger2.logger.d("TNLocation", "isVisible return")
                        notifyGuideShown()
                        return@postDelayed
                    }
                }

                // The guide yields to the contact-permission and "update" dialogs.
                if (fm?.findFragmentByTag("FriendContactPermissionDialog") != null
                    || fm?.findFragmentByTag("update") != null
                ) {
                    Logger2.logger.d("TNLocation", "update dialog or FriendContactPermission dialog is show")
                    return@postDelayed
                }
                val provider = ARouter.getInstance().navigation(
                    IPopularProvider::class.java
                )
                // Index 2 blocks only the page-view guide, while the nearby guide passes.
                if (provider.getCurrentIndex() == 2 && !isNearby) {
                    Logger2.logger.d("VersionManager", "not show update dialog,exit other guide")
                    return@postDelayed
                }
                // update版本弹窗时，不展示其他弹窗
                if (GuideDispatch.getInstance().isActive()) {
                    Logger2.logger.d("VersionManager", "not show update dialog,exit other guide.")
                    return@postDelayed
                }
                provider.setTabIndex(1)
                guideDialog = LocationGuideDialog.newInstance().apply {
                    setCallback(this@LocationManager,type)
                }
                GuideDispatch.getInstance().activate()
                guideDialog?.showGuide(activity, "locationGuide")
                //展示之后记录
                when(type) {
                    1 -> {
                        statistics.incrementTipsCount()
                        statistics.setLastTipsTime()
                        guideShown = true
                    }
                    2 -> {//附近展示
                        statistics.incrementNearbyPopShowCount()
                        statistics.setNearbyPopShowLastTime()
                    }
                }
                reportTrackWithType(type, eventGuideId,"7")
            }, delayMillis)
        } catch (e: Exception) {
            // Only exceptions thrown while scheduling land here. Exceptions inside the posted
            // lambda run later on the main thread and are not caught.
            reportTrackWithType(type, eventGuideId,"9")
            e.message?.let {
                Logger2.logger.w("TNLocation", it)
            }
        }
    }

    private fun notifyGuideShown() {
        // Called only from the hidden-fragment case, always with true.
        listeners.forEach { it.onGuideVisibilityChanged(true) }
    }

    /**
     * 请求引导弹窗
     */
    private fun requestLocationGuide(fragment: Fragment) {
        // No guide unless the fragment is visible.
        if (!fragment.isVisible) {
            // Only visibility is checked here. Count and interval checks happen in
            // requestLocationPage before this call.
            Logger2.logger.d("TNLocation",
                "requestLocationPage isVisible return")
            return
        }
        Logger2.logger.d("TNLocation", "requestLocationPage dialog")
        guideType = if (hasNetworkPermission()) {
            modeGps    // 已有网络定位权限，显示GPS定位弹窗
        } else {
            modeDialog  // 其他情况显示默认弹窗
        }
        // Uses the activity stored by attach, not the fragment's own activity, for the
        // FragmentManager.
        showGuideDelayed(activity, 2,fragment)
    }

    /**
     * LocationGuideCallback 实现 弹窗回调接口
     */
    override fun onPrimaryClick(type: Int) {
        // Only reports the click and refreshes the status bar, because onLocationPrepare does
        // nothing. No permission or location step follows from this button.
        onLocationPrepare()
        reportTrackWithType(type, eventClickId, "5")
        scheduleRefresh(type)
    }

    override fun onSecondaryClick(type: Int) {
        // Carries out the guide action chosen by guideType, then reports itemType "4".
        onGuideAction(type)
        reportTrackWithType(type, eventClickId, "4")
        scheduleRefresh(type)
    }

    private fun onLocationPrepare() {
    }

    private fun onGuideAction(type: Int) {
        // guideType was set when the guide was shown. modeGps opens location settings if fine
        // location is missing, otherwise it starts.
        if (guideType == modeGps) {
            if (!hasGpsPermission()) {  // 没有GPS定位权限，启动GPS设置
                startGpsEngine()
            } else {  // 已有GPS定位权限，开始GPS/GMS定位
                startLocation(type)
            }
        } else if (guideType == modeDialog) {  // 默认弹窗，检查权限状态
            // If a rationale is due, a custom dialog leads to app settings. Without coarse
            // permission the system request is made, and otherwise locating starts.
            if (canShowPermissionDialog(activity)) {
                // 需要解释权限，显示设置引导弹窗
                reportTrackWithType(type, eventGuideId,"10")
                showPermissionDialog(activity, object : DialogListener {
                    override fun onConfirm() {
                        startPositionEngine()
                        reportTrackWithType(type, eventClickId,"6")
                    }

                    override fun onCancel() {
                        reportTrackWithType(type, eventClickId,"7")
                    }
                })
            } else if (!hasNetworkPermission()) {  // 直接请求权限（自动弹出系统对话框）
                waitingPermission = true
                requestPermission(type)
            } else {  // 已有权限，开始定位
                startLocation(type)
            }
        }
    }

    private fun scheduleRefresh(type: Int) {
        // Type 1 (page-view guide) needs no refresh. For other types the status bar is restyled
        // 2000 ms later, after dialogs or settings may have changed it.
        if (type == 1) return
        mainHandler?.postDelayed({
            try {
                applyTranslucentStatus(activity)
                activity?.let { BarUtils.transparentStatusBar(it) }
            } catch (e: Exception) {
                e.message?.let { Logger2.logger.e(it) }
            }
        }, 2000)
    }

    private fun applyTranslucentStatus(activity: Activity?) {
        // Applies only to MainTabActivity and runs on its UI thread.
        if (activity is MainTabActivity) {
            try {
                activity.runOnUiThread {
                    activity.setTranslucentStatus(true, true)
                }
            } catch (e: Exception) {

            }
        }
    }


    /**
     * 权限弹窗展示
     */
    private fun showPermissionDialog(activity: Activity?, listener: DialogListener) {
        // A null activity shows nothing, and the listener is never called.
        if (activity != null) {
            try {
                activity.runOnUiThread {
                    AlertDialogBuilder.Builder()
                        .setTitle(app.getString(R.string.permission_tips))
                        .setCancelText(app.getString(R.string.permission_tips_cancel))
                        .setConfirmText(app.getString(R.string.permission_tips_settings))
                        .setConfirmBackground(com.talriza.chat.net.R.drawable.libui_main_btn_selector)
                        .setIconRes(R.drawable.ic_location_permission)
                        .setTitleColor(ColorUtils.getColor(com.tornetra.common.R.color.black))
                        .setConfirmTextColor(ColorUtils.getColor(com.tornetra.common.R.color.white))
                        .setListener(listener)
                        .build()
                        .showDialog(activity, "showPermissionSettings")
                }
            } catch (e: Exception) {
                e.message?.let {
                    Logger2.logger.w("TNLocation", it)
                }
            }
        }
    }

    /**
     * 意图进入GPS定位设置
     */
    private fun startGpsEngine() {
        try {
            // authState is set and the listener registered before leaving the app, so returning
            // triggers the fine-permission check in onVisibilityChanged.
            authState = authGps
            registerSwitchListener()
            LocationEngine.INSTANCE.openLocationSettings(app)
        } catch (e: Exception) {
            e.message?.let {
                Logger2.logger.d("TNLocation", it)
            }
        }
    }

    /**
     * 意图进入权限页面
     */
    private fun startPositionEngine() {
        try {
            // Same ordering as startGpsEngine, but onVisibilityChanged then checks coarse
            // permission.
            authState = authPosition
            registerSwitchListener()
            LocationEngine.INSTANCE.openAppSettings(app)
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.d("TNLocation", it) }
        }
    }

    /**
     * 请求权限
     */
    private fun requestPermission(type: Int) {
        try {
            // Without an activity it returns silently, with no request and no report.
            val act = activity ?: return
            LocationEngine.INSTANCE.requestLocationPermissions(act)
            reportTrackWithType(type, eventGuideId,"8")
        } catch (e: Exception) {
            e.message?.let {
                Logger2.logger.d("TNLocation", it)
            }
        }
    }

    /**
     * 判断是否显示权限说明
     */
    private fun canShowPermissionDialog(activity: Activity?): Boolean {
        // A null activity counts as needing a rationale, which routes onGuideAction to the custom
        // dialog.
        return if (activity == null) {
            // 无法获取 activity 时，默认认为需要解释权限
            true
        } else {
            LocationEngine.INSTANCE.shouldShowPermissionRationale(activity)
        }
    }

    /**
     * 权限请求结果回调
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 1 is handled, and the engine decides whether the grant results count
        // as success.
        when (requestCode) {
            1 -> {
                // 将结果传递给 LocationEngine
                val result = LocationEngine.INSTANCE.onRequestPermissionsResult(requestCode, grantResults)
                // On a grant, locating starts if fine location is already held. Otherwise the GPS
                // settings path sets authGps for onVisibilityChanged to follow up.
                if (result) {
                    waitingPermission = false
                    reportTrackWithType(launchType, eventPermissionId, "5", "1")
                    if (hasGpsPermission()) {
                        startLocation(launchType)
                    } else {
                        startGpsEngine()
                    }
                } else {
                    waitingPermission = false
                    // The denial goes through reportTrack, so its statistics type is always 1
                    // regardless of launchType.
                    reportTrack(eventPermissionId,"7","1")
                }

                // Runs after both outcomes, but does nothing when launchType is 1.
                scheduleRefresh(launchType)
            }
            else -> {

            }
        }
        return
    }

    /**
     * 应用切换到前台
     */
    override fun onVisibilityChanged(background: Boolean) {
        // Only a return to the foreground with a pending authState is handled. The state is
        // cleared first, so each settings trip is checked once.
        if (background) return
        if (authState == defaultAuthState) {
            Logger2.logger.d("TNLocation", "Application switchover without authorization")
            return
        }
        if (authState == authGps) {
            authState = defaultAuthState
            //判断gps权限是否开启，以及有没有另外一个定位权限被开启
            if (!hasGpsPermission()){
                Logger2.logger.d("TNLocation", "GPS permission is not enabled")
                reportTrackWithType(launchType, eventPermissionId, "9","1")
                // Early returns skip unregistering, but authState is now default, so later events
                // stop at the first check.
                return
            } else {
                // Locating starts only if coarse is held too, but success "8" is reported as soon
                // as fine is granted.
                if (hasPermissions()) startLocation(launchType)
                reportTrackWithType(launchType, eventPermissionId, "8","1")
            }
        } else if (authState == authPosition) {
            authState = defaultAuthState
            if (!hasNetworkPermission()) {
                Logger2.logger.d("TNLocation", "No open position permission")
                reportTrackWithType(launchType, eventPermissionId, "7","1")
                return
            } else {
                if (hasPermissions()) startLocation(launchType)
                reportTrackWithType(launchType, eventPermissionId, "5","1")
            }
        }
        unregisterSwitchListener()
    }

    /**
     * 在线程池中执行任务
     */
    fun runOnExecutor(task: Runnable) {
        // submit wraps each task in a Future that is discarded, so an exception inside a task ends
        // it quietly.
        executor?.submit(task)
    }

    fun isGuideShowing(): Boolean {
        // Delegates entirely to the dialog and gives false when none was created.
        return guideDialog?.isGuideShown() == true
    }

    /**
     * 重置状态并释放资源
     */
    fun reset() {
        // Clears page-view and config state so the next attach reloads limits from statistics.
        // Listeners, lastReportTime, nearbyFrequencyConfigured and the executor are kept.
        pvCount = 0
        guideShown = false
        thresholdReached = false
        abConfigured = false
        frequencyConfigured = false
        // The engine is released but the reference stays, so initLocationEngine will not attach
        // callbacks again.
        locationEngine?.release()
        activity = null
        retryCount = 0
        unregisterSwitchListener()
        authState = defaultAuthState
        // dismiss() is called only when one of the two checks on the dialog is true.
        if (guideDialog?.isGuideShown() == true || guideDialog?.isVisible == true) {
            guideDialog?.dismiss()
        }
        guideDialog = null
        // Drops pending posts, including a delayed first-launch start and any guide waiting to
        // display.
        mainHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * onLocationUpdated runs on an executor thread after lastLocation and addressInfo are updated.
     * onGuideVisibilityChanged is called only with true, from the hidden nearby-fragment case.
     */
    interface LocationUpdateListener {
        fun onLocationUpdated(location: Location)
        fun onGuideVisibilityChanged(isVisible: Boolean)
    }
}
