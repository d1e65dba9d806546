/*
 * Persists the guide counters, limits and last-shown times in an MMKV store with its own ID. Each
 * property reads the store on every access and falls back to its default when the store is null or
 * the key is absent. Limits default to 5, 5 and 10, and counts and times to 0. The mark and
 * increment methods write immediately. GoldGuideManager reads these values to decide whether a
 * guide may show and updates them after a show attempt.
 */
package gold.guide

import com.tencent.mmkv.MMKV

/**
 * 引流弹窗次数配置管理
 */
object GoldGuideStorage {
    /**
     * Declared nullable, so every accessor returns its default and every write is skipped when the
     * store is null.
     */
    private val instance: MMKV? = MMKV.mmkvWithID("kv_gold_guide")

    var userRandomAwardLimit: Int
        get() = instance?.getInt("key_user_random_award_limit", 5) ?: 5
        set(value) {
            instance?.putInt("key_user_random_award_limit", value)
        }

    val userRandomAwardLashShow: Long
        get() = instance?.getLong("key_user_random_award_lash_show", 0) ?: 0

    val userRandomAward: Int
        get() = instance?.getInt("key_user_random_award", 0) ?: 0

    var userRealizationWithdrawLimit: Int
        get() = instance?.getInt("key_user_realization_withdraw_limit", 5) ?: 5
        set(value) {
            instance?.putInt("key_user_realization_withdraw_limit", value)
        }

    var visitorAwardLimit: Int
        get() = instance?.getInt("key_visitor_award_limit", 10) ?: 10
        set(value) {
            instance?.putInt("key_visitor_award_limit", value)
        }

    val visitorAward: Int
        get() = instance?.getInt("key_visitor_award", 0) ?: 0

    val visitorAwardLashShow: Long
        get() = instance?.getLong("key_visitor_award_last_show", 0) ?: 0

    val userRealizationWithdraw: Int
        get() = instance?.getInt("key_user_realization_withdraw", 0) ?: 0

    val userRealizationWithdrawLastShow: Long
        get() = instance?.getLong("key_user_realization_withdraw_last_show", 0) ?: 0

    fun markUserRandomAwardShown() {
        // Stores wall-clock milliseconds. The manager treats a value from today as already shown.
        instance?.putLong("key_user_random_award_lash_show", System.currentTimeMillis())
    }

    fun incrementUserRandomAward() {
        // Reads the current count and writes it back plus one. Example: 4 becomes 5, which under
        // the default limit of 5 blocks further random-award guides.
        val total = userRandomAward + 1
        instance?.putInt("key_user_random_award", total)
    }

    fun incrementVisitorAward() {
        val newValue = visitorAward + 1
        instance?.putInt("key_visitor_award", newValue)
    }

    fun markVisitorAwardShown() {
        instance?.putLong("key_visitor_award_last_show", System.currentTimeMillis())
    }

    fun incrementUserWithdraw() {
        val newValue = userRealizationWithdraw + 1
        instance?.putInt("key_user_realization_withdraw", newValue)
    }

    fun markUserWithdrawShown() {
        instance?.putLong("key_user_realization_withdraw_last_show", System.currentTimeMillis())
    }
}
