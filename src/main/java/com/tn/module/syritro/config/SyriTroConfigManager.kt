/*
 * Keeps one process-wide store for the coin feature's settings: the AB group, the coin config, a
 * lazily built money API service and a few flags that callers set and read. setAbConfig records
 * the AB choice in the "vshow" MMKV store and starts an async fetch. That fetch fetches money at
 * most once until reset, then loads the coin config. On success the config is saved to memory and
 * MMKV, and guide display limits go to GoldGuideManager. On failure while offline, the object
 * registers itself as a network listener so that reconnecting retries the fetch, and a later
 * success unregisters it.
 */
package com.tn.module.syritro.config

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.tencent.mmkv.MMKV
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.syritro.api.bean.CoinConfig
import com.tn.module.syritro.bean.CoinInfo
import com.tn.module.main.api.IAppProvider
import gold.guide.GoldGuideManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger2
import app.money.MoneyApi

/**
 * The object is its own NetworkUtils listener, so registering and unregistering always refer to
 * this single instance.
 */
object SyriTroConfigManager : NetworkUtils.OnNetworkStatusChangedListener {

    private val TAG = "SyriTroConfigManager"
    /**
     * Each persisted value (AB choice, AB switch and coin config JSON) lives in this one store.
     */
    private val mmkv = MMKV.mmkvWithID("vshow")

    private val MONEY_CONFIG_KEY = "key_get_money_config"
    private val AB_CONFIG_KEY = "key_money_ab_config"
    private val AB_OPEN_KEY = "key_money_ab_open"

    /**
     * Group codes are 0 for "A", 1 for "C", 2 for "B" and 3 for "F". The JvmName annotations stop
     * the property accessors clashing with the explicit getAbGroup() and setter methods below.
     */
    @get:JvmName("getAbGroupValue") @set:JvmName("setAbGroupValue")
    var abGroup = 0

    @get:JvmName("getLastNetworkTimeValue") @set:JvmName("setLastNetworkTimeValue")
    var lastNetworkTime = 0L
    private var connected = false
    private var abRefreshing = false
    private var moneyFetched = false

    private val apiLazy: MoneyApi by lazy { RetrofitServiceGenerator.getInstance().getPlainService(MoneyApi::class.java) }
    private val appProviderLazy: IAppProvider? by lazy { ARouter.getInstance().navigation(IAppProvider::class.java) }
    @get:JvmName("getCoinConfigValue") @set:JvmName("setCoinConfigValue")
    var coinConfig : CoinConfig ?= null
    @get:JvmName("getCircleDurationValue") @set:JvmName("setCircleDurationValue")
    var circleDuration = 30000L

    /**
     * 加载AB分组配置
     */
    private fun loadAbGroup() {
        // Defaults to "A" when nothing is stored, so a fresh install resolves to group 0.
        val abConfig = mmkv?.getString(AB_CONFIG_KEY,"A")
        val inAbTest = mmkv?.getBoolean(AB_OPEN_KEY, false) ?: false
        // For example, stored "C" with the switch on gives 1, but "C" with the switch off matches
        // no branch and leaves abGroup unchanged. "A" gives 0 whatever the switch says.
        abGroup = when {
            TextUtils.equals(abConfig, "A") -> 0
            TextUtils.equals(abConfig,"B") && inAbTest -> 2
            TextUtils.equals(abConfig,"C") && inAbTest -> 1
            TextUtils.equals(abConfig,"F") && inAbTest -> 3
            // 未匹配时保持原分组
            else -> abGroup
        }
    }

    /**
     * The flag is set only after the call returns. If getMoney throws, the flag stays false and
     * the next config request calls it again.
     */
    suspend fun getMoney(): CoinInfo {
        return getApi().getMoney().apply {
            moneyFetched = true
        }
    }
    /**
     * 金币配置
     */
    fun getCoinConfig(): CoinConfig? {
        // Parses once and then serves the cached object. When no JSON is stored, the built-in
        // kJsonString default is parsed instead. saveCoinConfig replaces the cache later.
        if (coinConfig == null) {
            coinConfig = GsonUtils.fromJson(mmkv?.getString(MONEY_CONFIG_KEY, kJsonString), CoinConfig::class.java)
        }
        return coinConfig
    }

