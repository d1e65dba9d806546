/*
 * Groups static helpers used around video playback: activity and picture-in-picture state checks,
 * a 500 ms double-click guard, layout direction, URL classification, reading and stripping the
 * launch_pkg parameter from deep links, a device memory flag and opening settings screens. Most
 * helpers keep no state. isDoubleClick and the memory flag keep their state in companion fields
 * shared by the whole process. isHighMemoryDevice reports true only after updateHighMemoryFlag has
 * run with a context.
 */
package com.tn.module.video.util

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tencent.mmkv.MMKV
import device.DeviceInfo
import java.util.Locale
import kotlin.math.ceil

class VideoAppUtils {

    companion object {
        /**
         * Only FragmentActivity contexts are checked. A null context counts as gone, and any other
         * context, including a plain Activity, counts as alive.
         */
        fun isActivityGone(context: Context?): Boolean {
            context ?: return true
            if (context is FragmentActivity) {
                return context.isDestroyed || context.isFinishing
            }
            return false
        }

        /**
         * 最近点击的时间点
         */
        private var lastClickTime: Long = 0
        fun isDoubleClick(): Boolean {
            val time = System.currentTimeMillis()
            // Every call updates lastClickTime, so taps 300 ms apart are each reported as double
            // clicks after the first one. The very first call compares against 0 and returns
            // false.
            val isDoubleClick = time - lastClickTime <= 500

            lastClickTime = time

            return isDoubleClick
        }

        fun isHighMemoryDevice(): Boolean {
            return internalHighMemory
        }

        /** Whether the context is an activity shown in picture-in-picture mode (API 24 and later). */
        fun isInPipMode(context: Context?): Boolean {
            val activity = context as? Activity ?: return false
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode
        }

        fun isRtl(): Boolean {
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        }

        fun isNonHttpUrl(url: String?): Boolean {
            return !(url != null && url.contains("http"))
        }

        /**
         * 是否为普通地址
         */
        fun isPlainUrl(url: String?): Boolean {
            if (url == null) {
                return false
            }
            // Codec markers or one of the listed file suffixes mark an address as not plain.
            if (url.contains("h265")
                || url.contains("h264")
                || url.endsWith("_m.mp4")
                || url.endsWith("_z.mp4")
                || url.endsWith("_n.mp4")
                || url.endsWith("_s.mp4")
                || url.endsWith("_h.mp4")
            ) {
                return false
            }
            return true
        }

        private val launchParamKey: String get() = "launch_pkg"

        private fun getLaunchPackage(parse: Uri?): String? {
            if (parse == null) {
                return null
            }
            // For an android-app URI, the host is the package name. Otherwise the value comes from
            // the first query parameter whose name contains launch_pkg, or null when no parameter
            // does.
            return if (TextUtils.equals(parse.scheme, "android-app")) {
                parse.host
            } else {
                val keySet: Set<String?>? = parse.queryParameterNames
                if (keySet == null) {
                    null
                } else {
                    keySet.firstOrNull { it != null && it.contains(launchParamKey) }?.let {
                        parse.getQueryParameter(it)
                    }
                }
            }
        }

        fun getLaunchPkg(url: String?): String? {
            return if (TextUtils.isEmpty(url)) {
                null
            } else getLaunchPackage(Uri.parse(url))
        }

        private fun getTotalMemoryGb(context: Context): Int {
            val memoryInfo = ActivityManager.MemoryInfo().also { info ->
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
            }
            // Rounds total RAM up to whole gigabytes: 1.5 GB gives 2 and 0.9 GB gives 1. So
            // updateHighMemoryFlag reports high memory only for devices with more than exactly 1
            // GiB.
            return ceil(memoryInfo.totalMem / 1024f / 1024 / 1024).toInt()
        }

        private fun stripLaunchParam(uri: Uri?): String? {
            return if (uri == null) {
                null
            } else {
                if (TextUtils.equals(
                        uri.scheme,
                        "android-app"
                    )
                ) {
                    null
                } else {
                    val param = uri.getQueryParameter(launchParamKey)
                    if (TextUtils.isEmpty(param)) {
                        uri.toString()
                    } else {
                        // Removes the literal "&launch_pkg=value" or "?launch_pkg=value" text from
                        // the string form, so a query of a=1&launch_pkg=x becomes a=1. If neither
                        // literal appears, the URI is returned unchanged.
                        if (uri.toString()
                                .contains("&" + launchParamKey + "=" + param)
                        ) {
                            uri.toString()
                                .replace(
                                    "&" + launchParamKey + "=" + param,
                                    ""
                                )
                        } else if (uri.toString()
                                .contains("?" + launchParamKey + "=" + param)
                        ) {
                            uri.toString()
                                .replace(
                                    "?" + launchParamKey + "=" + param,
                                    "?"
                                )
                        } else {
                            uri.toString()
                        }
                    }
                }
            }
        }

        fun removeLaunchParam(url: String?): String? {
            return if (TextUtils.isEmpty(url)) {
                null
            } else stripLaunchParam(Uri.parse(url))
        }

        fun openDeviceSettings(context: Context?) {
            if (context == null) return
            // The manufacturer is lower-cased so the prefix checks below ignore case. An empty
            // value becomes null and turns off the wireless panel path.
            val manufacturer = DeviceInfo.run {
                if (TextUtils.isEmpty(manufacturer()).not()) {
                    manufacturer().lowercase(Locale.getDefault())
                } else {
                    null
                }
            }
            // Android P 及以上系统，以下品牌采用无线设置入口替代系统设置主界面
            val shouldOpenWirelessPanel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && !TextUtils.isEmpty(manufacturer)
                    && (manufacturer!!.startsWith("infinix")
                    || manufacturer.startsWith("tecno")
                    || manufacturer.startsWith("itel"))
            // On Android P and later, the listed manufacturers get the wireless settings screen
            // when it resolves, and the one listed model gets the main screen. All other devices
            // open the main settings screen.
            val intent =
                if (shouldOpenWirelessPanel) {
                    // 特定机型直接打开系统设置主界面
                    if (DeviceInfo.model() == "TECNO CE7") {
                        Intent(Settings.ACTION_SETTINGS)
                    } else {
                        val wirelessIntent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                        if (context.packageManager.resolveActivity(wirelessIntent, 0) == null) {
                            Intent(Settings.ACTION_SETTINGS)
                        } else {
                            wirelessIntent
                        }
                    }
                } else {
                    Intent(Settings.ACTION_SETTINGS)
                }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A missing settings activity is ignored, so the call may open nothing.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // do nothing
            }
        }

        fun updateHighMemoryFlag(context: Context) {
            internalHighMemory = getTotalMemoryGb(context) > 1
        }

        private var internalHighMemory: Boolean = false

        private val mmkv by lazy { MMKV.mmkvWithID("vshow") }

    }
}
