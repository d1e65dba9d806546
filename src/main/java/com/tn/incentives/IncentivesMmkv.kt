/*
 * Stores incentive package settings and per-user counters in a dedicated MMKV store. The URL,
 * version, MD5 and type keys are global. The user deadline, count and id keys end with the current
 * tag from an IAppProvider looked up through ARouter, so each tag keeps separate values. Today's
 * guide click count is stored together with a day stamp, so a value written on an earlier day
 * reads back as zero.
 */
package com.tn.incentives

import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.mmkv.MMKV
import com.tn.module.main.api.IAppProvider
import java.util.Calendar

object IncentivesMmkv {

    private val mmkv by lazy { MMKV.mmkvWithID("kv_incentives") }

    /**
     * If this lookup yields null, tagged keys end in the literal text "null", so every such caller
     * shares one slot.
     */
    private val iAppProvider by lazy { ARouter.getInstance().navigation(IAppProvider::class.java) }

    fun setIncentivesZip(url: String?) {
        mmkv?.putString("KEY_INCENTIVES_ZIP", url)
    }

    fun setIncentivesZipVersion(version: String?) {
        mmkv?.putString("KEY_INCENTIVES_ZIP_V", version)
    }

    fun getIncentivesZipVersion(): String? {
        return mmkv?.getString("KEY_INCENTIVES_ZIP_V", null)
    }

    fun setIncentivesUrl(url: String?) {
        mmkv?.putString("KEY_INCENTIVES_URL", url)
    }

    fun getIncentivesUrl(): String? {
        return mmkv?.getString("KEY_INCENTIVES_URL", null)
    }

    fun setIncentivesMd5(md5: String?) {
        mmkv?.putString("KEY_INCENTIVES_MD5", md5)
    }

    fun getIncentivesMd5(): String? {
        return mmkv?.getString("KEY_INCENTIVES_MD5", null)
    }

    fun setIncentivesType(type: String?) {
        mmkv?.putString("KEY_INCENTIVES_TYPE", type)
    }

    fun getIncentivesType(): String? {
        return mmkv?.getString("KEY_INCENTIVES_TYPE", null)
    }

    fun setUserDdl(ddl: String?) {
        mmkv?.putString("KEY_INCENTIVES_U_DDL_" + iAppProvider?.getCurrentTag(), ddl)
    }

    fun getUserDdl(): String? {
        // Defaults to an empty string, unlike the global getters, which default to null.
        return mmkv?.getString("KEY_INCENTIVES_U_DDL_" + iAppProvider?.getCurrentTag(), "")
    }

    fun getUserCount(): Int {
        // The elvis zero also covers a null store, where the whole call chain is null.
        return mmkv?.getInt("KEY_INCENTIVES_U_" + iAppProvider?.getCurrentTag(), 0) ?: 0
    }

    fun setUserCount(count: Int) {
        mmkv?.putInt("KEY_INCENTIVES_U_" + iAppProvider?.getCurrentTag(), count)
    }

    fun setUserId(id: String?) {
        mmkv?.putString("KEY_INCENTIVES_U_ID_" + iAppProvider?.getCurrentTag(), id)
    }

    fun getUserId(): String? {
        return mmkv?.getString("KEY_INCENTIVES_U_ID_" + iAppProvider?.getCurrentTag(), "")
    }

    fun getClickGuideCountAll(): Int {
        return mmkv?.getInt("KEY_TORNETRA_CLICK_GUIDE_COUNT_ALL", 0) ?: 0
    }

    fun getTodayClickGuideCount(): Int {
        val calendar = Calendar.getInstance()
        // Year times 1000 plus day of year. Day 45 puts 045 in the last three digits, and days
        // never reach 1000, so stamps from different years cannot collide.
        val today = "${calendar[Calendar.YEAR] * 1000 + calendar[Calendar.DAY_OF_YEAR]}"
        val str = mmkv?.getString("KEY_TORNETRA_CLICK_GUIDE_COUNT_TODAY", "")
        try {
            val temp = str?.split("_")
            // An empty or older-day value fails this match and falls through to zero. A matching
            // value with no count part throws on the index and is caught.
            if (temp != null && temp[0] == today) {
                return Integer.parseInt(temp[1])
            }
        } catch (e: Exception) {
        }
        return 0
    }

    fun setTodayClickGuideCount(count: Int) {
        val calendar = Calendar.getInstance()
        val today = "${calendar[Calendar.YEAR] * 1000 + calendar[Calendar.DAY_OF_YEAR]}"
        // Overwrites any earlier day's entry, so only the current day's count is kept.
        mmkv?.putString("KEY_TORNETRA_CLICK_GUIDE_COUNT_TODAY", "${today}_$count")
    }
}
