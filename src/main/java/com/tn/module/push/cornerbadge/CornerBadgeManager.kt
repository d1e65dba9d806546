package com.tn.module.push.cornerbadge

import com.tencent.mmkv.MMKV
import com.tn.module.push.TNPushManager

/**
 * The launcher icon's badge count. Each shown push adds one, read notices take theirs off; the
 * total is kept across processes and sent to the launcher on every change.
 */
object CornerBadgeManager {
    private const val TOTAL_KEY = "corner_total_count"
    private const val SHOWN_KEY = "corner_shown_count"
    private val store: MMKV? by lazy { MMKV.mmkvWithID("corner_badge", MMKV.MULTI_PROCESS_MODE) }

    @JvmStatic
    @Synchronized
    fun addBadgeCount(delta: Int) {
        val total = (getCount() + delta).coerceAtLeast(0)
        store?.putInt(TOTAL_KEY, total)
        if (delta > 0) {
            store?.putInt(SHOWN_KEY, getShownCount() + delta)
        }
        apply(total)
    }

    @JvmStatic
    fun getCount(): Int = store?.getInt(TOTAL_KEY, 0) ?: 0

    /** Badges added since the last resetShownCount. */
    @JvmStatic
    fun getShownCount(): Int = store?.getInt(SHOWN_KEY, 0) ?: 0

    @JvmStatic
    @Synchronized
    fun resetShownCount() {
        store?.putInt(SHOWN_KEY, 0)
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        store?.putInt(TOTAL_KEY, 0)
        apply(0)
    }

    private fun apply(count: Int) {
        val context = TNPushManager.application ?: return
        PushBadgeUtil.setBadgeCount(context, count)
        PushBadgeKtUtil.sendToTranssionOrSamsumg(context, count)
    }
}
