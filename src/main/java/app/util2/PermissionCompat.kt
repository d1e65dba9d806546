/*
 * Keeps one volatile flag that is raised when a permission request or an other-app data request
 * passes through these hooks. installCallback registers an ActivityCompat permission delegate
 * whose requestPermissions raises the flag and then lets the normal request go ahead.
 * onOtherAppData and onRequestPermissions only ever set the flag to true; clearing it is left to
 * callers of setRequestingPermissions(false).
 */
package app.util2

import logging.Logger2
import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityCompat

open class PermissionCompat : ActivityCompat() {

    companion object PermissionHook {
        /** The hook itself, as Java callers reach it (PermissionCompat.hook.onRequestPermissions(...)). */
        @JvmField
        val hook: PermissionHook = this

        /**
         * Volatile, so a value written on one thread is seen by reads on another thread.
         */
        @Volatile
        private var sIsRequestPermission = false

        fun onOtherAppData() {
            Logger2.logger.log("TnActivityCompat","hookRequestOtherAppData")
            setRequestingPermissions(true)
        }

        /**
         * The target, permissions and requestCode are accepted but not inspected; every call just
         * raises the flag.
         */
        fun onRequestPermissions(any: Any, permissions: Array<String>, requestCode: Int) {
            setRequestingPermissions(true)
            Logger2.logger.log("TnActivityCompat","hookRequestPermissions")
        }

        fun setRequestingPermissions(value: Boolean) {
            sIsRequestPermission = value
            Logger2.logger.log("TnActivityCompat","isRequestPermissions: value:$value")
        }

        fun isRequestingPermissions(): Boolean {
            return sIsRequestPermission
        }

        fun installCallback() {
            ActivityCompat.setPermissionCompatDelegate(object : ActivityCompat.PermissionCompatDelegate {
                override fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int): Boolean {
                    onRequestPermissions(activity, permissions, requestCode)
                    // Returning false tells ActivityCompat that the delegate did not handle the
                    // request, so the normal permission request still runs.
                    return false
                }

                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                    // Returning false here likewise leaves activity results to the normal path.
                    return false
                }
            })
        }
    }
}
