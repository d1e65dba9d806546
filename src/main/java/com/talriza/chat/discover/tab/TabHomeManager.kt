/*
 * Caches the home tab list from the server in an MMKV store and decides when a nearby guide popup
 * may be shown. The lazily built singleton reads the cached list into memory once, on
 * construction. fetchTabHomeConfig requests at most once per calendar day; the success callback
 * hands the result to a fixed executor, which writes the JSON and the request time back to MMKV.
 * The in-memory list is not refreshed by that write. For the guide, callers first ask
 * getNearbyGuideState, then pass its code to showNearbyGuideDelayed. Showing raises a per-install
 * counter and stamps today's date, and those feed the next state check.
 */
package com.talriza.chat.discover.tab

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import api.TabHomeService
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.talriza.chat.discover.tab.bean.HomeTabBean
import executor.AppExecutors
import app.hosts.HostUrls
import logging.Logger
import app.popup.SloganPopup
import app.rx.RxSchedulers
import app.rx.TabConfigCallback

/**
 * 首页标签配置缓存管理器。
 *
 * 负责从服务端获取标签配置并在本地缓存，
 * 同时管理附近 Guide 弹窗的展示状态。
 */
class TabHomeManager private constructor() {

    // ---- Singleton ----

    companion object {
        private const val TAG = "TabHomeManager"

        /**
         * Holds the tab list as a JSON string. It is written by cacheConfig and read by
         * loadConfigFromCache.
         */
        private const val K_QUALITY_CONFIG = "K_QUALITY_CONFIG"
        private const val K_LAST_REQUEST_TIME = "k_tab_home_last_time"
        private const val K_FIRST_INSTALLATION = "k_tab_home_first_installation"
        private const val K_NEARBY_TIPS_NUM = "K_NEARBY_TIPS_NUM"
        private const val K_NEARBY_TIPS_DATE = "K_NEARBY_TIPS_DATE"
        private const val K_NEARBY_OPEN_DATE = "K_NEARBY_OPEN_DATE"
        private const val K_NEARBY_SLOGAN = "K_NEARBY_SLOGAN"

        /**
         * These codes are returned by getNearbyGuideState, and showNearbyGuideDelayed compares
         * against CAN_SHOW.
         */
        private const val NOT_PERMISSION = 1
        private const val CAN_SHOW = 2
        private const val DISMISS_TIP = 3

        /**
         * SYNCHRONIZED lets concurrent first callers share one instance, so the cache read in init
         * runs once.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TabHomeManager()
        }

        @JvmStatic
        fun getInstance(): TabHomeManager = instanceLazy.value

        /**
         * Runs on the main thread, because of ioToMain, and moves the MMKV write onto the
         * executor.
         */
        private fun onConfigResult(manager: TabHomeManager, dto: BaseDto<*>?) {
            manager.saveConfigAsync(dto)
        }

        /**
         * The request time is stored even when cacheConfig returns early on null data, so such a
         * response still blocks further fetches for the rest of the day.
         */
        private fun onConfigFetched(dto: BaseDto<*>?, manager: TabHomeManager) {
            Logger.debug(TAG, "onSuccess $dto")
            manager.cacheConfig(dto)
            manager.mmkv?.putLong(K_LAST_REQUEST_TIME, System.currentTimeMillis())
        }

        private fun showNearbyGuide(
            manager: TabHomeManager,
            activity: Activity,
            anchor: View,
            slogan: String
        ) {
            // Set by hideNearbyGuide, this stops a show that was posted before the hide.
            if (manager.guideHidden) {
                Logger.debug(TAG, "showNearbyGuide:isHide true")
                return
            }
            // The counter and date are updated before the isShowing check, so a call made while a
            // popup is already up still counts. For example, a count of 2 becomes 3, and
            // getNearbyGuideState then returns DISMISS_TIP.
            val tipsNum = (manager.mmkv?.getInt(K_NEARBY_TIPS_NUM, 0) ?: 0) + 1
            manager.mmkv?.putInt(K_NEARBY_TIPS_NUM, tipsNum)
            manager.mmkv?.putLong(K_NEARBY_TIPS_DATE, System.currentTimeMillis())

            if (manager.nearbyGuide?.isShowing() == true) return

            // The popup is stored so that isNearbyGuideShowing, hideNearbyGuide and
            // dismissNearbyGuide can reach it.
            manager.nearbyGuide = SloganPopup(activity).also {
                manager.nearbyGuide = it
                it.show(anchor, slogan)
            }
        }
    }

    // ---- Fields ----

    private var homeTabs: List<HomeTabBean> = mutableListOf()

    /** 首次安装后的页面访问计数（第二次访问时提示） */
    @Volatile
    private var firstInstallPv: Int = 0

