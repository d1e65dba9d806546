/*
 * Keeps location-prompt counters, AB config values, timestamps and the last location in a single
 * MMKV store named kv_location_data. The store is opened the first time getKv is called. Each
 * getter returns a default when its key is absent: 0 or false, except -1 for the nearby pop config
 * count. Increments read the current value and write it back plus one. INSTANCE provides one
 * shared object for all callers.
 */
package com.talriza.chat.location

import android.location.Location

import com.blankj.utilcode.util.GsonUtils
import com.tencent.mmkv.MMKV

class LocationStatistics {
    /**
     * The values persist under these exact key strings, so renaming a key leaves the old value
     * unreachable.
     */
    private val pvNumKey: String = "kv_location_pv_num"
    private val tipsNumKey: String = "kv_location_tips_num"
    private val lastTipsTimeKey: String = "kv_location_last_tips_time"
    private val abConfigNumKey: String = "kv_location_ab_config_num"
    private val abConfigIntervalKey: String = "kv_location_ab_config_interval"
    private val abConfigTipsNumKey: String = "kv_location_ab_config_tips_num"
    private var abConfigStatusKey: String = "kv_location_ab_config_abStatus"
    private val lastInfoKey: String = "kv_location_last_info"
    private val reportLastTimeKey: String = "kv_location_report_last_time"

    private val nearbyPopConfigCountKey = "lbs_nearby_pop_config_count" // 附近出现数量的 AB 配置项
    private val nearbyPopConfigIntervalKey = "kv_lbs_nearby_pop_config_interval" // 间隔天数的 AB 配置项
    private val nearbyPopShowCountKey = "kv_lbs_nearby_pop_show_count" // 弹窗已经，附近出现展示的次数
    private val nearbyPopShowLastTimeKey = "kv_lbs_nearby_pop_show_last_time" // 上一次展示弹窗的时间

    /**
     * MMKV is opened lazily on first access; mmkvWithID requires MMKV to have been initialized
     * beforehand.
     */
    private val kvLazy = lazy { MMKV.mmkvWithID("kv_location_data") }

    fun incrementNearbyPopShowCount() {
        // An absent count reads as 0, so the first call stores 1.
        val count = getKv().getInt(nearbyPopShowCountKey, 0) + 1
        getKv().putInt(nearbyPopShowCountKey, count)
    }

    fun incrementTipsCount() {
        val tipsCount = getTipsNum()
        // Same read-then-write as the nearby counter: 0 becomes 1 on the first call.
        getKv().putInt(tipsNumKey, tipsCount + 1)
    }

    fun getAbConfigInterval(): Int {
        return getKv().getInt(abConfigIntervalKey, 0)
    }

    fun getAbConfigNum(): Int {
        return getKv().getInt(abConfigNumKey, 0)
    }

    fun getAbConfigTipsNum(): Int {
        return getKv().getInt(abConfigTipsNumKey, 0)
    }

    fun getAbConfigStatus(): Boolean {
        return getKv().getBoolean(abConfigStatusKey, false)
    }

    /**
     * 获取MMKV
     */
    fun getKv(): MMKV {
        return kvLazy.value
    }

    fun getReportLastTime(): Long {
        return getKv().getLong(reportLastTimeKey, 0)
    }

    /**
     * Returns -1 when the value was never set, unlike the other getters, so a stored 0 can be told
     * apart from no value.
     */
    fun getNearbyPopConfigCount(): Int = getKv().getInt(nearbyPopConfigCountKey, -1)

    fun getNearbyPopConfigInterval(): Int = getKv().getInt(nearbyPopConfigIntervalKey, 0)

    fun getNearbyPopShowCount(): Int = getKv().getInt(nearbyPopShowCountKey, 0)

    fun getNearbyPopShowLastTime(): Long = getKv().getLong(nearbyPopShowLastTimeKey, 0)


    fun getLastTipsTime(): Long {
        // 0为从未弹过
        return getKv().getLong(lastTipsTimeKey, 0)
    }

    fun getTipsNum(): Int {
        return getKv().getInt(tipsNumKey, 0)
    }

    fun setAbConfigInterval(interval: Int) {
        getKv().putInt(abConfigIntervalKey, interval)
    }

    fun setAbConfigNum(num: Int) {
        getKv().putInt(abConfigNumKey, num)
    }

    fun setAbConfigTipsNum(num: Int) {
        getKv().putInt(abConfigTipsNumKey, num)
    }

    fun setAbConfigStatus(status: Boolean) {
        getKv().putBoolean(abConfigStatusKey, status)
    }

    fun setReportLastTime(reportLastTime: Long) {
        getKv().putLong(reportLastTimeKey, reportLastTime)
    }

    fun saveLastInfo(lastInfo: Location) {
        // The Location is stored as a JSON string produced by GsonUtils.
        getKv().putString(lastInfoKey, GsonUtils.toJson(lastInfo))
    }

    fun setNearbyPopConfigCount(value: Int) {
        getKv().putInt(nearbyPopConfigCountKey, value)
    }

    fun setNearbyPopConfigInterval(value: Int) {
        getKv().putInt(nearbyPopConfigIntervalKey, value)
    }

    fun setNearbyPopShowLastTime() {
        // Stores the current time in epoch milliseconds, the same unit as the other time keys.
        getKv().putLong(nearbyPopShowLastTimeKey, System.currentTimeMillis())
    }

    fun setLastTipsTime() {
        getKv().putLong(lastTipsTimeKey, System.currentTimeMillis())
    }

    companion object {
        /**
         * The synchronized lazy ensures only one instance is created even when several threads ask
         * at once.
         */
        val INSTANCE: LocationStatistics by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocationStatistics()
        }
    }
}
