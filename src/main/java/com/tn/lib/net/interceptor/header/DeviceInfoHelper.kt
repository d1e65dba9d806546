/*
 * Collects device, app, channel, locale, network and stored session values into a map and
 * serializes it as JSON text for the X-Trassnet-Client header. Steps that can throw are wrapped,
 * so a failure is recorded to Crashlytics and drops only the keys of that step. Channel lookups
 * read a value from the installed APK file, with one result cached in VShowStore.mmkv. The OS
 * version helpers query Android system properties by reflection, trying several keys in a fixed
 * order.
 */
package com.tn.lib.net.interceptor.header

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tn.lib.util.scheme.ChannelReader
import app.data.KvStoreHolder
import com.talriza.chat.base.net.NetworkTypeUtils
import config.flags.AppHolder
import device.DeviceInfo
import java.io.File
import app.vshow.VShowStore

/**
 * 把本机设备与会话信息拼成 JSON，供 LannetroInterceptor 写入 `X-Trassnet-Client` 头。
 */
class DeviceInfoHelper {
    companion object {

        private val channelCache = mutableMapOf<String, String>()

        /**
         * Builds a new map on every call, so values such as user_id or session_id follow whatever
         * KvStoreHolder holds when the request is made.
         */
        fun buildParams(): String {
            val config = AppHolder.config
            val params = mutableMapOf<String, Any?>()
            // If reading the device id throws, deviceid is left out, and the remaining keys are
            // still filled.
            try {
                params["deviceid"] = DeviceInfo.deviceId
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            params["gaid"] = DeviceInfo.gaid
            params["imsi"] = KvStoreHolder.lannetroImsi
            params["brand"] = DeviceInfo.brand
            params["client_version_code"] = config?.userAgent ?: ""
            params["model"] = DeviceInfo.model
            params["os_version"] = DeviceInfo.osVersion
            params["channel"] = readStoredChannel()
            params["current_channel"] = readPackageChannel()
            params["first_installation_time"] = config?.timeout.toString()
            try {
                val versionCode = AppUtils.getAppVersionCode()
                // Only a positive version code is written; zero or a negative value leaves
                // version_code out.
                if (versionCode > 0) {
                    params["version_code"] = versionCode.toString()
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // Each optional value is added only when non-empty, so an empty user_id, scene, alg,
            // rec_id, event_id or account_type is omitted. session_id is always written, even when
            // empty.
            KvStoreHolder.also { kv ->
                kv.myUserId.takeIf { !TextUtils.isEmpty(it) }?.let { params["user_id"] = it }
                kv.popularSceneStr.takeIf { !TextUtils.isEmpty(it) }?.let { params["scene"] = it }
                kv.kvHeadAlg.takeIf { !TextUtils.isEmpty(it) }?.let { params["alg"] = it }
                kv.recId.takeIf { !TextUtils.isEmpty(it) }?.let { params["rec_id"] = it }
                kv.eventId.takeIf { !TextUtils.isEmpty(it) }?.let { params["event_id"] = it }
                kv.accountType.takeIf { !TextUtils.isEmpty(it) }?.let { params["account_type"] = it }
                params["session_id"] = kv.sessionId
            }
            params["sp_code"] = DeviceInfo.spCode
            params["net_type"] = NetworkTypeUtils.getNetworkType(AppHolder.application)
            params["platform"] = "android"
            try {
                // locales[0] is the first-priority locale of the app configuration;
                // system_language takes its language code and locale its BCP 47 tag, for example
                // "en" and "en-US".
                val locale = AppHolder.application.resources.configuration.locales[0]
                params["system_language"] = locale.language
                params["locale"] = locale.toLanguageTag()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            params["android_id"] = DeviceInfo.androidId
            params["model_grade"] = 2
            // Both keys share one try, so if reading main_board throws, tranos_version is skipped
            // too.
            try {
                params["main_board"] = DeviceInfo.mainBoard ?: ""
                params["tranos_version"] = getTranosVersion()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            params["net_speed"] = KvStoreHolder.netSpeed
            return JSON.toJSON(params).toString()
        }

        /** 优先读取已缓存的渠道；没有时从安装包读取并缓存，读取失败时返回 "google"。 */
        private fun readStoredChannel(): String {
            // The try covers the whole lookup, so any exception returns "google" without caching
            // it. When VShowStore.mmkv is null, stored is empty and the put is skipped, so the APK
            // is read again on every call.
            try {
                val stored = VShowStore.mmkv?.getString("apkchannel", "") ?: ""
                if (TextUtils.isEmpty(stored)) {
                    val apkPath = AppHolder.application.packageCodePath
                    var value: String = ChannelReader.readChannelValue(File(apkPath), "channel") ?: ""
                    if (TextUtils.isEmpty(value)) {
                        value = "google"
                    }
                    // The fallback "google" is stored as well, so an APK without a channel value
                    // is not read again once the store exists.
                    VShowStore.mmkv?.putString("apkchannel", value)
                    return value
                }
                return stored
            } catch (e: Exception) {
                return "google"
            }
        }

        /**
         * Unlike readStoredChannel, this reads the APK on every call and caches nothing, so
         * current_channel reflects the installed package even when the stored channel differs.
         */
        private fun readPackageChannel(): String {
            return try {
                val apkPath = AppHolder.application.packageCodePath
                ChannelReader.readChannelValue(File(apkPath), "channel").takeIf { !TextUtils.isEmpty(it) } ?: "google"
            } catch (e: Exception) {
                "google"
            }
        }

        /**
         * Calls SystemProperties.get(key, default) by reflection with an empty default. A missing
         * class or method, or any other exception, is logged and yields "", so callers only need
         * to test for empty.
         */
        fun getSystemProperty(property: String): String {
            try {
                val clazz = Class.forName("android.os.SystemProperties")
                val getter = clazz.getMethod("get", String::class.java, String::class.java)
                val value = getter.invoke(null, property, "") as String
                return if (!TextUtils.isEmpty(value)) value else ""
            } catch (e: Exception) {
                Log.e("OSInfo", "getProperties:", e)
            }
            return ""
        }

        fun getOsVersionName(): String {
            var os = getSystemProperty("ro.os_version_name")
            if (TextUtils.isEmpty(os)) {
                return ""
            }
            // Drops a leading 'v' or 'V', e.g. "V13.0"
            // becomes "13.0".
            if (os.startsWith("v", ignoreCase = true)) {
                os = os.substring(1)
            }
            return os
        }

        fun getTranosType(): String = getSystemProperty("ro.tranos.type")

        /**
         * Returns the first non-empty source in this order: ro.tranos.version, then
         * ro.os_product.version, then type plus version name, then getHiosVersion. If all are
         * empty it returns os, which is empty at that point.
         */
        fun getTranosVersion(): String {
            val os = getSystemProperty("ro.tranos.version")
            if (!TextUtils.isEmpty(os)) {
                return os
            }
            val osCenter = getSystemProperty("ro.os_product.version")
            if (!TextUtils.isEmpty(osCenter)) {
                return osCenter
            }
            // The two parts are joined directly. Either part alone makes this non-empty, and only
            // when both are empty does the chain move on.
            val betaVersion = getTranosType() + getOsVersionName()
            if (!TextUtils.isEmpty(betaVersion)) {
                return betaVersion
            }
            val hios = getHiosVersion()
            if (!TextUtils.isEmpty(hios)) {
                return hios
            }
            return os
        }

        private fun getHiosVersion(): String {
            // Matches by substring in the order shown and returns on the first hit. A value that
            // matches none, including the empty string from a failed lookup, gives "".
            val mtkVersion = getSystemProperty("ro.mediatek.version.release")
            if (mtkVersion.contains("C9") || mtkVersion.contains("C7")
                || mtkVersion.contains("A6") || mtkVersion.contains("W5")
                || mtkVersion.contains("A9") || mtkVersion.contains("it1520")
            ) {
                return "hios1.1.0"
            }
            if (mtkVersion.contains("WX4Pro")) {
                return "hios2.0.0"
            }
            if (mtkVersion.contains("PHANTOM5")) {
                return "hios1.1.0"
            }
            return ""
        }
    }
}
