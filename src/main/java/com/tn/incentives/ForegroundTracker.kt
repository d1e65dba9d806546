/*
 * Counts started activities to tell when the whole app enters or leaves the foreground. Start and
 * stop callbacks change the count and notify listeners; the other callbacks do nothing.
 */
package com.tn.incentives

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.HashSet

class ForegroundTracker: Application.ActivityLifecycleCallbacks {
    private var startedCount = 0
    private var listeners: HashSet<AppForegroundListener>? = null

    private fun notifyListeners(isBackground: Boolean) {
        listeners?.forEach {
            it.onForegroundChanged(isBackground)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the rise from zero to one reports foreground, so switching between activities,
        // which keeps the count above zero, sends nothing.
        startedCount++
        if (startedCount == 1){
            notifyListeners(false)
        }

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Falling back to zero reports background with true.
        startedCount--
        if (startedCount == 0){
            notifyListeners(true)
        }

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
