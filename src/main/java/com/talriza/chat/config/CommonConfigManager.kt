/*
 * Loads the common configuration and hands its body to MainModel for parsing. fetchCommonConfig
 * does nothing while a fetch is running, or once a body has been applied and a fresh, non-empty
 * cached copy exists. Otherwise it starts an IO coroutine. That coroutine uses the stored body
 * while the interval since the last network success has not elapsed, and queries CommonConfigApi
 * with device and SIM details when it has. On success the body is parsed and isInit is set; on
 * failure the code and message go to MainModel.
 */
package com.talriza.chat.config

import logging.Logger2
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.incentives.IncentivesManager
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.video.api.IPopularProvider
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.StatisticsMmkv
import com.talriza.chat.main.tab.protocol.impl.MainModel
import com.talriza.chat.utils.AppPreferences
import app.util2.AndroidUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CommonConfigManager {
    val TAG = "CommonConfigManager"
    /**
     * Becomes true after the first successful parse, whether the body was cached or fetched. Until
     * then a fresh cache does not short-circuit fetchCommonConfig, so the cached body still
     * reaches MainModel once.
     */
    var isInit = false
    private val commonConfigApi: CommonConfigApi by lazy {
        RetrofitServiceGenerator.getInstance()
            .getPlainService(CommonConfigApi::class.java)
    }
    private val mainModel: MainModel by lazy {
        MainModel()
    }
    /**
     * Kept so that a call made while a fetch is still active returns early instead of starting a
     * duplicate request.
     */
    private var fetchJob: Job? = null

    fun fetchCommonConfig() {
        var fromCache = false
        if (fetchJob?.isActive == true) {
            Logger2.log(TAG, "loading")
            return
        }
        if (isInit && hasUsableCache()) {
            Logger2.log(TAG, "isInit:$isInit  willGetCommonConfigFromCache")
            return
        }
        fetchJob = GlobalScope.launch(Dispatchers.IO) {
            // Use the cached body while it is still fresh, otherwise ask the server
            val res = request {
                val cacheConfig = fetchConfigFromCache()?.takeIf { it.isNotEmpty() }
                fromCache = cacheConfig != null
                // A null or empty cache result means the stored body has expired or is unusable,
                // so the request goes to the network.
                cacheConfig ?: fetchConfigFromService()
            }
            when (res) {
                is ApiResult.Success -> {
                    val body = res.data
                    mainModel.parseCommonConfigBody(body)
                    // Only a success served from the server restarts the freshness window.
                    if (!fromCache) {
                        AppPreferences.getInstance().markCommonConfigTime()
                    }
                    Logger2.log(TAG, "isInit:$isInit  doSuccess")
                    isInit = true
                }
                is ApiResult.Fail -> {
                    // A missing error code is reported to MainModel as -1.
                    mainModel.onParseCommonConfigError(res.code ?: -1, res.msg)
                    Logger2.log(TAG, "isInit:$isInit  doFail")
                }
            }
        }
    }

    private fun fetchConfigFromCache(): String? {
        if (isCacheOverTime()) {
            Logger2.log(TAG, "fetchConfigFromCache isInit:$isInit  isOverTime")
            return null
        } else {
            val cacheData = readCommonConfigCache()
            Logger2.log(TAG, "fetchConfigFromCache isInit:$isInit  cacheData:$cacheData")
            return cacheData
        }
    }

    private suspend fun fetchConfigFromService(): String {
        Logger2.log(TAG, "isInit:$isInit  fetchConfigFromService")
        // A null or empty support state is sent as "-1" with an empty vsimStatus. A value of "1"
        // adds the vsim status, and any other value is sent unchanged with an empty vsimStatus.
        var supportState: String? = AndroidUtils.getSimoSupport()
        var vsimStatus: String? = ""
        if (!TextUtils.isEmpty(supportState)) {
            if (supportState == "1") {
                vsimStatus = AndroidUtils.getVsimStatus()
            }
        } else {
            supportState = "-1"
            vsimStatus = ""
        }
        // startCount is the sum of both stored dispatch counters, each defaulting to 0; for
        // example, 2 and 3 are sent as 5.
        var dispatchFailCount = AppPreferences.getInstance()
            .getInt("newUserDispatchCnt", 0)
        dispatchFailCount += AppPreferences.getInstance()
            .getInt("newUserDispatchMissCnt", 0)

        val configVersion : Int = StatisticsMmkv.getConfigVersion()
        var definitionType: Int = -1
        // Any exception while looking up the player provider or its current quality leaves
        // definitionType at -1, as does a null anywhere in the chain.
        try {
            definitionType = ARouter.getInstance().navigation(IPopularProvider::class.java)?.getPlayerConfig()?.getCurrentQuality()?.definitionType ?: -1
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val version = VshowApplication.osInfo.osVersion
        val simCount = VshowApplication.osInfo.simCount
        val zipVerstion = IncentivesManager.getZipVersion() ?: ""
        return commonConfigApi.getCommonConfig(version, simCount, supportState ?: "", vsimStatus ?: "", definitionType, dispatchFailCount, configVersion, zipVerstion)
    }

    private fun readCommonConfigCache(): String? {
        return AppPreferences.getInstance().getSharedPreferences("common_config")
                .getString("common_config_body", null)
    }

    /**
     * The interval is compared against System.currentTimeMillis(), so it is in milliseconds, and a
     * value of zero or less falls back to the default. Example: with an interval of 600000 and a
     * last mark of 1000000, a time of 1500000 gives 500000, which is still fresh. At 1600000 the
     * difference equals the interval, and equality counts as expired.
     */
    private fun isCacheOverTime(): Boolean {
        var timerInterval = AppPreferences.getInstance().getCommonConfigInterval()
        if (timerInterval <= 0) {
            timerInterval = MainModel.DEFAULT_TIMER_INTERVAL
        }
        val lastTime = AppPreferences.getInstance().getLastCommonConfigTime()
        return System.currentTimeMillis() - lastTime >= timerInterval
    }

    /**
     * Used only for the early return together with isInit. A fresh timestamp with a missing or
     * empty body still lets a fetch start.
     */
    private fun hasUsableCache(): Boolean {
        val overtime = isCacheOverTime()
        return !overtime && !readCommonConfigCache().isNullOrEmpty()
    }
}
