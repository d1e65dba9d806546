/*
 * Passes permission results from the host activity to a PermissionCallback and, when a denied
 * permission can no longer be requested in-app, shows a dialog that leads to the system permission
 * settings. The activity must forward both onRequestPermissionsResult and onActivityResult here
 * for this to work. Settings are opened with request code 14, which onActivityResult checks on
 * return to re-test storage access. Request code 1002 leads to the photo dialog and the private
 * constant to the camera dialog; each reports its result to the listener before deciding on a
 * dialog.
 */
package com.talriza.chat.camera.mvcut.album.vm

import android.annotation.SuppressLint
import android.content.Intent
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.DialogListener
import com.talriza.chat.net.R
import app.permission.PermissionHelper
import permission.PermissionUtils2

class MvCutPermissionHelper(
    val activity: FragmentActivity,
    private val listener: PermissionCallback?
) {
    companion object {
        private const val PERMISSIONS_REQUEST_ACCESS_CAMERA = 1003
    }

    interface PermissionCallback {
        fun onCameraPermissionResult(result: Boolean)
        fun onPermissionUpdated(result: Boolean)
    }


    /**
     * Only a return with code 14 is acted on, and the listener hears only of a grant; if storage
     * is still missing nothing is reported. resultCode and data are not read.
     */
    @SuppressLint("MissingSuperCall")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 14: back from the permission settings screen
        if (requestCode == 14) {
            if (PermissionUtils2.hasStoragePermissions(activity)) {
                listener?.onPermissionUpdated(true)
            }
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty permissions array is dropped here, before permissions[0] is read below.
        if (permissions.isEmpty()) {
            return
        }
        if (requestCode == 1002) {
            // The listener is told first, so it sees denials as well as grants even when a dialog
            // follows.
            listener?.onPermissionUpdated(PermissionUtils2.verifyPermissions(grantResults))
            var permissionIsOk = true
            // Any -1 entry fails the whole request; results [0, -1] set permissionIsOk to false.
            for (i in grantResults) {
                if (i == -1) {
                    permissionIsOk = false
                    break
                }
            }
            if (!permissionIsOk) {
                // Only the first permission decides; after a denial, a false rationale means the
                // system will not prompt again, so the user is pointed to settings instead.
                val showRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])
                if (!showRationale) {
                    showPhotoPermissionDialog(showRationale)
                }
            }
        } else if (requestCode == PERMISSIONS_REQUEST_ACCESS_CAMERA) {
            // Mirrors the 1002 branch but reports through onCameraPermissionResult and shows the
            // camera dialog.
            listener?.onCameraPermissionResult(PermissionUtils2.verifyPermissions(grantResults))
            var permissionIsOk = true
            for (i in grantResults) {
                if (!PermissionUtils2.verifyPermissions(grantResults)) {
                    permissionIsOk = false
                    break
                }
            }
            if (!permissionIsOk) {
                val showRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])
                if (!showRationale) {
                    showCameraPermissionDialog(showRationale)
                }
            }
        }
    }

    /**
     * The message quotes the settings screen and app name and names the camera permission; the
     * positive button opens settings with code 14 so onActivityResult picks up the return, and
     * cancel does nothing.
     */
    private fun showCameraPermissionDialog(showRationale: Boolean) {
        AlertDialogBuilder.Builder()
            .setTitle(activity.getString(R.string.allow_access))
            .setMessage(
                activity.resources.getString(
                    R.string.permission_setting_alert_message,
                    "\"${activity.resources.getString(R.string.system_settings)}\"",
                    "\"${activity.resources.getString(com.aliyun.quview.R.string.app_name)}\"",
                    activity.resources.getString(R.string.permission_camera)
                )
            )
            .setNegativeButton(activity.getString(R.string.cancel))
            .setPositiveButton(activity.getString(R.string.setting))
            .setListener(object : DialogListener {
                override fun onPositiveClick() {
                    if (!showRationale) {
                        PermissionHelper.openPermissionSettings(
                            activity, 14
                        )
                    }
                }

                override fun onNegativeClick() {

                }
            }).create().show(activity.supportFragmentManager, "permission_camera")
    }

    /**
     * Same flow as the camera dialog but with no title and a message given by a literal resource
     * id, shown under the tag "permission_photo".
     */
    private fun showPhotoPermissionDialog(showRationale: Boolean) {
        AlertDialogBuilder.Builder()
            .setMessage(
                activity.resources.getString(
                    2131887257,
                    "\"${activity.resources.getString(R.string.system_settings)}\"",
                    "\"${activity.resources.getString(com.aliyun.quview.R.string.app_name)}\""
                )
            )
            .setPositiveButton(activity.resources.getString(R.string.setting))
            .setNegativeButton(activity.resources.getString(R.string.cancel))
            .setListener(
                object : DialogListener {
                    override fun onPositiveClick() {
                        if (!showRationale) {
                            PermissionHelper.openPermissionSettings(
                                activity, 14
                            )
                        }
                    }

                    override fun onNegativeClick() {

                    }
                }
            )
            .create()
            .show(activity.supportFragmentManager, "permission_photo")
    }

}