    /**
     * 获取ab组
     */
    fun getAbGroup(): Int {
        // Re-reads MMKV on every call, so the result follows the last choice persisted by
        // setAbConfig.
        loadAbGroup()
        return abGroup
    }

    /**
     * 获取轮次间隔
     */
    fun getCircleDuration(): Long {
        // Clamps on read and writes the clamped value back: 3000 becomes 5000, while 30000 is
        // returned as is.
        if (circleDuration < 5000) {
            circleDuration = 5000
        }
        return circleDuration
    }

    /**
     * 是否应该显示入口
     *
     * @return true：显示
     */
    fun shouldShowEntry() : Boolean {
        // True only when the ARouter lookup found a provider and that provider reports itself
        // available or initialized.
        val appProvider = getAppProvider()
        return appProvider != null && (appProvider.isAvailable() || appProvider.isInitialized())
    }

    /**
     * 判断是否处于AB测试组
     */
    fun isAbGroupActive() = getAbGroup() != 0

    /**
     * 设置AB配置
     */
    fun setAbConfig(abString: String, inAbTest: Boolean) {
        // Same mapping as loadAbGroup, applied to memory before the raw values are persisted.
        abGroup = when {
            TextUtils.equals(abString, "A") -> 0
            TextUtils.equals(abString,"B") && inAbTest -> 2
            TextUtils.equals(abString,"C") && inAbTest -> 1
            TextUtils.equals(abString,"F") && inAbTest -> 3
            // 未匹配时保持原分组
            else -> abGroup
        }
        mmkv?.putString(AB_CONFIG_KEY, abString)
        mmkv?.putBoolean(AB_OPEN_KEY, inAbTest)
        // Every call starts a fresh config fetch.
        requestGetMoneyConfig()
    }

    fun saveCoinConfig(config: CoinConfig?) {
        coinConfig = config
        // The whole object, null included, is serialized and stored under MONEY_CONFIG_KEY.
        val kCoinConfig = GsonUtils.toJson(coinConfig)
        mmkv?.putString(MONEY_CONFIG_KEY, kCoinConfig)
        // Each limit is null when the config or its guide sub-config is missing; all three are
        // passed to GoldGuideManager as they are.
        val totalSurpriseCoin = config?.popular_money_icon_surprise_coin_guide_config?.total_display_num
        val totalWithdraw = config?.popular_money_icon_withdraw_guide_config?.total_display_num
        val totalLogin = config?.popular_money_icon_login_guide_config?.total_display_num
        GoldGuideManager.setAwardLimits(totalSurpriseCoin, totalWithdraw, totalLogin)
    }

