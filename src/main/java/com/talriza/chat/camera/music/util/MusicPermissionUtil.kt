/*
 * Asks for the READ_MEDIA_AUDIO runtime permission on Android 13 (TIRAMISU) and later, and reacts
 * when the user denies it. Below that version the check and request methods do nothing, and
 * hasAudioPermission reports true. checkAudioPermission stores the permission in
 * requiredPermission and requests it with code 545. A request from the settings dialog, or any
 * call that relies on the default, uses code 546. The host must forward its permission results to
 * onRequestPermissionsResult, which times each result against lastRequestTime. All of this state
 * lives in the singleton and is shared by every activity that uses it.
 */
package com.talriza.chat.camera.music.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tencent.mmkv.MMKV
import com.talriza.chat.net.R
import com.talriza.chat.utils.ConfirmDialog
import app.norvolin.ShareConfig
import logging.Logger2
import app.permission.PermissionHelper

/**
 * 处理Music Fragment 权限问题
 */
object MusicPermissionUtil {

    /**
     * Set just before each request in requestAudioPermission, and subtracted from the current time
     * when the result arrives. It starts at 0, so a result with no earlier request shows a huge
     * elapsed time and triggers no follow-up.
     */
    private var lastRequestTime: Long = 0

    /**
     * Opened on first access through the mmkv getter, which happens only when checkAudioPermission
     * reaches its count lookup.
     */
    private val mmkvLazy by lazy {
        MMKV.mmkvWithID("AudioPermission")
    }

    /**
     * Assigned READ_MEDIA_AUDIO by checkAudioPermission, and requestAudioPermission sends whatever
     * it holds, so checkAudioPermission has to run first.
     */
    private var requiredPermission = ""

    /**
     * Returns without prompting when the permission is already granted. Otherwise it logs the
     * rationale flag and the stored count, neither of which changes the flow, and then always
     * requests with code 545.
     */
    fun checkAudioPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        requiredPermission = Manifest.permission.READ_MEDIA_AUDIO
        val checkSelfPermission =
            ContextCompat.checkSelfPermission(activity, requiredPermission)
        Logger2.info(
            "MusicPermissionUtil",
            "checkAudioPermission enable:$checkSelfPermission"
        )
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            return
        }
        // request_count is read here only to appear in the log line below.
        val localCount = mmkv.getLong("request_count", 0L)
        Logger2.info(
            "MusicPermissionUtil",
            "checkAudioPermission shouldShowRequestPermissionRationale:" +
                    "${ActivityCompat.shouldShowRequestPermissionRationale(activity, requiredPermission)}" +
                    "  count:$localCount"
        )
        requestAudioPermission(activity, 545)
    }

    /**
     * Only codes 545 and 546 are handled, and any other code is ignored. Only grantResults[0] is
     * examined, which matches the single permission each request asks for.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty result array, as Android delivers for a cancelled request, returns before
        // grantResults[0] is indexed.
        if (grantResults.isEmpty()) {
            return
        }
        when (requestCode) {
            545 -> {
                val enable =
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                Logger2.info(
                    "MusicPermissionUtil",
                    "checkAudioPermissionResult 1 enable:$enable  time:${System.currentTimeMillis() - lastRequestTime}"
                )
                if (!enable) {
                    // Example: with the request at t=1000 ms and a denial at t=1250, the gap is
                    // 250 < 400, so the explanatory dialog shows. A denial at t=3000 gives 2000,
                    // and nothing happens.
                    if (System.currentTimeMillis() - lastRequestTime < 400) {
                        showSettingsDialog(activity)
                    }
                }
            }
            546 -> {
                val enable =
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                Logger2.info(
                    "MusicPermissionUtil",
                    "checkAudioPermissionResult 2 enable:$enable  time:${System.currentTimeMillis() - lastRequestTime}"
                )
                if (!enable) {
                    // Applies the same 400 ms test to code 546, but opens the app settings
                    // directly instead of showing the dialog again. A fast second denial therefore
                    // does not loop back into the dialog.
                    if (System.currentTimeMillis() - lastRequestTime < 400) {
                        openAppSettings(activity)
                    }
                }
            }
        }
    }

    /**
     * Checks READ_MEDIA_AUDIO directly rather than requiredPermission, so it gives the right
     * answer even before checkAudioPermission has run.
     */
    fun hasAudioPermission(context: Context): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_MEDIA_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The default code 546 marks requests that don't come from checkAudioPermission, including the
     * dialog's right button. lastRequestTime is recorded right before the hand-off to
     * ActivityCompat, so the timing test measures from this call.
     */
    fun requestAudioPermission(
        activity: Activity,
        requestCode: Int = 546
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            lastRequestTime = System.currentTimeMillis()
            ActivityCompat.requestPermissions(
                activity, arrayOf(requiredPermission),
                requestCode
            )
        }
    }

    /**
     * Builds the message by putting the quoted system-settings label and the quoted app name into
     * music_permission_def. The left button only dismisses. The right button dismisses and
     * re-requests with code 546, so a fast denial of that request ends in openAppSettings.
     */
    private fun showSettingsDialog(activity: Activity) {
        val confirmDialog = ConfirmDialog(activity)
        val studioText = "\"" + activity.getString(R.string.system_settings) + "\""
        val appName = "\"" + activity.getString(com.aliyun.quview.R.string.app_name) + "\""
        val message = activity.getString(
            R.string.music_permission_def,
            studioText,
            appName
        )
        confirmDialog.showWithText(
            activity,
            0,
            message,
            R.string.cancel,
            R.string.setting,
            ShareConfig.rightButtonColor,
            object : ConfirmDialog.ConfirmCallback {

                override fun onLeft() {
                    confirmDialog.dismiss()
                }

                override fun onRight() {
                    confirmDialog.dismiss()
                    requestAudioPermission(activity)
                }
            }
        )
        confirmDialog.styleRightButton()
        confirmDialog.show()
    }

    /**
     * Reached only from the 546 denial path, and hands the activity to
     * PermissionHelper.openPermissionSettings.
     */
    private fun openAppSettings(activity: Activity) {
        PermissionHelper.openPermissionSettings(activity, 14)
    }

    /**
     * Every access returns the same lazily opened "AudioPermission" store.
     */
    private val mmkv: MMKV
        get() = mmkvLazy
}
