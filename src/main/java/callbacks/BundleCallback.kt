/*
 * Single-method callback through which a Bundle is handed to the implementer.
 */
package callbacks

import android.os.Bundle

interface BundleCallback {

    fun onBundleReceived(bundle: Bundle)
}
