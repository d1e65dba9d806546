/*
 * Lets an object receive an activity's resume, pause, stop, destroy and activity-result events.
 */
package ui.lifecycle

import android.content.Intent

interface ActivityLifecycleListener {
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