    /** 标记已请求显示 Guide */
    @Volatile
    private var guideRequested: Boolean = false

    /** 当前附近 Guide 弹窗实例 */
    private var nearbyGuide: SloganPopup? = null

    /** 是否隐藏引导弹窗 */
    private var guideHidden = false

    /**
     * Nullable, so every read falls back to its default when the store is null.
     */
    private val mmkv: MMKV? by lazy { MMKV.mmkvWithID("kv_home_tab") }

    private val service by lazy {
        RetrofitServiceGenerator.getInstance().getService(TabHomeService::class.java)
    }

    // ---- Lifecycle ----

    init {
        // Runs on whichever thread first calls getInstance, and parses JSON there.
        loadConfigFromCache()
    }

    // ---- Public API ----

    /**
     * 判断是否为首次安装（通过比较 install time == update time）
     */
    fun isFirstInstall(context: Context): Boolean {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // The times are equal only when the app has not been updated since it was installed.
        return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
    }

    /**
     * 获取首页 Tab 标签配置。
     * 如果今天尚未请求过，则从服务端拉取最新配置。
     */
    fun fetchTabHomeConfig() {
        val lastRequestTime = mmkv?.getLong(K_LAST_REQUEST_TIME, 0L) ?: 0L
        // A value of 0 means no request has ever been stored. Otherwise a request made earlier
        // today skips the network.
        if (lastRequestTime != 0L && TimeUtils.isToday(lastRequestTime)) {
            Logger.debug(TAG, "getTabHomeConfig null")
            return
        }
        requestTabConfig()
    }

    /**
     * 判断附近 Guide 状态。
     *
     * @return 状态码: CAN_SHOW(2) / NOT_PERMISSION(1) / DISMISS_TIP(3)
     */
    fun getNearbyGuideState(context: Context): Int {
        // Stays nullable. If mmkv is null, null != 0L and the method returns DISMISS_TIP. Once
        // recordNearbyOpenDate has run, this returns DISMISS_TIP permanently.
        val openDate = mmkv?.getLong(K_NEARBY_OPEN_DATE, 0L)
        if (openDate != 0L) {
            Logger.debug(TAG, "isNearbyGuide It's already opened")
            return DISMISS_TIP
        }

        if (!NetworkUtils.isConnected()) {
            Logger.debug(TAG, "isNearbyGuide Network failure-")
            return DISMISS_TIP
        }

        val firstInstallFlag = mmkv?.getBoolean(K_FIRST_INSTALLATION, true)
        // firstInstallPv lives only in memory, so both visits must happen in one process. The
        // first call returns DISMISS_TIP with pv=1, and the second returns NOT_PERMISSION with
        // pv=2. After a restart with the flag still true, counting starts again from 0.
        if (isFirstInstall(context) && firstInstallFlag == true) {
            // The flag is cleared on the second visit, when the permission prompt is returned, so
            // later calls fall through to the count and date checks.
            firstInstallPv++
            Logger.debug(TAG, "First installation pv:$firstInstallPv")
            return if (firstInstallPv == 2) {
                mmkv?.putBoolean(K_FIRST_INSTALLATION, false)
                guideRequested = true
                NOT_PERMISSION
            } else {
                DISMISS_TIP
            }
        }

        val tipsNum = mmkv?.getInt(K_NEARBY_TIPS_NUM, 0) ?: 0
        // The limit is three shows per install, counted by showNearbyGuide.
        if (tipsNum >= 3) {
            Logger.debug(TAG, "isNearbyGuide Maximum number of displays")
            return DISMISS_TIP
        }

        val slogan = mmkv?.getString(K_NEARBY_SLOGAN, "")
        // The slogan comes from setNearbySlogan. Without one there is nothing to display.
        if (TextUtils.isEmpty(slogan)) {
            Logger.debug(TAG, "isNearbyGuide The slogan is empty")
            return DISMISS_TIP
        }

        val tipsDate = mmkv?.getLong(K_NEARBY_TIPS_DATE, 0L) ?: 0L
        // The guide has never been shown, so it may show now.
        if (tipsDate == 0L) {
            guideRequested = true
            return CAN_SHOW
        }

        // The guide shows at most once per calendar day.
        if (TimeUtils.isToday(tipsDate)) {
            Logger.debug(TAG, "It has been suggested today")
            return DISMISS_TIP
        }

        val latestOpenDate = mmkv?.getLong(K_NEARBY_OPEN_DATE, 0L) ?: 0L
        if (!TimeUtils.isToday(tipsDate) && (latestOpenDate == 0L || TimeUtils.isToday(latestOpenDate))) {
            guideRequested = true
            return CAN_SHOW
        }

        return DISMISS_TIP
    }

