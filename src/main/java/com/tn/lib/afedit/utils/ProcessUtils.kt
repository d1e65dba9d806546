/*
 * Answers process and package questions through PackageManager and ActivityManager: a package's
 * uid, whether any running service has a given uid, whether a package is the base of a running
 * task, and which of the app's named processes the caller is in. Each call is independent and
 * shares no state.
 */
package com.tn.lib.afedit.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import com.blankj.utilcode.util.ProcessUtils as BlankjProcessUtils
import com.tn.lib.afedit.config.ProcessType

class ProcessUtils {
    companion object {
        /**
         * Returns -1 when the package is not found or the lookup throws, and logs the error
         * message.
         */
        fun getPackageUid(context: Context, pkgName: String): Int {
            try {
                val info: ApplicationInfo =
                    context.getPackageManager().getApplicationInfo(pkgName, 0)
                LogUtils2.logInfo("getPackageUid:" + info.uid)
                return info.uid
            } catch (e: Exception) {
                LogUtils2.logError(e.message.toString())
            }
            return -1
        }

        /**
         * 判断某个uid的进程是否还在运行
         *
         * @param context 上下文
         * @param uid     需要判断的uid
         * @return 是否已经存在运行的进程，true 存在，false 不存在
         */
        fun isUidServiceRunning(context: Context, uid: Int): Boolean {
            val manager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the first 200 running services that are reported get checked, so a service
            // further down the list is not seen.
            val list = manager.getRunningServices(200)
            if (list != null) {
                for (info in list) {
                    if (uid == info.uid) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * This method returns current process type
         *
         * @param application Application instance
         * @return ProcessType
         */
        fun getProcessType(application: Context): ProcessType {
            // The full process name is compared exactly. For a package "com.a", the name
            // "com.a:core" gives CORE_PROCESS and "com.a" gives MAIN_PROCESS. "android.media"
            // matches whatever the package is, and any other name, such as "com.a:other", gives
            // UNKNOWN.
            val process = BlankjProcessUtils.getCurrentProcessName()

            val packageName = application.packageName
            if (process == "$packageName:core") {
                return ProcessType.CORE_PROCESS
            } else if (process == "$packageName:notification") {
                return ProcessType.NOTIFICATION_PROCESS
            } else if (process == "android.media") {
                return ProcessType.ANDROID_MEDIA_PROCESS
            } else if (process == "${packageName}:resident") {
                return ProcessType.RESIDENT_PROCESS
            } else if (process == "$packageName") {
                return ProcessType.MAIN_PROCESS
            }

            return ProcessType.UNKNOWN
        }

        /**
         * 判断包名为pkgName的包是否是正在运行的任务的基础Activity所在的包
         */
        fun isPackageInForeground(context: Context, pkgName: String): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mTasks: List<ActivityManager.RunningTaskInfo>? =
                am.getRunningTasks(30)
            if (mTasks == null || mTasks.isEmpty()) {
                return false
            }
            for (task in mTasks) {
                // When baseActivity is null, the package name is null and equals returns false, so
                // that task never matches.
                if (task.baseActivity?.packageName.equals(pkgName)) {
                    return true
                }
            }
            return false
        }
    }
}
