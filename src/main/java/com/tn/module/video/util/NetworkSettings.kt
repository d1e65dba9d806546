/*
 * Opens the system wireless settings screen, or the main settings screen when no activity resolves
 * the wireless intent; a null context does nothing.
 */
package com.tn.module.video.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import logging.Logger

object NetworkSettings {

    fun openWirelessSettings(context: Context?) {
        if (context == null) return
        // 无线设置入口不可用时退回系统设置主界面
        val wirelessIntent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        val intent = if (context.packageManager.resolveActivity(wirelessIntent, 0) == null) {
            Intent(Settings.ACTION_SETTINGS)
        } else {
            wirelessIntent
        }
        // NEW_TASK lets the screen start from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.d(e.message!!)
        }
    }
}
