/*
 * Decides when to ask for the notification permission and what to do once it is granted.
 * checkNoticePermission is the entry point: it spaces out asks using a count and a timestamp kept
 * in MMKV, then shows either the system prompt or RationaleDialog. requestNoticePermission stamps
 * an in-memory request time that onRequestPermissionsResult compares against, so these two must be
 * called in that order. A denied result with request code 529 leads to RationaleDialog, and one
 * with code 530 opens the system settings page. Any result that finds notifications enabled runs
 * the push sync.
 */
package com.talriza.chat.main.tab.notification

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.core.app.ActivityCompat
import logging.Logger2
import app.permission.PermissionHelper
import app.permission.RationaleDialog
import com.tencent.mmkv.MMKV
import com.tn.module.push.common.PushCommonProviderManager
import com.talriza.chat.VshowApplication

object NoticePermissionUtils {

    private const val REQUEST_PERMISSION_INDEX_FIRST = 529

    private const val REQUEST_PERMISSION_INDEX_SECOND = 530

    /**
     * Kept in memory only, so it is 0 after a process restart. A result with no matching request
     * then never counts as fast.
     */
    private var lastPermissionRequestTime: Long = 0

    /**
     * The store is opened on first use and holds the keys request_count and request_time.
     */
    private val mmkvLazy = lazy { MMKV.mmkvWithID("NoticePermission") }

    private val mmkv by mmkvLazy

    /**
     * 通知权限已允许后的处理
     */
    private fun allowNoticePermission() {
        // This runs from allowNoticePermissionIfEnabled and from onRequestPermissionsResult, each
        // time only after a check that notifications are enabled.
        Logger2.log(
            "NoticePermissionUtils",
            "allowNoticePermission"
            )
        PushCommonProviderManager.switchPermanentConfig()
        PushCommonProviderManager.syncNotice()
    }

    /**
     * 通知权限已开启时执行允许后的处理
     */
    fun allowNoticePermissionIfEnabled() {
        if (VshowApplication.getInstance().areNotificationsEnabled()) {
            allowNoticePermission()
        }
    }

    /**
     * 打开系统通知设置
     */
    private fun openNotificationSettings(activity: Activity) {
        val packageName = activity.packageName
        val uid = activity.applicationInfo.uid
        // If the settings screen cannot be started, the catch falls back to PermissionHelper's
        // settings page. Both paths pass request code 529.
        try {
            var intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", uid)
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", uid)
            activity.startActivityForResult(intent, REQUEST_PERMISSION_INDEX_FIRST)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            PermissionHelper
                .openPermissionSettings(activity, REQUEST_PERMISSION_INDEX_FIRST)
        }
    }

    /**
     * 检测通知权限，权限未打开则弹窗
     */
    fun checkNoticePermission(activity: Activity) {
        val enable = VshowApplication.getInstance().areNotificationsEnabled()
        Logger2.log(
            "NoticePermissionUtils",
            "checkNoticePermission enable:$enable"
            )
        if (enable) {
            // 监听到权限已经打开的逻辑
            val count = mmkv.getLong("request_count", 1)
            return
        }
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older devices are
        // never asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }

        val count = mmkv.getLong("request_count", 0)
        val requestTime = mmkv.getLong("request_time", 0)
        // Asks are throttled only after the second one. With count 0 or 1 this check passes. With
        // count 2, stored 3 days ago, it returns because 3 days is less than 7 days.
        if (count > 1 && System.currentTimeMillis() - requestTime < 7 * 24 * 60 * 60 * 1000L) {
            Logger2.log(
                "NoticePermissionUtils",
                "小于七天 count:$count"
            )
            return
        }
        // 系统权限弹窗展示状态
        var showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.POST_NOTIFICATIONS
        )
        Logger2.log(
            "NoticePermissionUtils",
            "checkNoticePermission shouldShowRequestPermissionRationale:$showRationale  count:$count"
        )

        // The time and count are stored before any prompt is shown, so an ask counts even if the
        // user dismisses the prompt.
        mmkv.putLong("request_time", System.currentTimeMillis())
        mmkv.putLong("request_count", count + 1)

        // 第一次系统权限弹窗直接弹出，第一次后弹自定义弹窗
        if (showRationale || count > 1) {
            RationaleDialog(activity).show()
        } else {
            requestNoticePermission(activity, REQUEST_PERMISSION_INDEX_FIRST)
        }
    }

    /**
     * 检测系统权限结果
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        val enable = VshowApplication.getInstance().areNotificationsEnabled()
        when (requestCode) {
            REQUEST_PERMISSION_INDEX_FIRST -> {
                Logger2.log(
                    "NoticePermissionUtils",
                    "checkNoticePermissionResult 1 enable:$enable  time:${System.currentTimeMillis() - lastPermissionRequestTime}"
                )
                // The fallback runs only when notifications are still off and the result arrived
                // less than 400 ms after requestNoticePermission set lastPermissionRequestTime.
                if (!enable && System.currentTimeMillis() - lastPermissionRequestTime < 400) {
                    RationaleDialog(activity).show()
                }
            }
            REQUEST_PERMISSION_INDEX_SECOND -> {
                Logger2.log(
                    "NoticePermissionUtils",
                    "checkNoticePermissionResult 2 enable:$enable  time:${System.currentTimeMillis() - lastPermissionRequestTime}"
                )
                if (!enable && System.currentTimeMillis() - lastPermissionRequestTime < 400) {
                    openNotificationSettings(activity)
                }
            }
        }
        // This runs for every request code, including ones this object did not issue.
        if (enable) {
            // 监听到权限已经打开
            allowNoticePermission()
        }
    }

    /**
     * 申请系统通知权限
     */
    fun requestNoticePermission(
        activity: Activity,
        requestCode: Int = REQUEST_PERMISSION_INDEX_SECOND
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        // Set just before the request, so the 400 ms check in onRequestPermissionsResult measures
        // from this call.
        lastPermissionRequestTime = System.currentTimeMillis()
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            requestCode
        )
    }
}
