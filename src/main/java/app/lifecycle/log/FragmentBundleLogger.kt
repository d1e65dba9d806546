/*
 * Fragment-level counterpart of the activity logger, registered as FragmentManager lifecycle
 * callbacks. Each fragment's saved-state bundle is kept in a map from onFragmentSaveInstanceState
 * until the fragment stops or is destroyed. It is then formatted and logged, and the entry is
 * dropped. Unlike the activity logger, it starts enabled.
 */
package app.lifecycle.log

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentBundleLogger(
    private val formatter: BundleFormatter,
    private val logger: Logger2
) : FragmentManager.FragmentLifecycleCallbacks() {

    private val bundles = HashMap<Fragment, Bundle>()

    private var enabled = true

    private fun logAndRemoveFragmentState(fragment: Fragment, fm: FragmentManager) {
        // Whichever of stop or destroy comes first does the logging; the later call finds no entry
        // and returns.
        val bundle = bundles.remove(fragment) ?: return
        try {
            val message = formatter.describeFragmentState(fm, fragment, bundle)
            logger.log(message)
        }
        catch (e: RuntimeException) {
            logger.logException(e)
        }
    }

    override fun onFragmentSaveInstanceState(fm: FragmentManager, fragment: Fragment, outState: Bundle) {
        if (enabled) {
            bundles[fragment] = outState
        }
    }

    override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
        logAndRemoveFragmentState(fragment, fm)
    }

    override fun onFragmentStopped(fm: FragmentManager, fragment: Fragment) {
        logAndRemoveFragmentState(fragment, fm)
    }

    fun enable() {
        enabled = true
    }

    /**
     * Only stops new bundles from being recorded; bundles already stored are still logged on stop
     * or destroy.
     */
    fun disable() {
        enabled = false
    }
}
