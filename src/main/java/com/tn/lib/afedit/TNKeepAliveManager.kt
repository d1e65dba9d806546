/*
 * Keeps the keep-alive setup's application context and channel in one process-wide instance. From
 * an activity, it sends the user to the system prompt that exempts the app from battery
 * optimisation, throttled by a timestamp kept in StoreUtils.
 */
package com.tn.lib.afedit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.tn.lib.afedit.utils.LogUtils2
import com.tn.lib.afedit.utils.StoreUtils

/**
 * Holds the keep-alive state: the application context it was started with and the channel, and
 * asks the user to exempt the app from battery optimisation (at most once a day).
 */
class TNKeepAliveManager private constructor() {
    var context: Context? = null
        private set
    var channel: String? = null
        private set

    fun init(context: Context, channel: String?) {
        // The application context is kept, so the singleton never holds an activity.
        this.context = context.applicationContext
        this.channel = channel
    }

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        // Below Android M, or with no PowerManager, the app counts as exempt and no prompt is
        // shown.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return true
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    @SuppressLint("BatteryLife")
    fun startBatteryOptimization(activity: Activity) {
        if (context == null) context = activity.applicationContext
        if (isIgnoringBatteryOptimizations(activity)) return
        val now = System.currentTimeMillis()
        // Throttle: a call 23 hours after the last ask gives 82,800,000 < 86,400,000 ms, so it
        // returns.
        if (now - StoreUtils.getLong(KEY_LAST_ASK) < DAY_MS) return
        // Stored before the start, so a start that throws still counts as the day's ask.
        StoreUtils.putLong(KEY_LAST_ASK, now)
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivity(intent)
        } catch (e: Exception) {
            LogUtils2.logError("startBatteryOptimization: ${e.message}")
        }
    }

    companion object {
        private const val KEY_LAST_ASK = "battery_optimization_last_ask"
        private const val DAY_MS = 24 * 60 * 60 * 1000L
        private val instance = TNKeepAliveManager()

        @JvmStatic
        fun getInstance(): TNKeepAliveManager = instance
    }
}
