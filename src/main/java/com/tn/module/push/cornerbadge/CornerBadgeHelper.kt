package com.tn.module.push.cornerbadge

/**
 * Entry of the badge feature for the app: started with the push module, cleared when the app
 * comes to the foreground, and the offline countdown started when it goes to the background.
 */
object CornerBadgeHelper {
    @JvmField
    val instance: CornerBadgeHelper = this

    fun init() {
        OfflineMessageManager.init()
    }

    /** The app is in front: the user sees the news, so the badge goes. */
    fun reset() {
        CornerBadgeManager.clear()
        OfflineMessageManager.onAppForeground()
    }

    fun notifyAppBackground() {
        OfflineMessageManager.onAppBackground()
    }

    fun getCount(): Int = CornerBadgeManager.getCount()

    /** Badges shown since the last report. */
    fun getCornerBadgeCount(): Int = CornerBadgeManager.getShownCount()

    fun resetCount() {
        CornerBadgeManager.resetShownCount()
    }
}
