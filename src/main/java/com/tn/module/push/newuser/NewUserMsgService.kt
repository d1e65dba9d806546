/*
 * Limits how many push messages a new user may see per day, with the limit set by the A/B group in
 * a server configuration. fetchConfig loads that configuration into memory at most once per day,
 * either from the network or from the MMKV cache. shouldShow decides whether a message may be
 * shown, and recordMsg counts a message that was shown. The daily count and its date live in MMKV,
 * while the ids of recorded messages are kept only in memory. Until fetchConfig has set a
 * configuration, shouldShow applies no limit.
 */
package com.tn.module.push.newuser

import logging.Logger2
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.push.ext.scope
import json.JsonUtils
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

object NewUserMsgService {

    /**
     * Set while a load is running, so a second fetchConfig call returns at once; each launched
     * coroutine clears it when it finishes.
     */
    private val initializing = AtomicBoolean(false);

    private val apiLazy: kotlin.Lazy<NewUserMsgApi?> = lazy {
        RetrofitServiceGenerator.instance.getService(NewUserMsgApi::class.java)
    }

    /**
     * Only the in-memory config is cleared; the saved MMKV values stay, and because their save
     * time is not today, the next fetchConfig goes to the network.
     */
    private fun clearExpiredConfig() {
        val mmkv = mmkv
        val saveTime = mmkv?.getLong("_key_save_time", 0) ?: 0L
        // 缓存不是今天保存的则清空配置
        if (saveTime > 0 && !TimeUtils.isToday(saveTime)) {
            setConfig(null)
        }
    }

    /**
     * Stores the count together with the current time, so getTodayShownCount can tell whether the
     * count belongs to today.
     */
    private fun saveShowRecord(count: Int) {
        val mmkv = mmkv ?: return
        mmkv.edit()
            ?.putLong("_key_last_date", System.currentTimeMillis())
            ?.putInt("_key_last_count", count)
            ?.apply()
    }

    /**
     * A saved date from an earlier day, or the default 0, gives 0, so the count restarts each day
     * without being cleared.
     */
    private fun getTodayShownCount(): Int {
        val mmkv = mmkv ?: return 0
        val lastDate = mmkv.getLong("_key_last_date", 0)
        if (!TimeUtils.isToday(lastDate)) {
            return 0 // 不是今天，没有记录
        }
        return mmkv.getInt("_key_last_count", 0)
    }

    /**
     * A null config passes the first two checks, because null is not equal to false.
     */
    fun shouldShow(msgId: String?): Boolean {
        // 功能关闭时不做限制
        if (config?.enableStatus == false) {
            return true
        }
        // 不是新用户 不做限制
        if (config?.isNewUser == false) {
            return true
        }

        if (msgId == null) {
            return true
        }

        if (msgId.contains("cmn") || msgId.contains("imi")) {
            return true
        }

        // 检查每日限制（从 MMKV 读取今天的展示次数）
        val shownCount = getTodayShownCount()
        // 今天没有展示记录时，清理过期配置
        if (shownCount == 0) {
            clearExpiredConfig()
        }

        // 没有配置时不做限制
        val canShowDaily = config == null || when (config?.abGroupName) {
            "A" -> shownCount < 2
            "B" -> shownCount < Int.MAX_VALUE
            "C" -> shownCount < 1
            "D" -> shownCount < 3
            else -> false
        }
        // An id that was already recorded is always allowed, even after the daily limit is
        // reached.
        val inQueue = messageQueue?.contains(msgId)
        return if (inQueue == true) {
            true
        } else {
            return canShowDaily
        }
    }

    /**
     * Uses the same exemptions as shouldShow, so exempt messages never use up the daily count.
     */
    fun recordMsg(msgId: String?) {
        if (config?.enableStatus == false) {
            return
        }
        // 不是新用户 不记录
        if (config?.isNewUser == false) {
            return
        }
        if (msgId == null) {
            return
        }
        if (msgId.contains("cmn") || msgId.contains("imi")) {
            return
        }

        // 避免重复记录
        if (messageQueue?.contains(msgId) == true) {
            return
        }
        // 记录消息ID
        if (messageQueue == null) {
            messageQueue = java.util.ArrayDeque<String>(5)
        }
        // The queue exists only in memory, so recorded ids are lost when the process restarts.
        messageQueue?.add(msgId)

        // 更新每日计数（从 MMKV 读取并递增）
        val shown = getTodayShownCount()
        // For example, a count of 1 today becomes 2; a count from yesterday restarts at 0 and
        // becomes 1.
        val newCount = shown + 1
        // 更新 MMKV
        saveShowRecord(newCount)
    }

    private var messageQueue: Queue<String>? = null;

    private var config: NewUserConfig? = null;

    fun fetchConfig() {
        Logger2.log("NewUserMsgService", "getNewUserMsgConfig:init")
        if (initializing.compareAndSet(false, true).not()) {
            return
        }
        val mmkv = mmkv
        val time = mmkv?.getLong("_key_save_time", 0) ?: 0L
        // Zero means no config was ever saved; then, or when it was saved on an earlier day, the
        // network is asked.
        if (time == 0L || !TimeUtils.isToday(time)) {
            // If data is null, neither the config nor the cache changes; exceptions are only
            // logged.
            scope.launch {
                try {
                    val response = newUserMsgApi?.getNewUserMsgConfig() ?: return@launch
                    response.data?.let {
                        val json = JsonUtils.toJson(it.newUserConfig)
                        setConfig(it.newUserConfig)
                        // The save time is written together with the JSON, so later calls on the
                        // same day read the cache instead of the network.
                        mmkv?.edit()
                            ?.putLong("_key_save_time", System.currentTimeMillis())
                            ?.putString("_key_config", json)
                            ?.apply()
                        Logger2.log("NewUserMsgService", "getNewUserMsgConfig:" + json)
                    }
                } catch (e: Exception) {
                    // 请求失败时忽略
                    Logger2.log("NewUserMsgService", "getNewUserMsgConfig:ignore")
                    e.printStackTrace()
                } finally {
                    // This runs in finally, so a failed call, or an early return when the API is
                    // null, still lets a later call try again.
                    initializing.compareAndSet(true, false)
                }
            }
        } else {
            scope.launch {
                val json = mmkv?.getString("_key_config", "")
                val newUserConfig =
                    JsonUtils.fromJson<NewUserConfig>(json, object : TypeToken<NewUserConfig>() {}.type)
                // Only a non-null parse result replaces the current config.
                newUserConfig?.let {
                    setConfig(newUserConfig)
                }
                Logger2.log("NewUserMsgService", "getNewUserMsgConfig from cache:" + json)
                initializing.compareAndSet(true, false)
            }
        }
    }

    private val newUserMsgApi: NewUserMsgApi?
        get() {
            return apiLazy.value
        }


    private val mmkv: MMKV?
        get() {
            return NewUserMsgMmkv.mmkv
        }

    private fun setConfig(config: NewUserConfig?) {
        this.config = config
    }
}
