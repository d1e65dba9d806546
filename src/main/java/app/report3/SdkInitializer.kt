/*
 * Builds a device profile from platform values, app utilities and stored values, then passes it to
 * OsInfoCollector with a new AppInfoProvider.
 */
package app.report3

import android.app.Application
import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import app.kv.KvStore
import device.osinfo.DeviceInfo
import osinfo.OsInfoCollector
import app.push.util.AppEnvInfo

object SdkInitializer {

    fun initialize(application: Application?, appId: String?, deviceid: String) {
        val info = DeviceInfo()
        // An empty deviceid falls back to the id kept in KvStore.
        if (!TextUtils.isEmpty(deviceid)) {
            info.deviceId = deviceid
        } else {
            info.deviceId = KvStore.getDeviceId()
        }
        // serialNumber is always empty and imei is a fixed digit string, so neither is read from
        // the device.
        info.serialNumber = ""
        info.imei = "99999999999999"
        info.brand = Build.BRAND
        info.model = DeviceUtils.getModel()
        info.appId = appId
        info.osVersion = Build.VERSION.RELEASE
        info.appVersion = AppUtils.getAppVersionName()
        info.appName = AppUtils.getAppName()
        // The application is force-unwrapped here, so a null application throws before any
        // collection happens.
        info.simOperator = AppEnvInfo.getSimOperator2(application!!)
        info.platform = "android"
        info.packageName = AppUtils.getAppPackageName()
        info.language = AppEnvInfo.getLanguage(application)
        info.channel = AppEnvInfo.getChannel(application)
        info.gaid = KvStore.getUserGaid()
        OsInfoCollector.collect(application, info, AppInfoProvider(), true)
    }
}
