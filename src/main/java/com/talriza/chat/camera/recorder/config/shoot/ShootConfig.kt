/*
 * Keeps the camera shoot configuration in a process-wide singleton and resizes the shared
 * VideoSizes arrays from its output width. requestConfig queues a fetch on the vs executor, and
 * the HTTP callback parses the reply. A good reply is kept in memory, stored in preferences with a
 * timestamp, and applied through applyResolution. getConfig prefers the fetched config, then the
 * stored copy, then the bundled shoot_config.json asset. Size changes write into VideoSizes arrays
 * in place, so any reader of them sees new sizes after a fetch, an asset fallback or
 * applyCachedConfig.
 */
package com.talriza.chat.camera.recorder.config.shoot

import app.hosts.HostUrls
import app.ratio.VideoSizes
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import app.util2.ResultCallback
import com.google.gson.reflect.TypeToken
import com.talriza.chat.VshowApplication
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.utils.AppPreferences
import executor.AppExecutors
import json.JsonUtils
import kotlin.LazyThreadSafetyMode
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Response

class ShootConfig{
    /**
     * Last parsed server response, written by the fetch callback's onSuccess.
     */
    private var response: ShootConfigBean? = null
    /**
     * Config from a successful fetch in this process; once set, getConfig returns it without
     * reading preferences.
     */
    private var config: ShootConfigSdkBean? = null
    /**
     * Rebuilt by getConfig from preferences or the asset, and overwritten on each getConfig call
     * while config is null.
     */
    private var cachedConfig: ShootConfigSdkBean? = null

