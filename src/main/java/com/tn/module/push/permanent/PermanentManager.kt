/*
 * Keeps one ongoing notification in step with a server switch, the network state and a cooldown
 * that starts when the user clears it. init stores the application, reads connectivity, restores
 * cached config, requests fresh config, registers for network changes and starts a main-thread
 * poll loop that calls loadPermanentNotice(true) and reschedules itself. Network callbacks go
 * through networkChangeX, which waits 2.5 seconds and then swaps between the online and offline
 * loaders. Switch, cooldown and intervals persist in PermanentMmkv, while configGroupInfo,
 * hasNetwork and defaultNoticeShowing are shared in memory. Before init, app is null and every
 * loader call is skipped.
 */
package com.tn.module.push.permanent

import logging.Logger2
import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationManagerCompat
import app.notify2.NotificationEngine
import app.push.util.BrandChecker
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.TimeUtils
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.push.bean.InitPushBean
import com.tn.module.push.bean.MessageGroupBean
import com.tn.module.push.ext.scope
import com.tn.module.push.group.GroupManager
import com.tn.module.push.permanent.bean.PermanentNoticeConfigGroupInfo
import com.tn.module.push.permanent.loader.PermanentDefaultNoticeLoader
import com.tn.module.push.permanent.loader.PermanentNoticeLoader
import com.tn.module.push.permanent.loader.PermanentNoticeOffLineLoader
import com.tn.module.push.permanent.loader.PermanentNoticeOnLineLoader
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import push.permanent.PermanentNoticeApi

/**
 * The object keeps the Application in a static field, which is the lint warning suppressed here.
 */
@SuppressLint("StaticFieldLeak")
object PermanentManager : NetworkUtils.OnNetworkStatusChangedListener{

