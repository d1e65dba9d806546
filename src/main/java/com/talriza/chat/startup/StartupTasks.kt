/*
 * Holds static startup steps that the process hooks call in a fixed order: storage, a Handler
 * hook, file logging, utilities, WebView and the analytics network client. initDeviceInfo fills a
 * given OSInfo with an Android ID, an advertising id and a device id. It prefers values cached in
 * AppPreferences and stores any value it has to compute, so later launches reuse it instead of
 * recomputing.
 */
package com.talriza.chat.startup

import ai.LogInitializer
import logging.Logger2
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.TextUtils
import config.flags.AppHolder
import config.flags.NetworkConfig
import com.google.android.gms.common.ConnectionResult
import com.tencent.mmkv.MMKV
import com.tn.lib.log.LogType
import com.talriza.chat.HandlerHooker
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.OSInfo
import com.talriza.chat.me.login.LoginNetworkInterceptor
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.source.ProcessSourceManager
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.webview.WebViewProcessUtils
import java.util.UUID

class StartupTasks {
    companion object {
        
        fun initMMKV(context: Context) {
            try {
                MMKV.initialize(context)
            } catch (e: Exception) {
                // ignore
            }
        }
        
        fun initThirdParty() {
            HandlerHooker.hookHandler()
        }
        
        fun initLogger(application: Application) {
            val registerTnLog = LogInitializer
            val filePath = registerTnLog.getLogDir(application)
            // The last argument evaluates to 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which is
            // three days.
            registerTnLog.init(application, LogType.TYPE_XLOG, false, filePath, 3 * 24 * 60 * 60 * 1000L)
        }
        
        fun initUtils(application: Application) {
            com.blankj.utilcode.util.Utils.init(application)
        }
        
        fun initWebView(application: Application) {
            WebViewProcessUtils.setWebViewDataDirectorySuffix(application)
        }
        
        fun initAnalytics(application: Application) {
            val networkConfig = NetworkConfig()
            networkConfig.userAgent = "5.5.4"
            networkConfig.debugEnabled = false
            try {
                val info = application.packageManager.getPackageInfo(application.packageName, 0)
                // The package's first-install time, in milliseconds since the epoch, is what goes
                // into the timeout field.
                networkConfig.timeout = info.firstInstallTime
                AppHolder.init(application, networkConfig)
                AppHolder.addResponseListener(LoginNetworkInterceptor())
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        
        fun initDeviceInfo(context: Context, osInfo: OSInfo) {
            // A freshly read Android ID always overwrites the one in OSInfo. A cached ID is copied
            // only when OSInfo has none.
            var androidID = AppPreferences.getInstance().apkAndroidId
            if (TextUtils.isEmpty(androidID)) {
                androidID = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                AppPreferences.getInstance().apkAndroidId = androidID
                osInfo.setAndroidId(androidID)
            } else if (TextUtils.isEmpty(osInfo.androidId)) {
                osInfo.setAndroidId(androidID)
            }
            
            // Without Play Services the Android ID stands in for the advertising id
            var googleAdId = AppPreferences.getInstance().apkGaid
            // When an advertising id is already cached, it is copied into OSInfo only if OSInfo
            // has none. With nothing cached and Play Services reporting SUCCESS, nothing is
            // stored, and OSInfo keeps whatever gaid it had.
            if (TextUtils.isEmpty(googleAdId)) {
                val code = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(VshowApplication.getInstance())
                if (code != ConnectionResult.SUCCESS) {
                    AppPreferences.getInstance().apkGaid = androidID
                    osInfo.setgaid(androidID)
                }
            } else if (TextUtils.isEmpty(osInfo.getgaid())) {
                osInfo.setgaid(googleAdId)
            }
            
            // Device id is derived from the advertising id, else the Android ID, else a random UUID
            var pushId = AppPreferences.getInstance().apkDeviceId
            // This runs only while no device id is cached. Each branch hashes its input with
            // UseOkHttp.getStringMD5 before caching, so even the random UUID is stored hashed. An
            // Android ID equal to the listed constant falls through to the UUID branch.
            if (TextUtils.isEmpty(pushId)) {
                val gaid = osInfo.getgaid()
                val androidId = osInfo.androidId
                if (!TextUtils.isEmpty(gaid)) {
                    pushId = UseOkHttp.getStringMD5(gaid)
                    AppPreferences.getInstance().apkDeviceId = pushId
                } else if (!TextUtils.isEmpty(androidId) && androidId != "9774d56d682e549c") {
                    pushId = UseOkHttp.getStringMD5(androidId)
                    AppPreferences.getInstance().apkDeviceId = pushId
                } else {
                    pushId = UUID.randomUUID().toString()
                    pushId = UseOkHttp.getStringMD5(pushId)
                    AppPreferences.getInstance().apkDeviceId = pushId
                }
            }
            osInfo.setDeviceid(pushId)
            try {
                // OSInfo has already received pushId above. A null pushId makes !! throw inside
                // this try, so the error is logged instead of crashing startup.
                ProcessSourceManager.setDeviceId(pushId!!)
            } catch (e: Exception) {
                Logger2.logError(e.message ?: e.toString())
            }
        }
    }
}
