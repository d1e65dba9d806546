/*
 * Holds each activity's saved-state bundle from onActivitySaveInstanceState until that activity
 * stops or is destroyed, then formats and logs it once. The map entry is removed when it is
 * logged. It can also attach a fragment logger to each FragmentActivity that is created. It starts
 * disabled, so nothing is recorded until enable is called.
 */
package app.lifecycle.log

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class ActivityBundleLogger(
    private val formatter: BundleFormatter,
    private val logger: Logger2,
    logFragments: Boolean
) : Application.ActivityLifecycleCallbacks {

    private var enabled = false

    /**
     * Null when logFragments is false; every fragment step below is then skipped.
     */
    private val fragmentLogger = if (logFragments) {
        FragmentBundleLogger(formatter, logger)
    }
    else {
        null
    }

    private val activityBundles = HashMap<Activity, Bundle>()

    private fun logSavedState(activity: Activity) {
        // Stop and destroy both call this, so only the first of them finds the bundle and the
        // second returns.
        val bundle = activityBundles.remove(activity) ?: return
        try {
            val message = formatter.describeActivityState(activity, bundle)
            logger.log(message)
        }
        catch (e: RuntimeException) {
            logger.logException(e)
        }
    }

    fun enable() {
        enabled = true
        fragmentLogger?.enable()
    }

    fun disable() {
        enabled = false
        // Clearing drops bundles that were saved but not yet logged, so they are never reported.
        activityBundles.clear()
        fragmentLogger?.disable()
    }

    fun isEnabled() = enabled

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!(activity is FragmentActivity) || fragmentLogger == null) {
            return
        }
        // The true argument also registers the callbacks for child fragments, not just top-level
        // ones.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLogger, true)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        logSavedState(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        if (!enabled || outState == null) {
            return
        }
        activityBundles[activity] = outState
    }

    override fun onActivityDestroyed(activity: Activity) {
        logSavedState(activity)
    }
}
