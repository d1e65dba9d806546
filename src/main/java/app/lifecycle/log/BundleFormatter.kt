/*
 * Contract for turning a fragment's or activity's saved-state bundle into one log message string,
 * which the loggers then pass to Logger2.
 */
package app.lifecycle.log

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

interface BundleFormatter {

    fun describeFragmentState(fragmentManager: FragmentManager, fragment: Fragment, bundle: Bundle): String

    fun describeActivityState(activity: Activity, bundle: Bundle): String
}
