/*
 * Reports whether the screen is on, using the context held by TNKeepAliveManager. Any failure,
 * including a null context failing the PowerManager cast, returns false.
 */
package com.tn.lib.afedit.utils

import android.content.Context
import android.os.PowerManager
import com.tn.lib.afedit.TNKeepAliveManager

internal object ScreenHelper {
    fun isScreenOn2(): Boolean {
        return try {
            val context = TNKeepAliveManager.getInstance().context
            val powerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager
            return powerManager.isScreenOn
        } catch (e: Exception) {
            false
        }
    }
}
