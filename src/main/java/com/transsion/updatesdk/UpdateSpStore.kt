/*
 * Persists the update dialog's limits in the table named by provideTableName. It holds the server
 * limits (popup count and interval), the local counters (last show time and show count), and the
 * target version those values belong to.
 */
package com.transsion.updatesdk

object UpdateSpStore : BaseMMKVUtils() {
    override fun provideTableName() = "update_sdk"

    var popupCount: Int  //更新弹窗次数，-1代表不限制弹窗次数
        get() = getInt("popup_count", -1)
        set(value) {
            putInt("popup_count", value)
        }

    /**
     * VersionManager.isShownRecently reads this value as a number of days.
     */
    var popupIntervalTime: Int  //更新弹窗间隔，-1代表不限制弹窗间隔
        get() = getInt("popup_interval_time", -1)
        set(value) {
            putInt("popup_interval_time", value)
        }

    var showTime: Long    //上次弹窗时间
        get() = getLong("show_time", 0L)
        set(value) {
            putLong("show_time", value)
        }

    var showCount: Int    //弹窗次数
        get() = getInt("show_count", 0)
        set(value) {
            putInt("show_count", value)
        }

    /**
     * Each fetched config's target is compared with this value, and a strictly higher remote value
     * resets the other four fields.
     */
    var targetVersionCode: Int // 目标版本号
        get() = getInt("target_version_code", 0)
        set(value) {
            putInt("target_version_code", value)
        }
}