    private fun requestGetMoneyConfig() {
        // Runs fire-and-forget in GlobalScope, so it is not tied to any screen lifecycle.
        GlobalScope.launch {
            request {
                // Money is fetched at most once until resetMoneyFetched is called. Its result is
                // dropped here, and only the config result decides Success or Fail.
                if (!moneyFetched) {
                    SyriTroConfigManager.getMoney()
                }
                getApi().getMoneyConfig()
            }.also {
                when (it) {
                    is ApiResult.Success -> {
                        it.data.apply {
                            SyriTroConfigManager.saveCoinConfig(this)
                            // Unregistering after a success stops later reconnects from triggering
                            // more fetches.
                            unregisterListener()
                        }
                    }
                    is ApiResult.Fail -> {
                        with(it) {
                            Logger2.log(TAG, "code=$code,msg=$msg")
                            // The listener is registered only when the failure happens offline; a
                            // failure while online is just logged.
                            if (!NetworkUtils.isConnected()) {
                                registerListener()
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    private fun getAppProvider(): IAppProvider? {
        return appProviderLazy
    }

    fun getApi(): MoneyApi {
        return apiLazy
    }

    private fun unregisterListener() {
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    fun getLastNetworkTime() = lastNetworkTime

    /**
     * Retries on any connection type; the listener stays registered until a fetch succeeds.
     */
    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        requestGetMoneyConfig()
    }

    override fun onDisconnected() {}

    private fun registerListener() {
        NetworkUtils.registerNetworkStatusChangedListener(this)
    }

    /**
     * Reflects only what setConnected stored; the network callbacks here do not change it.
     */
    fun isConnected() = connected

    fun isAbRefreshing() = abRefreshing

    fun setAbRefreshing(refreshing: Boolean) {
        abRefreshing = refreshing
    }

    /**
     * Makes the next config request call getMoney again first.
     */
    fun resetMoneyFetched() {
        moneyFetched = false
    }

    /**
     * Stores the value as given; the 5000 floor is applied when getCircleDuration reads it.
     */
    fun setCircleDuration(duration: Long) {
        circleDuration = duration
    }

    fun setLastNetworkTime(lastNetworkTime: Long) {
        this.lastNetworkTime = lastNetworkTime
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    /**
     * Default coin config, parsed by getCoinConfig only when MMKV holds no saved config.
     */
    private const val kJsonString =
        " {\n" +
        "\t\t\"general_coin_config\": {\n" +
        "\t\t\t\"per_circle_award_coin\": 5,\n" +
        "\t\t\t\"per_circle_duration\": 30000\n" +
        "\t\t},\n" +
        "\t\t\"tornetra_ad_click_guide_config\": {\n" +
        "\t\t\t\"daily_display_num\": 3,\n" +
        "\t\t\t\"total_display_num\": 15\n" +
        "\t\t},\n" +
        "\t\t\"max_watch_ad_video_duration\": 10000,\n" +
        "\t\t\"money_task_click_guide_config\": {\n" +
        "\t\t\t\"daily_display_num\": 1,\n" +
        "\t\t\t\"total_display_num\": 5\n" +
        "\t\t},\n" +
        "\t\t\"money_withdraw_guide_config\": {\n" +
        "\t\t\t\"daily_display_num\": 1,\n" +
        "\t\t\t\"total_display_num\": 5\n" +
        "\t\t},\n" +
        "\t\t\"popular_money_icon_login_guide_config\": {\n" +
        "\t\t\t\"daily_display_num\": 1,\n" +
        "\t\t\t\"total_display_num\": 10\n" +
        "\t\t},\n" +
        "\t\t\"popular_money_icon_surprise_coin_guide_config\": {\n" +
        "\t\t\t\"daily_display_num\": 1,\n" +
        "\t\t\t\"total_display_num\": 5\n" +
        "\t\t},\n" +
        "\t\t\"popular_money_icon_withdraw_guide_config\": {\n" +
        "\t\t\t\"daily_display_num\": 1,\n" +
        "\t\t\t\"total_display_num\": 5\n" +
        "\t\t},\n" +
        "\t\t\"surprise_coin_config\": {\n" +
        "\t\t\t\"each_round_config\": [{\n" +
        "\t\t\t\t\"current_round\": 1,\n" +
        "\t\t\t\t\"per_circle_award_coin\": 5,\n" +
        "\t\t\t\t\"per_circle_duration\": 30000,\n" +
        "\t\t\t\t\"surprise_coin\": 160,\n" +
        "\t\t\t\t\"surprise_coin_circle\": 2,\n" +
        "\t\t\t\t\"total_circle_num\": 3\n" +
        "\t\t\t}, {\n" +
        "\t\t\t\t\"current_round\": 2,\n" +
        "\t\t\t\t\"per_circle_award_coin\": 5,\n" +
        "\t\t\t\t\"per_circle_duration\": 30000,\n" +
        "\t\t\t\t\"surprise_coin\": 150,\n" +
        "\t\t\t\t\"surprise_coin_circle\": 3,\n" +
        "\t\t\t\t\"total_circle_num\": 3\n" +
        "\t\t\t}, {\n" +
        "\t\t\t\t\"current_round\": 3,\n" +
        "\t\t\t\t\"per_circle_award_coin\": 5,\n" +
        "\t\t\t\t\"per_circle_duration\": 30000,\n" +
        "\t\t\t\t\"surprise_coin\": 100,\n" +
        "\t\t\t\t\"surprise_coin_circle\": 3,\n" +
        "\t\t\t\t\"total_circle_num\": 3\n" +
        "\t\t\t}],\n" +
        "\t\t\t\"per_circle_duration\": 30000,\n" +
        "\t\t\t\"total_round\": 3\n" +
        "\t\t},\n" +
        "\t\t\"watch_video_switch\": false,\n" +
        "\t\t\"watch_video_task_id\": \"448673502858320668\"\n" +
        "\t}"
}
