/*
 * Reads and writes diff-update state in the app's MMKV store, reads remote switches from
 * ConfigManager, and drives installation of the merged apk. setNewPackageCachePath records where
 * the merged package lives. checkDiffUpdatePkgState later hashes that file against the running apk
 * on an IO coroutine, clears the record when the package is installed or missing, and reports the
 * result on the main thread. installApk first makes sure the app may install unknown sources, then
 * launches the system installer and resets the dialog show count that needShowDiffUpdateDialog
 * checks.
 */
package com.transsion.version.updatediff

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.AppUtils
import com.transsion.baselib.report.launch.RoomAppMMKV
import com.transsion.baselib.utils.ActivityPermissionUtil
import com.transsion.lib.diffupdate.DownloadStrategy
import com.transsion.lib.diffupdate.download.md5
import com.transsion.mb.config.manager.ConfigManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 更新合包的一些配置保存
 */
object DiffUpdateConfig {

    /**
     * 新的更新包路径
     */
    fun getNewPackageCachePath(): String? {
        // An empty default means no path is stored, and hasNewPackageCache treats that as no
        // package.
        return RoomAppMMKV.getMMKV().getString("diff_update_new_package_cache_path", "")
    }

    /**
     * 保存合包好的更新包路径
     */
    fun setNewPackageCachePath(path: String) {
        RoomAppMMKV.getMMKV().putString("diff_update_new_package_cache_path", path)
    }

    /**
     * 获取是否显示更新弹窗
     * 版本号变化时可展示；否则展示次数小于三次且距离上次展示超过一天才弹
     */
    fun needShowDiffUpdateDialog(): Boolean {
        var update = true

        val curVersionCode: Int = AppUtils.getAppVersionCode()
        val mmkv = RoomAppMMKV.getMMKV()
        // A missing count reads as 1, and a missing version reads as the current one, so a first
        // run counts as the same version.
        val showCount = mmkv.getInt("diff_dialog_showed", 1)
        val showtime = mmkv.getLong("diff_update_dialog_show_timestamp", 0L)
        val savedVersion = mmkv.getInt("version_code", curVersionCode)
        // Within 86,400,000 ms of the last show; with no stored timestamp, elapsed is the whole
        // epoch time, so this is false.
        val isSameDay = System.currentTimeMillis() - showtime <= 24 * 3600000L

        // A changed version shows the dialog regardless of count or time. This method only reads
        // these keys and writes none of them.
        if (savedVersion != curVersionCode) {
            update = true
        } else {
            // Example: a count of 2 with the last show 30 hours ago gives true; a count of 3 gives
            // false at any time.
            update = showCount < 3 && isSameDay.not()
        }

        return update
    }

    fun getDownloadStrategy(): DownloadStrategy {
        // toIntOrNull gives null for a missing or non-numeric value such as "abc", and that falls
        // to the WIFI default like any other unmatched number.
        val remoteConfig = ConfigManager.getInstance().getConfig("diff_update_patch_mode")?.value?.toIntOrNull()
        return when(remoteConfig) {
            0 -> DownloadStrategy.DISABLE
            1 -> DownloadStrategy.WIFI
            2 -> DownloadStrategy.MOBILE_TRAFFIC_WIFI
            else -> DownloadStrategy.WIFI
        }
    }

    /**
     * 远端是否认为开启本地apk的Diff合并更新
     */
    fun isDiffUpdateSwitchOn(): Boolean {
        // toBooleanStrictOrNull accepts only exactly "true" or "false", so any other text or a
        // missing value leaves the switch on.
        return ConfigManager.getInstance().getRemoteConfig("diff_update_switch", true)?.value?.toBooleanStrictOrNull() ?: true
    }

    /**
     * 是否有新的更新包
     */
    fun hasNewPackageCache(): Boolean {
        // A null or empty path gives false.
        return (getNewPackageCachePath()?.isNotEmpty() == true)
    }

    /**
     * 能否弹合包后新安装包的弹窗
     */
    fun isFbDiffUpdateDialogShow(): Boolean {
        // Defaults to true in the same way as isDiffUpdateSwitchOn.
        return ConfigManager.getInstance().getRemoteConfig("fb_diff_update_dialog_show", true)?.value?.toBooleanStrictOrNull() ?: true
    }

    /**
     * 在打开app之前验证包是不是存在，md5是否一致，一致表示已安装并删除
     */
    fun checkDiffUpdatePkgState(ctx: Context, resCall: (Boolean) -> Unit) {
        // Hashing two apk files runs off the main thread; each call starts its own scope.
        CoroutineScope(Dispatchers.IO).launch {
            var diffSuccess = false  // 初始化为false，表示没有可用的缓存包

            // With a null path the block is skipped and the callback receives false.
            getNewPackageCachePath()?.let { pkgPath ->
                val pkg = File(pkgPath)

                // 验证包是否存在
                if (pkgPath.isNotEmpty() && pkg.exists()) {
                    // 检查MD5是否匹配
                    val md5Match = pkg.md5() == File(ctx.packageResourcePath).md5()

                    // An identical hash to the running package file means the merged apk is what
                    // is now installed.
                    if (md5Match) {
                        // 包已被安装，删除安装包目录、埋点上报、删除路径
                        pkg.parentFile?.deleteRecursively()
                        DiffUpdateTracker.reportDiffPackageInstalled()
                        setNewPackageCachePath("")
                        diffSuccess = false
                    } else {
                        // 缓存包尚未安装，保留
                        diffSuccess = true
                    }
                } else {
                    // The path is empty or the file is gone, so the stale record is cleared.
                    setNewPackageCachePath("")
                    diffSuccess = false
                }
            }

            // 执行后续操作
            withContext(Dispatchers.Main) {
                // Receives true only when a cached package exists and differs from the installed
                // apk.
                resCall(diffSuccess)
            }
        }
    }

    fun installApk(context: Context, apkfile: File, fromPage: String) {
        // Returns silently, with no callback or report, when the file is missing.
        if (!apkfile.exists()) return
        val packageManger = Utils.getApp().packageManager

        // On Android O and later, without permission to install, the app opens the system settings
        // page with request code 10, reports the user's choice, and retries through recursion once
        // permission is granted. The return stops the installer from being launched now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManger.canRequestPackageInstalls()) {
            ActivityPermissionUtil.startForResult(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, 10) {
                if (packageManger.canRequestPackageInstalls()) {
                    DiffUpdateTracker.reportInstallPermissionResult(fromPage, true)
                    installApk(context, apkfile, fromPage)
                } else {
                    DiffUpdateTracker.reportInstallPermissionResult(fromPage, false)
                }
            }
            return
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority is the package name plus ".download.fileprovider"; if no provider
                // matches, getUriForFile throws and the catch below handles it.
                val uri = FileProvider.getUriForFile(context, context.packageName + ".download.fileprovider", apkfile)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            } else {
                // Before Android N a plain file URI is used.
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive")
            }
            val resolve = packageManger.queryIntentActivities(intent, 0)
            // The installer is launched only if some activity can handle the intent.
            if (resolve.size > 0) {
                // Resetting the count to 0 lets the count check in needShowDiffUpdateDialog pass
                // again.
                RoomAppMMKV.getMMKV().putInt("diff_dialog_showed", 0)
                context.startActivity(intent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}
