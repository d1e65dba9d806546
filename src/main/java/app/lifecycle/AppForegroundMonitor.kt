/*
 * Tracks whether the app as a whole is in the foreground by counting activities that are started
 * and not yet stopped. On each change between zero and nonzero it notifies the push provider and
 * the corner badge helper, and it writes the flag to ProcessBackgroundStore. isBackground reads
 * that stored flag, not the count. registerCallbacks should run once per Application, because
 * registering twice would count each start and stop twice.
 */
package app.lifecycle

import logging.Logger2
import android.app.Activity
import android.app.Application
import com.tn.module.push.common.PushCommonProviderManager
import com.tn.module.push.cornerbadge.CornerBadgeHelper

object AppForegroundMonitor {
    /**
     * Holds the number of started activities that are not yet stopped; 0 means none is visible.
     */
    private var activityCount: Int = 0

    fun isBackground(): Boolean {
        val isBackground = ProcessBackgroundStore.isBackground()
        Logger2.Companion.log("AppForegroundMonitor", "background:$isBackground")
        return isBackground
    }

    @JvmStatic
    fun getActivityCount(): Int {
        return activityCount
    }

    @JvmStatic
    fun setActivityCount(count: Int) {
        activityCount = count
    }

    fun registerCallbacks(application: Application?) {
        application?.registerActivityLifecycleCallbacks(ForegroundActivityCallbacks())
    }

    private class ForegroundActivityCallbacks : SimpleActivityLifecycleCallbacks() {

        override fun onActivityStarted(activity: Activity) {
            val count = getActivityCount()
            setActivityCount(count + 1)
            // count holds the value from before the increment. So only the start that goes from 0
            // to 1 marks the foreground, and a second activity starting on top does not.
            if (count == 0) {
                Logger2.Companion.log("AppForegroundMonitor", "foreground")
                ProcessBackgroundStore.setBackground(false)
                PushCommonProviderManager.onAppForeground()
                //反馈角标
                CornerBadgeHelper.reset()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // The count drops first and is then checked, so only the stop that brings it to 0
            // marks the background.
            setActivityCount(getActivityCount() - 1)
            if (getActivityCount() == 0) {
                Logger2.Companion.log("AppForegroundMonitor", "background")
                PushCommonProviderManager.onAppBackground()
                //反馈角标
                CornerBadgeHelper.notifyAppBackground()
                // On the way out the flag is written after the listeners run, while on the way in
                // it is written before them.
                ProcessBackgroundStore.setBackground(true)
            }
        }
    }
}