    /**
     * 显示附近 Guide 弹窗（状态为 CAN_SHOW 时延迟显示）
     *
     * @param activity   宿主 Activity
     * @param anchor     锚点 View
     * @param slogan     提示文本
     * @param showState  当前 Guide 状态
     */
    fun showNearbyGuideDelayed(
        activity: Activity,
        anchor: View,
        slogan: String,
        showState: Int
    ) {
        // Only CAN_SHOW waits 1.5 s. Other states still post through the anchor's queue, with no
        // delay.
        val delay = if (showState == CAN_SHOW) 1500L else 0L
        anchor.postDelayed({ showNearbyGuide(this, activity, anchor, slogan) }, delay)
    }

    /**
     * 隐藏引导弹窗，并阻止尚未执行的延迟显示
     */
    fun hideNearbyGuide() {
        // The flag is set before hiding, so a runnable already posted by showNearbyGuideDelayed
        // returns early. It stays set until unhideNearbyGuide.
        guideHidden = true
        nearbyGuide?.let { popup ->
            if (popup != null) {
                popup.hideNow()
            }
        }
    }

    /** 重置 Guide 隐藏标志（下次显示时恢复正常） */
    fun unhideNearbyGuide() {
        guideHidden = false
    }

    /** 关闭当前引导弹窗 */
    fun dismissNearbyGuide() {
        // Nulling the field after destroy makes isNearbyGuideShowing false, and the next show
        // builds a new popup.
        nearbyGuide?.destroy()
        nearbyGuide = null
    }

    /** 是否有活跃的 Guide 弹窗在展示 */
    fun isNearbyGuideShowing(): Boolean {
        return nearbyGuide?.isShowing() == true
    }

    /**
     * 记录用户打开附近页面的日期
     */
    fun recordNearbyOpenDate() {
        // Any nonzero value here makes getNearbyGuideState return DISMISS_TIP from then on.
        mmkv?.putLong(K_NEARBY_OPEN_DATE, System.currentTimeMillis())
    }

    /**
     * 设置附近 Guide 提示文案
     */
    fun setNearbySlogan(slogan: String) {
        mmkv?.putString(K_NEARBY_SLOGAN, slogan)
    }

    /**
     * 获取附近 Guide 提示文案
     */
    fun getNearbySlogan(): String {
        return mmkv?.getString(K_NEARBY_SLOGAN, "") ?: ""
    }

    /** 当前缓存的首页标签配置 */
    fun getHomeTabs(): List<HomeTabBean> {
        return homeTabs
    }

    /** 是否有缓存的首页标签配置 */
    fun hasHomeTabs(): Boolean {
        return homeTabs.isNotEmpty()
    }

    // ---- Private ----

    private fun loadConfigFromCache() {
        // A missing or empty entry leaves the initial empty list. A parse failure is logged and
        // also leaves it empty.
        val cache = mmkv?.getString(K_QUALITY_CONFIG, "")
        if (TextUtils.isEmpty(cache)) return
        try {
            homeTabs = GsonUtils.fromJson(cache, HomeTabListType().type)
        } catch (e: Exception) {
            e.message?.let { Logger.error(TAG, it) }
        }
    }

    private fun requestTabConfig() {
        // ioToMain sends the network call to an IO thread and the callbacks to the main thread.
        service.getHomeTabConfig(HostUrls.getConfigUrl())
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : TabConfigCallback<List<HomeTabBean>>() {
                override fun onSuccess(dto: BaseDto<List<HomeTabBean>>?) {
                    onConfigResult(this@TabHomeManager, dto)
                }

                // No request time is stored on failure, so the next fetchTabHomeConfig call tries
                // again.
                override fun onFailure(code: String?, msg: String?) {
                    Logger.debug(TAG, "onFailure code:$code,msg:$msg")
                }
            })
    }

    private fun cacheConfig(dto: BaseDto<*>?) {
        try {
            // The cast is unchecked, so this returns early only on a null body or null data, not
            // on a wrong element type.
            if ((dto?.data as List<HomeTabBean>?) == null) return
            mmkv?.putString(K_QUALITY_CONFIG, GsonUtils.toJson(dto?.data as List<HomeTabBean>?))
        } catch (e: Exception) {
            e.message?.let { Logger.error(TAG, it) }
        }
    }

    private fun saveConfigAsync(dto: BaseDto<*>?) {
        // The serialization and MMKV writes run on the shared fixed pool, off the main thread.
        AppExecutors.getInstance().fixedExecutor.submit(Runnable { onConfigFetched(dto, this) })
    }

    /** 辅助类型适配（Gson 反序列化泛型 List 时需要） */
    class HomeTabListType : TypeToken<ArrayList<HomeTabBean>>()
}
