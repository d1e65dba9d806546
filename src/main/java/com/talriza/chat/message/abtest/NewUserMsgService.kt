/*
 * Limits how many new-user messages are shown per day according to the user's A/B group.
 * fetchConfigAsync runs fetchConfig on an executor. fetchConfig either reuses today's config
 * cached in shared preferences or requests it over HTTP, and the callback passes the response
 * through handleResponse to setConfig, which also saves it with a timestamp. shouldShow checks the
 * day's shown count, stored with its date in the same preferences, against the group limit.
 * recordShown raises that count and keeps message ids in memory so messages already shown stay
 * visible.
 */
package com.talriza.chat.message.abtest

import logging.Logger2
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.reflect.TypeToken
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.utils.AppPreferences
import json.JsonUtils
import app.hosts.HostUrls
import executor.AppExecutors
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Response

class NewUserMsgService {

    companion object {
        private const val TAG = "ABTEST_TAG"
        private const val _KEY_SAVE_TIME = "_key_save_time"
        private const val _KEY_CONFIG = "_key_config"
        private const val _KEY_LAST_DATE = "_key_last_date"
        private const val _KEY_LAST_COUNT = "_key_last_count"

        private const val AB_GROUP_A = "A"
        private const val AB_GROUP_B = "B"
        private const val AB_GROUP_C = "C"
        private const val AB_GROUP_D = "D"

        // Daily message limits per A/B group
        private const val LIMIT_A = 2
        private const val LIMIT_C = 1
        private const val LIMIT_D = 3

        fun getInstance() = instanceLazy.value
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NewUserMsgService() }
    }

    private class NewUserConfigTypeToken : TypeToken<NewUserConfig>()

    private class NewUserBeanTypeToken : TypeToken<NewUserBean>()

    /**
     * Set by fetchConfig before it loads and cleared after a cache load or in either callback
     * path, so a second call while a request is pending returns at once.
     */
    private val requesting = AtomicBoolean(false)
    /**
     * Held only in memory, so it starts empty after a restart. The 5 is the deque's initial
     * capacity, and the deque grows as more ids are added.
     */
    private var msgQueue: Queue<String>? = null
    private var callback: HttpUtils.HttpCallback<NewUserBean>? = null
    private var config: NewUserConfig? = null

    /**
     * A save time of 0 means no config was ever stored, so there is nothing to expire.
     */
    private fun clearExpiredConfig() {
        val saveTime = getPrefs().getLong(_KEY_SAVE_TIME, 0)
        if (saveTime > 0 && !TimeUtils.isToday(saveTime)) setConfig(null)
    }

    private fun saveLastShown(count: Int) {
        getPrefs()?.edit()?.putLong(_KEY_LAST_DATE, System.currentTimeMillis())?.putInt(_KEY_LAST_COUNT, count)?.apply()
    }

    /**
     * The count only applies to the day stored with it, so once the stored date is not today this
     * returns 0 and the quota starts over.
     */
    private fun getTodayCount(): Int {
        getPrefs()?.apply {
            if (TimeUtils.isToday(getLong(_KEY_LAST_DATE, 0))) return getInt(_KEY_LAST_COUNT, 0)
        }
        return 0
    }

    private fun setConfig(newConfig: NewUserConfig?) {
        config = newConfig
        onConfigChanged()
    }

    /**
     * With no config loaded, countLimit starts true and every message is shown. For example, in
     * group A with todayCount 2, the check 2 < 2 is false, so only ids already in msgQueue pass.
     * An unknown group name lets nothing new through.
     */
    fun shouldShow(msgId: String?): Boolean {
        // Test disabled or not a new user: no limit applies
        if (config?.enableStatus == false || config?.isNewUser == false)
            return true
        if (msgId == null || msgId.contains("cmn") || msgId.contains("imi"))
            return true

        val todayCount = getTodayCount()
        // On the first check of a new day, a stale config is dropped here, and a null config then
        // allows everything.
        if (todayCount == 0) clearExpiredConfig()

        var countLimit = config == null
        config?.apply {
            countLimit = when (abGroupName) {
                AB_GROUP_A -> todayCount < LIMIT_A
                // Group B has no real cap.
                AB_GROUP_B -> todayCount < Int.MAX_VALUE
                AB_GROUP_C -> todayCount < LIMIT_C
                AB_GROUP_D -> todayCount < LIMIT_D
                else -> false
            }
        }

        // Messages already recorded as shown stay visible
        return countLimit || msgQueue?.contains(msgId) == true
    }

    /**
     * Applies the same exemptions as shouldShow, so exempt messages never use up quota.
     */
    fun recordShown(msgId: String?) {
        if (config?.enableStatus == false || config?.isNewUser == false)
            return
        if (msgId == null || msgId.contains("cmn") || msgId.contains("imi"))
            return
        if (msgQueue?.contains(msgId) == true) return
        if (msgQueue == null) msgQueue = ArrayDeque(5)

        msgQueue?.add(msgId)
        // The count is based on today's count, so the first record after midnight stores 1, not
        // the previous total plus one.
        saveLastShown(getTodayCount() + 1)
    }

    private fun onConfigChanged() {
    }

    /**
     * Built once and cached in callback, so every request shares the same handler.
     */
    private fun getCallback(): HttpUtils.HttpCallback<NewUserBean> {
        return callback ?: object : HttpUtils.HttpCallback<NewUserBean>() {
            override fun onHookError(response: Response?): Boolean {
                // The flag is cleared before parsing, so a new fetch is possible even if the
                // response is dropped.
                requesting.compareAndSet(true, false)
                handleResponse(response)
                return true
            }

            override fun onHookSuccess(response: Response?): Boolean {
                requesting.compareAndSet(true, false)
                handleResponse(response)
                return true
            }
        }.apply {
            callback = this
        }
    }

    private fun handleResponse(response: Response?) {
        if (response == null) return
        if (!response.isSuccessful) {
            Logger2.logError(TAG, "code:${response.code}")
            onConfigLoaded()
            return
        }
        response.body?.string()?.apply {
            (JsonUtils.fromJson(this, NewUserBeanTypeToken().type) as NewUserBean?)?.apply {
                // A non-zero code leaves both the current config and the cache untouched.
                if (code != 0) return@apply
                setConfig(dataBean?.newUserConfig)
                onConfigLoaded()
                getPrefs().edit()
                    .putLong(_KEY_SAVE_TIME, System.currentTimeMillis())
                    .putString(_KEY_CONFIG, JsonUtils.toJson(config))
                    .apply()
            }
        }
    }

    private fun onConfigLoaded() {
    }

    private fun getConfigUrl() = HostUrls.getBaseUrl() + "lannetro/msg/newuser/config"

    private fun fetchConfig() {
        if (!requesting.compareAndSet(false, true)) return

        // Three cases: never saved leads to a request, saved today loads from the cache, and saved
        // on an earlier day clears the config and requests it again.
        val saveTime = getPrefs().getLong(_KEY_SAVE_TIME, 0)
        if (saveTime == 0L) {
            HttpUtils.getInstance().get(getConfigUrl(), getCallback(), HttpUtils.PRIORITY, false, false, null, false, 0)
        } else if (TimeUtils.isToday(saveTime)) {
            setConfig(
                JsonUtils.fromJson(
                    getPrefs().getString(_KEY_CONFIG, ""),
                    NewUserConfigTypeToken().type
                ) as NewUserConfig?
            )
            // The cache path gets no callback, so the flag must be cleared here or later fetches
            // would stop.
            requesting.compareAndSet(true, false)
        } else {
            setConfig(null)
            HttpUtils.getInstance().get(getConfigUrl(), getCallback(), HttpUtils.PRIORITY, false, false, null, false, 0)
        }
    }

    fun fetchConfigAsync() {
        AppExecutors.getInstance().getVsExecutor().submit(Runnable { fetchConfig() })
    }

    fun getPrefs() = AppPreferences.getInstance().getSharedPreferences("notification_new_ab_test")
}
