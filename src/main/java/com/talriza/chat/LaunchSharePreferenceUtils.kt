/*
 * Keeps launch-related values in the MMKV store "tn_launch": a wait interval, an ad config string,
 * a privacy flag, a generated device id, and first and last open time and version. The store
 * handle is created lazily on first use, and every accessor tolerates a null handle by skipping
 * writes and returning defaults. Creating the object runs recordLaunchTimes once per process, on
 * first access.
 */
package com.talriza.chat

import logging.Logger
import android.content.Context
import com.tencent.mmkv.MMKV
import app.util.hash.CacheKeyGenerator
import java.util.UUID

/**
 *  save splash config info
 */
object LaunchSharePreferenceUtils {

    /** The object under the name its Java callers reach it by. */
    @JvmField
    val instance: LaunchSharePreferenceUtils = this

    private const val KEY_ANDROID_WAIT_FOR_START_INTERVAL = "KEY_ANDROID_WAIT_FOR_START_INTERVAL"
    private const val KEY_AGREE_PRIVACY = "KEY_AGREE_PRIVACY"
    private const val KEY_AD_CONFIG = "KEY_AD_CONFIG"
    private const val KEY_DEVICE_ID = "KEY_DEVICE_ID"
    private const val KEY_FIRST_OPEN_TIME = "KEY_FIRST_OPEN_TIME"
    private const val KEY_FIRST_OPEN_VERSION = "KEY_FIRST_OPEN_VERSION"
    private const val KEY_LAST_OPEN_TIME = "KEY_LAST_OPEN_TIME"
    private const val KEY_LAST_OPEN_VERSION = "KEY_LAST_OPEN_VERSION"

    private val mmkv: MMKV? by lazy {
        MMKV.mmkvWithID("tn_launch")
    }

    fun setAndroidWaitForStartInterval(interval: Int) {
        mmkv?.putInt(KEY_ANDROID_WAIT_FOR_START_INTERVAL, interval)
    }

    fun getAndroidWaitForStartInterval(): Int {
        // 2000 is returned both when the key was never written and when the store is null.
        return mmkv?.getInt(KEY_ANDROID_WAIT_FOR_START_INTERVAL, 2000) ?:2000
    }


    fun setAdConfig(config: String) {
        mmkv?.putString(KEY_AD_CONFIG, config)
    }

    fun getAdConfig(): String? {
        return mmkv?.getString(KEY_AD_CONFIG, null)
    }


    fun setAgreePrivacy(width: Int) {
        mmkv?.putInt(KEY_AGREE_PRIVACY, width)
    }

    fun getAgreePrivacy(): Int {
        // 0 when never set.
        return mmkv?.getInt(KEY_AGREE_PRIVACY, 0) ?:0
    }

    fun getDeviceId(context: Context): String {
        // Fast path reads without locking; only a missing id takes the lock.
        val deviceId: String? = mmkv?.getString(KEY_DEVICE_ID,null)
        return if (deviceId == null) {
            // Locks on the key constant and re-reads, so callers that race on first use generate
            // one id and all return the stored value.
            synchronized(KEY_DEVICE_ID) {
                val lockDeviceId: String? = mmkv?.getString(KEY_DEVICE_ID,null)
                val resultId: String = if (lockDeviceId == null) {
                    generateDeviceId(context)
                } else {
                    lockDeviceId
                }
                Logger.d("dId", resultId)
                resultId
            }
        } else {
            deviceId
        }
    }

    /**
     * Hashing the first install time gives the same id each time for one install; if the package
     * lookup throws, a random UUID is hashed instead. The id is stored before returning so the
     * next getDeviceId finds it.
     */
    private fun generateDeviceId(context: Context): String {
        val packageName = context.packageName
        val id: String = try {
            val firstInstallTime =
                context.packageManager.getPackageInfo(packageName, 0).firstInstallTime
            CacheKeyGenerator.generate(firstInstallTime.toString())
        } catch (e: Exception) {
            CacheKeyGenerator.generate(UUID.randomUUID().toString())
        }
        mmkv?.putString(KEY_DEVICE_ID, id)
        return id

    }

    /**
     * Placed after mmkv's declaration because object initializers run in order; moved above it,
     * recordLaunchTimes would read a lazy delegate that does not exist yet.
     */
    init {
        recordLaunchTimes()
    }

    /**
     * First-open values are written only when absent, while last-open values are overwritten on
     * every process start.
     */
    private fun recordLaunchTimes() {
        // first time open app
        if ((mmkv?.getInt(KEY_FIRST_OPEN_TIME, 0) ?:0) == 0) {
            mmkv?.putLong(KEY_FIRST_OPEN_TIME, System.currentTimeMillis())
        }
        if (mmkv?.getString(KEY_FIRST_OPEN_VERSION, null).isNullOrEmpty()) {
            mmkv?.putString(KEY_FIRST_OPEN_VERSION, "5.5.4")
        }
        mmkv?.putLong(KEY_LAST_OPEN_TIME, System.currentTimeMillis())
        mmkv?.putString(KEY_LAST_OPEN_VERSION, "5.5.4")
    }

}