    private val TAG = "PermanentManager"
    /**
     * Built once under a lock on first use and shared by every config request.
     */
    val permanentApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitServiceGenerator.instance.getPlainService(PermanentNoticeApi::class.java)
    }

    /**
     * Bound to the main looper, so each poll runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var app: Application? = null
    private var notificationManagerCompat: NotificationManagerCompat? = null

    /**
     * 获取后台配置开关以及时间
     * */
    private var configGroupInfo: PermanentNoticeConfigGroupInfo? = null
    /**
     * Tracks the in-flight config request so a second call can be skipped or, when forced, cancel
     * it.
     */
    private var configJob: Job? = null
    /**
     * Both intervals are in milliseconds: this one gates getPermanentConfig and
     * permanentIntervalTime gates loadPermanentNotice; restoreConfigFromCache reloads both.
     */
    private var configIntervalTime = PermanentMmkv.defaultInterval
    private var permanentIntervalTime = PermanentMmkv.defaultInterval
    private var lastSwitchElapsedTime: Long = 0
    /**
     * Makes delayed network switches wait for each other, so only one pending switch runs at a
     * time.
     */
    private val configMutex = Mutex()

    @Volatile
    private var hasNetwork = true
    /**
     * Stops showDefaultNotice from loading the default twice; only cancelPermanentNotification
     * clears it.
     */
    private var defaultNoticeShowing = false

    /**
     * A single instance, so removeCallbacks in schedulePoll can find and drop the pending post.
     */
    private val pollRunnable = Runnable { pollPermanentConfig() }

    /** 按网络状态切换在线/离线常驻通知 */
    private fun switchPermanentNotification(isAvailable: Boolean){
        // The old notice is removed first, so during a cooldown the early return below leaves
        // nothing on screen.
        if (isPermanentNotificationShowing()){
            cancelPermanentNotification()
        }
        if (!canShowPermanent())
            return
        app?.let {
            Logger2.log(TAG, "switchPermanentNotification  isAvailable:$isAvailable")
            if (isAvailable) {
                val initPushBean = InitPushBean().apply {
                    val map = HashMap<String, String>()
                    map["KEY_FETCH_CONFIG_WHEN_EMPTY"] = "true"
                    pushMap = map
                }
                PermanentNoticeOnLineLoader().loadPush(it, initPushBean)
            } else {
                PermanentNoticeOffLineLoader().loadPush(it, InitPushBean())
            }
        }
    }

    /** 用本地缓存的配置初始化 */
    private fun restoreConfigFromCache() {
        // Only switchStatus and maxDisplayNum come from storage; the other fields keep the bean
        // constructors' values.
        configGroupInfo = PermanentNoticeConfigGroupInfo(
            PermanentNoticeConfigGroupInfo.PermanentConfigInfo().apply {
                switchStatus = PermanentMmkv.permanentSwitchStatus
            },
            PermanentNoticeConfigGroupInfo.NotificationConfigInfo().apply {
                maxDisplayNum = PermanentMmkv.permanentMaxDisplayNum
            }
        )
        configIntervalTime = PermanentMmkv.pullConfigInterval
        permanentIntervalTime = PermanentMmkv.pollInterval
    }

    /** 判断是否已经显示了 */
    private fun isPermanentNotificationShowing(): Boolean {
        // A missing manager or a null array counts as not showing.
        val notifications: Array<StatusBarNotification>? =
            NotificationEngine.getNotificationManager()?.activeNotifications
        if (notifications == null) return false
        val len = notifications.size

        // Matches id 98 only, whatever the tag; cancelPermanentNotification cancels the same id
        // under the permanent group's tag.
        for (i in 0 until len) {
            // 98 为常驻通知的 id
            if (98 == notifications[i].id) {
                return true
            }
        }
        return false
    }

    /** 在线离线状态切换*/
    private fun networkChangeX(isAvailable: Boolean) {
        // Repeated callbacks with the same state are ignored, and hasNetwork changes at once so
        // other paths see the new state before the delayed switch.
        if (isAvailable == hasNetwork) return
        hasNetwork = isAvailable
        scope.launch {
            // 防抖：同一时刻只运行一个延迟切换任务
            configMutex.withLock {
                delay(2500) // 延迟2.5秒
                // return@launch also releases the lock. Example: going offline then online within
                // 2.5 s makes the first coroutine see hasNetwork true and stop; the second waits
                // its own 2.5 s and loads the online notice.
                if (isAvailable != hasNetwork) return@launch
                switchPermanentNotification(isAvailable = isAvailable)
            }
        }
    }

    /** 轮训拉取 */
    private fun pollPermanentConfig() {
        Logger2.log(TAG, "permanent 请求，来源于轮询")
        // enforce=true skips the polling-interval check; rescheduling afterwards keeps the loop
        // alive.
        loadPermanentNotice(true)
        schedulePoll()
    }

    /** 使用新轮训时间*/
    private fun schedulePoll() {
        // No polling before init.
        app?:return
        val interval = PermanentMmkv.pollInterval
        Logger2.log(TAG, "开始permanent下一个轮询时间是：$interval")
        // Removing the pending post first leaves exactly one poll queued.
        handler.removeCallbacks(pollRunnable)
        handler.postDelayed(pollRunnable, interval)
    }

    /** 设置下一次拉取间隔 */
    fun setPermanentIntervalTime(intervalTime: Long) {
        // Updates memory and storage, then restarts the timer with the new delay.
        permanentIntervalTime = intervalTime
        PermanentMmkv.pollInterval = intervalTime
        schedulePoll()
    }

    /**
     * 取消常驻通知
     */
    fun cancelPermanentNotification() {
        app?.let {
            // Clearing the flag lets showDefaultNotice post again; both id 98 and the group
            // summary are cancelled under the group tag before orphan cleanup.
            defaultNoticeShowing = false
            NotificationEngine.getNotificationManager()?.apply {
                val permanentGroup: MessageGroupBean = GroupManager.instance.permanentGroup
                cancel(permanentGroup.groupTag, 98)
                cancel(permanentGroup.groupTag, permanentGroup.groupSummaryId)
                NotificationEngine.scheduleOrphanCleanup(it)
            }
        }
    }

    /**
     * 获取常驻开关配置
     */
    fun getPermanentConfig(force: Boolean = false) {
        // With notifications blocked in system settings, even the cached config is not applied.
        if (!isNotificationEnabled()) {
            Logger2.log(TAG, "用户在系统设置关闭了通知，不需要在请求常驻接口了")
            return
        }

        //用上次拉的配置，先完成初始化
        if (PermanentMmkv.functionConfigSyncTime > 0L) {
            Logger2.log(TAG, "曾经获取得过配置，先用老的配置信息初始化")
            loadPermanentNotice(false)
        }

        if (!hasNetwork) {
            showDefaultNotice(false)
            Logger2.log(TAG, "如果没有网尝试显示默认的常驻")
            return
        }

        // The 30 s slack lets a slightly early call count. Example: a 3,600,000 ms interval gives
        // 3,570,000; a sync 3,580,000 ms ago yields diff 10,000, so the fetch runs. A sync time of
        // zero always passes.
        val interval = configIntervalTime - (30L * 1000)
        val lastTime: Long = PermanentMmkv.functionConfigSyncTime
        val currentTime = System.currentTimeMillis()
        val differenceTime = currentTime - lastTime - interval
        if (differenceTime < 0) {
            Logger2.log(TAG, "常驻开关配置接口轮询时间还没有到：还差$differenceTime")
            return
        }
        Logger2.log(
            TAG,
            "常驻开关配置接口开始:${configJob?.isActive}   lastConfigTime:${lastTime}   configInterval:$interval   diff:$differenceTime"
        )
        try {
            // Without force an in-flight request wins; with force it is cancelled and replaced.
            val isJobActive = configJob?.isActive == true
            if (isJobActive) {
                // true 说明正在请求常驻开关
                if (!force) {
                    Logger2.log(TAG, "常驻开关配置接口正在请求中:")
                    return
                }
                configJob?.cancel()
            }
        } catch (e: Exception) {
        }

        // 获取常驻配置
        configJob = scope.launch {
            val result = request {
                permanentApi?.getPermanentConfig()
            }
            if (result is ApiResult.Success) {
                val data = result.data
                // A missing configGroup leaves the sync time unchanged, so the next call fetches
                // again.
                data?.data?.configGroup?.let { group ->
                    configGroupInfo = group
                    // Read before the sync time is overwritten below.
                    val isFirstTime = PermanentMmkv.functionConfigSyncTime <= 0L
                    PermanentMmkv.functionConfigSyncTime = System.currentTimeMillis()
                    Logger2.log(TAG, "常驻开关配置接口成功$data")
                    group.permanent?.apply {
                        PermanentMmkv.permanentSwitchStatus = switchStatus
                    }
                    group.notification?.apply {
                        PermanentMmkv.permanentMaxDisplayNum = maxDisplayNum
                    }
                    // Only the first successful fetch shows a notice; later fetches only cancel it
                    // when the switch is off.
                    if (isPermanentEnabled()) {
                        if (isFirstTime) {
                            //第一次开关放开的时候需要去拉一次
                            loadPermanentNotice(false)
                        }
                    } else {
                        cancelPermanentNotification()
                    }
                }
            }
            // Failures are only logged; the sync time stays old, so the next call retries.
            if (result is ApiResult.Fail) {
                val data = result.code
                val error = result.msg
                Logger2.log(TAG, "常驻开关配置接口失败$error")
            }
        }
    }

    /**
     * 加载常驻通知，enforce 为 true 时忽略轮询间隔
     */
    fun loadPermanentNotice(enforce: Boolean): Boolean {
        // Checks run in this order: cooldown, switch, network, then polling interval.
        if (!canShowPermanent()) {
            Logger2.log(TAG, "获取常驻去显示：上次关闭时间还没有到")
            return false
        }
        if (!isPermanentEnabled()) {
            Logger2.log(TAG, "获取常驻去显示：开关关")
            return false
        }
        if (!hasNetwork) {
            showDefaultNotice(false)
            return false
        }
        // Same 30 s slack. Example: 1,800,000 ms becomes 1,770,000; a notice shown 20 minutes ago
        // is inside it, so without enforce the default notice is shown instead. An interval of 30
        // s or less disables this gate.
        val pollingInterval = permanentIntervalTime - (30L * 1000)
        val lastShowTime = PermanentMmkv.permanentNotificationTime
        val isInPollingInterval =
            lastShowTime > 0 && pollingInterval > 0 && (lastShowTime + pollingInterval >= System.currentTimeMillis())
        if (!enforce && isInPollingInterval) {
            showDefaultNotice(true)
            return false
        }

        app?.let {
            val initPushBean = InitPushBean().apply {
                val map = HashMap<String, String>()
                map["KEY_HAS_NETWORK"] = hasNetwork.toString()
                map["KEY_ENFORCE"] = enforce.toString()
                pushMap = map
            }
            PermanentNoticeLoader().loadPush(it, initPushBean)
        }
        return true
    }

    /**
     * Connectivity and cached config are set before getPermanentConfig, so it picks the offline
     * path correctly and isPermanentEnabled sees the cached switch.
     */
    fun init(application: Application) {
        app = application
        notificationManagerCompat = NotificationManagerCompat.from(application)
        hasNetwork = NetworkUtils.isConnected()
        restoreConfigFromCache()
        getPermanentConfig()
        NetworkUtils.registerNetworkStatusChangedListener(this)
        schedulePoll()
    }

    /** 判断常驻显示间隔 */
    fun canShowPermanent(): Boolean {
        val permanentClearTime: Long = PermanentMmkv.permanentClearTime
        // A negative interval blocks showing for the rest of the day the notice was cleared;
        // otherwise it blocks until the interval has passed. Example: interval 3,600,000 and
        // cleared 10 minutes ago gives false.
        val permanentShowInterval: Long = PermanentMmkv.permanentShowInterval.toLong()
        val now = System.currentTimeMillis()
        if (permanentShowInterval < 0) {
            if (TimeUtils.isToday(permanentClearTime)) return false
        } else {
            if (now - permanentClearTime < permanentShowInterval) return false
        }
        // Once the cooldown is over the clear time resets to zero; isToday(0) is false and a zero
        // clear time clears any non-negative interval, so later calls pass.
        if (permanentClearTime > 0) {
            PermanentMmkv.permanentClearTime = 0
        }
        return true
    }

    fun isSwitchOn(): Boolean {
        // Devices of a known brand follow the stored user choice; all others count as on.
        return if (BrandChecker.isKnownBrandDevice()) {
            PermanentMmkv.userPermanentStatus
        } else true
    }

    /**
     * 加载默认的常驻
     *
     * @param haveNetwork 是否有网
     */
    fun showDefaultNotice(haveNetwork: Boolean) {
        if (isPermanentNotificationShowing()) {
            Logger2.log(TAG, "正在显示常驻中")
            return
        }
        if (!canShowPermanent()) {
            Logger2.log(TAG, "判断是否超过上次点击关闭后二次可显示的时间")
            return
        }
        if (defaultNoticeShowing) return
        // Set before loading, so calls that arrive while the default is being posted return early.
        defaultNoticeShowing = true

        app?.let {
            val initPushBean = InitPushBean().apply {
                val map = HashMap<String, String>()
                map["KEY_HAS_NETWORK"] = haveNetwork.toString()
                pushMap = map
            }
            PermanentDefaultNoticeLoader().loadPush(it, initPushBean)
        }
    }

    fun switchPermanentConfig() {
        Logger2.log(TAG, "switchPermanentConfig:${isSwitchOn()}")
        val hasPermanentNotice: Boolean = isPermanentNotificationShowing()
        val nowElapsed = SystemClock.elapsedRealtime()
        lastSwitchElapsedTime = nowElapsed
        // Unlike switchPermanentNotification, this cancels without checking whether a notice is
        // showing and skips the cooldown check.
        cancelPermanentNotification()
        app?.let {
            if (hasNetwork) {
                val initPushBean = InitPushBean().apply {
                    val map = HashMap<String, String>()
                    map["KEY_FETCH_CONFIG_WHEN_EMPTY"] = "true"
                    pushMap = map
                }
                Logger2.log(TAG, "switchPermanentConfig  ")
                PermanentNoticeOnLineLoader().loadPush(it, initPushBean)
            } else {
                PermanentNoticeOffLineLoader().loadPush(it, InitPushBean())
            }
        }
    }

    override fun onDisconnected() {
        networkChangeX(false)
    }

    fun isNotificationEnabled(): Boolean {
        // Returns true before init, when no manager exists yet.
        return notificationManagerCompat?.areNotificationsEnabled() ?: true
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        networkChangeX(true)
    }

    /** 为了判断常驻开关配置*/
    fun isPermanentEnabled(): Boolean {
        // With no config or no permanent section this is false, so nothing shows until the cache
        // or the server supplies a switch.
        return configGroupInfo?.permanent?.isEnabled ?: false
    }

    /**
     * Forces a fetch and cancels any request in flight; the 30 s-adjusted interval check still
     * applies.
     */
    fun refreshPermanentConfig() {
        getPermanentConfig(true)
    }

    fun reloadPermanentConfig() {
        getPermanentConfig(true)
    }
}