    companion object {
        /**
         * Built once on the first getInstance call, guarded by a lock.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ShootConfig() }

        fun getInstance(): ShootConfig {
            return instanceLazy.value
        }

        private fun fetchConfig(config: ShootConfig, callback: ResultCallback?, retry: Int) {
            val httpCallback = object : HttpUtils.HttpCallback<Any>(true) {
                override fun onError(errCode: Int, error: String?) {
                    super.onError(errCode, error)
                    AppExecutors.getInstance().vsExecutor
                        .submit(Runnable { retryOnError(errCode, error, retry, config) })
                }

                override fun onHookError(response: Response?): Boolean {
                    // HTTP status 400 or above returns true to the base callback; other responses
                    // use the base behaviour.
                    return if (response != null && response.code >= 400) {
                        true
                    } else super.onHookError(response)

                }

                private fun retryOnError(errCode: Int, error: String?, retry: Int, config: ShootConfig) {
                    // Retries only for negative error codes while the network is up; the 5 s sleep
                    // happens only when retry exceeds 1, and an interrupted sleep is ignored
                    // because finally still requests. With retry 1, as ensureConfig passes, the
                    // follow-up call gets 0 and requestConfig returns at once, so only one attempt
                    // is made.
                    if (errCode < 0 && AndroidUtils.isNetworkAvailable()) {
                        try {
                            if (retry > 1) {
                                Thread.sleep((5 * 1000).toLong())
                            }
                        } catch (e: InterruptedException) {
                        } finally {
                            config.fetchConfigWithRetry(retry - 1)
                        }
                    }
                }

                override fun onSuccess(data: String?) {
                    super.onSuccess(data)
                    config.response = JsonUtils.fromJson<ShootConfigBean>(
                        data,
                        ResponseTypeToken().type
                    )
                    // Only a parsed response with code 0 is saved and reported; a null parse or
                    // any other code leaves stored config untouched and never calls the callback.
                    if (config.response == null) {
                        return
                    } else {
                        if (config.response!!.code == 0) {
                            config.saveConfig(config.response!!)
                            if (callback != null) {
                                callback.onResult(0, 0, config.response)
                            }
                        }
                    }
                }
            }
            HttpUtils.getInstance()
                .get(
                    HostUrls.testApiHostLegacy + "lannetro/video/shoot/config",
                    httpCallback,
                    HttpUtils.PRIORITY,
                    false,
                    true, null, false, 0
                )
        }
    }

    private fun readAssetConfig(): ShootConfigSdkBean? {
        var reader: BufferedReader? = null
        try {
            val umengStream =
                VshowApplication.getInstance().getAssets().open("shoot_config.json")
            val strBuilder = StringBuilder()
            reader = BufferedReader(InputStreamReader(umengStream))
            var line: String? = null
            // Lines are joined with no separator before parsing; an IOException yields null after
            // the reader is closed.
            while (reader!!.readLine().also { line = it } != null) {
                strBuilder.append(line)
            }
            return JsonUtils.fromJson<ShootConfigSdkBean>(
                strBuilder.toString(),
                ConfigTypeToken().type
            )
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun ensureConfig() {
        // isConfigExpired is true for a stored config younger than seven days, so a fetch starts
        // only when none is stored or it is older.
        if (!isConfigExpired()) {
            fetchConfigWithRetry(1)
        }
    }

    fun applyCachedConfig() {
        val cached = getConfig()
        // Resizes from whichever source getConfig resolves, which covers a stored config that
        // getConfig returns without applying.
        applyResolution(cached?.cameraPara)
    }

    fun fetchConfigWithRetry(retry: Int) {
        requestConfig(retry, null)
    }

    fun requestConfig(retry: Int, callback: ResultCallback?) {
        // A count of zero or less ends the retry chain started by retryOnError.
        if (retry <= 0) {
            return
        }
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            return
        }
        // The request runs on the vs executor so the caller does not wait on the network.
        AppExecutors.getInstance().vsExecutor
            .submit(Runnable { fetchConfig(this@ShootConfig, callback, retry) })
    }

    /**
     * Rounds to the nearest multiple of 16 with ties upward: 540 (remainder 12) becomes 544, 536
     * (remainder 8) becomes 544, 530 becomes 528.
     */
    private fun alignTo16(value: Int): Int {
        var value = value
        val mod = value % 16
        if (mod != 0) {
            value = if (mod >= 8) {
                value + (16 - mod)
            } else {
                value - mod
            }
        }
        return value
    }

    /**
     * Derives five sizes from one width. For width 544: 544x544, then 544x960, the 512x640 slot
     * becomes 544x688 (680 rounds up), the 960x544 slot stays 960x544, and the 640x512 slot
     * becomes 688x544 (550 rounds down).
     */
    private fun applyResolution(cameraPara: CameraPara?) {
        if (cameraPara != null) {
            val bean = cameraPara.cameraVideoOutputSize
            val width = bean?.width
            // A missing, zero or negative width leaves every size unchanged.
            if (width != null) {
                if (width <= 0) {
                    return
                }
                val alignedWidth = alignTo16(width)
                if (alignedWidth % 16 == 0) {
                    val size544x544 = VideoSizes.size544x544
                    size544x544[0] = alignedWidth
                    size544x544[1] = alignedWidth
                    val size544x960 = VideoSizes.size544x960
                    size544x960[0] = alignedWidth
                    if (alignedWidth == 544) {
                        size544x960[1] = 960
                    } else {
                        size544x960[1] =
                            alignTo16((alignedWidth * 16.0f / 9.0f).toInt())
                    }
                    val size512x640 = VideoSizes.size512x640
                    size512x640[0] = alignedWidth
                    size512x640[1] = alignTo16((alignedWidth * 5.0f / 4.0f).toInt())
                    val size960x544 = VideoSizes.size960x544
                    // Landscape slots take the portrait long side as width and derive the short
                    // side from it by the inverse ratio.
                    size960x544[0] = alignTo16(size544x960[1])
                    if (size960x544[0] == 960) {
                        size960x544[1] = 544
                    } else {
                        size960x544[1] =
                            alignTo16((size960x544[0] * 9.0f / 16.0f).toInt())
                    }
                    val size640x512 = VideoSizes.size640x512
                    size640x512[0] = alignTo16(size512x640[1])
                    size640x512[1] = alignTo16((size640x512[0] * 4.0f / 5.0f).toInt())
                }
            }
        }
    }

    private fun isConfigExpired(): Boolean {
        val config = AppPreferences.getInstance()
            .getStringPref("sp_shoot_config_name", "key_sp_shoot_config", "")
        val expireTime =
            AppPreferences.getInstance().getStringPref("sp_shoot_config_name", "key_sp_shoot_date", "0")
        // A missing or unparsable timestamp stays 0, which is always older than seven days.
        var expireL: Long = 0
        try {
            expireL = expireTime.toLong()
        } catch (e: Exception) {
        }
        // True means a stored config string exists and was saved within the last seven days
        // (604,800,000 ms).
        return config.length > 0 && System.currentTimeMillis() - expireL <= 7 * 24 * 60 * 60 * 1000L
    }

    private fun saveConfig(response: ShootConfigBean) {
        val sdkBean = response.parsedData
        this.config = sdkBean
        applyResolution(sdkBean?.cameraPara)
        // Preferences are written only when parsedData is non-null; the raw dataJson string is
        // stored, and getConfig later parses it as a ShootConfigSdkBean.
        if (sdkBean != null) {
            AppPreferences.getInstance().putStringPref(
                "sp_shoot_config_name",
                "key_sp_shoot_config",
                response.dataJson
            )
            AppPreferences.getInstance().putStringPref(
                "sp_shoot_config_name",
                "key_sp_shoot_date",
                System.currentTimeMillis().toString() + ""
            )
        }
    }

    fun getConfig(): ShootConfigSdkBean? {
        if (config != null) {
            return config
        }
        val cacheStr = AppPreferences.getInstance()
            .getStringPref("sp_shoot_config_name", "key_sp_shoot_config", "")
        if (cacheStr != null) {
            try {
                cachedConfig = JsonUtils.fromJson<ShootConfigSdkBean>(
                    cacheStr,
                    CachedConfigTypeToken().type
                )
            } catch (e: Exception) {
            }
        }
        // If the stored string gives nothing, the bundled asset is used and its sizes are applied
        // here, unlike the stored-config path.
        if (cachedConfig == null) {
            cachedConfig = readAssetConfig()
            applyResolution(cachedConfig?.cameraPara)
        }
        return cachedConfig
    }

    /**
     * Each subclass captures a generic type for the JsonUtils.fromJson calls above.
     */
    class ConfigTypeToken : TypeToken<ShootConfigSdkBean?>()
    class CachedConfigTypeToken : TypeToken<ShootConfigSdkBean?>()
    class ResponseTypeToken : TypeToken<ShootConfigBean?>()

}
