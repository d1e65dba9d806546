/*
 * Reports the device's FCM registration token, with the user id and language, to the message
 * server. sendTokenByAppStart fetches the token (at most once per 30 s) and sends it only if
 * shouldSendToken allows it. onTokenChange sends at once, and reportFcmTokenAfterLogin re-sends
 * the last known token. Time stamps, the last token and the last request body are kept in the
 * "firebase" MMKV store. The body is built in the shared reportBean, which cacheToken refills
 * before each send. Requests run as coroutines on one single-thread dispatcher and retry with a
 * decreasing count.
 */
package com.tn.module.push.firebase

import android.text.TextUtils
import app.msg.MessageApi
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ProcessUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.mmkv.MMKV
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import device.DeviceInfo
import app.hosts.HostUrls
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import app.data.KvStoreHolder
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 上报FCM token和登录用户id相关逻辑
 */
object FirebaseTokenManager {

    private val logTag: String = "FirebaseTokenManager"
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later reports can still
     * start.
     */
    private val scope = CoroutineScope(SupervisorJob().plus(dispatcher))
    private var mmkv: MMKV? = MMKV.mmkvWithID("firebase", 2)
    /**
     * Created lazily by cacheToken; reportFcmTokenAfterLogin reads its token before falling back
     * to MMKV.
     */
    private var reportBean: FirebaseReportBean? = null

    private fun shouldSendToken(token: String?): Boolean {
        // checkTimeLimit stores the current time whenever it passes, so the 24-hour window starts
        // at this call even if the token or network check below then returns false.
        if (checkTimeLimit("fcm_id_time", 24 * 60 * 60 * 1000L)) {
            Logger2.log(logTag, "sendTokenToServer is in limit 24h")
            return false
        }
        if (TextUtils.isEmpty(token)) {
            Logger2.logError(logTag, "fcm token is null,please check cause")
            return false
        }
        if (!NetworkUtils.isConnected()) {
            Logger2.log(logTag, "no network,please your device network")
            return false
        }
        return true
    }

    private fun reportFcmTokenToServer(token: String, count: Int) {
        val apiService = RetrofitServiceGenerator
            .getInstance()
            .getPlainService(MessageApi::class.java)
        scope.launch {
            val apiResult = request {
                // Runs on the dispatcher thread, so reportBean is rebuilt with the current user id
                // and language right before each attempt, retries included.
                cacheToken(token)
                val paramJsonStr = GsonUtils.toJson(reportBean)
                // The exact JSON sent is saved as fcm_push_config.
                mmkv?.putString("fcm_push_config", paramJsonStr)

                val mediaType = "application/json".toMediaTypeOrNull()
                val requestBody = paramJsonStr.toRequestBody(mediaType)
                apiService.reportMessage(HostUrls.getMpsHost(), requestBody)
            }
            when (apiResult) {
                is ApiResult.Fail -> {
                    val code = apiResult.code
                    val msg = apiResult.msg
                    // Starting from count 3, attempts run with counts 3, 2, 1 and 0, so up to four
                    // requests are made before giving up.
                    if (count > 0) {
                        Logger2.logError(logTag, "上报fcm token失败, code=$code,msg=$msg")
                        reportFcmTokenToServer(token, count - 1)
                    } else {
                        Logger2.log(logTag, "连续3次上报失败")
                        // Clearing the stamp lets the next shouldSendToken call go ahead instead
                        // of waiting 24 hours.
                        resetTimeLimit("fcm_id_time")
                    }
                }
                is ApiResult.Success -> {
                    val apiBaseBto = apiResult.data
                    // A Success whose body is null or whose code is anything but "0" is handled as
                    // a failure.
                    if (apiBaseBto?.code != "0") {
                        if (count > 0) {
                            Logger2.log(
                                logTag,
                                "上报fcm token失败, code=${apiBaseBto?.code},msg=${apiBaseBto?.msg}"
                            )
                            reportFcmTokenToServer(token, count - 1)
                            // The 24-hour stamp is cleared after each retry started from this
                            // branch.
                            resetTimeLimit("fcm_id_time")
                        } else {
                            Logger2.log(logTag, "连续3次上报失败")
                        }
                    } else {
                        Logger2.log(logTag, "上报fcm token成功")
                    }
                }
            }
        }
    }

    private fun onTokenTaskComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            Logger2
                .warn(logTag, "Fetching FCM registration token failed ${task.exception}")
            return
        }
        // Get new FCM registration token
        if (task.result == null) {
            return
        }
        val token = task.result
        Logger2.log(logTag, "OnCompleteListener token=$token")
        Logger2
            .log(logTag, "sendTokenByAppStart: FCM register token 开始上报")

        if (shouldSendToken(token)) {
            // Only this path goes through shouldSendToken; onTokenChange and
            // reportFcmTokenAfterLogin send without its checks.
            reportFcmTokenToServer(token, 3)
        }
    }

    private fun cacheToken(token: String?) {
        if (reportBean == null) {
            reportBean = FirebaseReportBean()
        }
        val mLanguage = Locale.getDefault().language
        reportBean?.firebase_token = token
        reportBean?.user_id = KvStoreHolder.userId
        reportBean?.language = mLanguage
        mmkv?.putString("firebase_token", token)
    }

    /**
     * Synchronized on the object so the read-compare-write of a stamp is not interleaved between
     * threads.
     */
    @Synchronized
    fun checkTimeLimit(itemName: String, intervalMs: Long): Boolean {
        // A zero or negative interval never limits and stores nothing.
        if (intervalMs <= 0L) {
            return false
        }
        val current = System.currentTimeMillis()
        val last = mmkv?.getLong(itemName, 0L) ?: 0L
        // Example with a 30 000 ms interval: a stamp 10 000 ms old gives true and stays put; a
        // missing stamp reads as 0, so the first call stores the time and returns false.
        if (current - last <= intervalMs) {
            return true
        }
        mmkv?.putLong(itemName, current)
        return false
    }

    fun onTokenChange(token: String) {
        val processName = ProcessUtils.getCurrentProcessName()
        Logger2.log(logTag, "onTokenChange token=$token,process_name=$processName")
        reportFcmTokenToServer(token, 3)
    }

    /**
     * 登录成功后上报
     */
    fun reportFcmTokenAfterLogin() {
        var fcmToken = reportBean?.firebase_token
        if (TextUtils.isEmpty(fcmToken)) {
            // Falls back to the token saved by cacheToken, so a token from an earlier run can be
            // sent before any new fetch.
            fcmToken = mmkv?.getString("firebase_token", "")
        }
        Logger2.log(logTag, "reportFcmTokenAfterLogin fcmToken=$fcmToken")

        if (!TextUtils.isEmpty(fcmToken)) {
            reportFcmTokenToServer(fcmToken!!, 3)
        }
    }


    @Synchronized
    fun resetTimeLimit(itemName: String) {
        // Writing 0 makes the next checkTimeLimit for this key pass, because the elapsed time is
        // then larger than any realistic interval.
        mmkv?.putLong(itemName, 0L)
    }

    fun sendTokenByAppStart() {
        //间隔30秒检测一次
        if (checkTimeLimit("min_fun_check_time", 30 * 1000L)) {
            Logger2.log(logTag, "sendTokenByAppStart is less 30000 毫秒")
            return
        }
        Logger2
            .log(logTag, "sendTokenByAppStart gid=${DeviceInfo.getGid()}")
        // The token arrives asynchronously; onTokenTaskComplete applies the remaining checks when
        // the task completes.
        FirebaseMessaging
            .getInstance()
            .token
            .addOnCompleteListener {
                onTokenTaskComplete(it)
            }
    }

}
