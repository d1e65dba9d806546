package com.tn.lib.afedit

import android.content.Context
import android.content.Intent
import app.keepalive.KeepAliveDefaults
import com.tn.lib.afedit.utils.LogUtils2

/**
 * Starts keep-alive for the app's channel: the manager is set up, and the resident service is
 * started only while keep-alive is switched on.
 */
object KeepAliveFacade {
    @JvmStatic
    fun init(context: Context, channel: String?) {
        TNKeepAliveManager.getInstance().init(context, channel)
        if (!KeepAliveDefaults.keepAliveEnabled) return
        try {
            context.startService(Intent(context, TNKeepAliveService::class.java))
        } catch (e: Exception) {
            // Background start limits (Android O+) refuse it while the app is in the background.
            LogUtils2.logError("KeepAliveFacade start: ${e.message}")
        }
    }
}
