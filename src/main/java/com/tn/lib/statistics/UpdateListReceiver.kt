/*
 * Reacts to a broadcast by asking ReportEngine to reload its configuration, logging an exception's
 * message instead of letting it escape onReceive.
 */
package com.tn.lib.statistics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tn.lib.statistics.data.count.ReportEngine
import logging.Logger2

class UpdateListReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger2.log("EventOld","UpdateListReceiver onReceive")
        try {
            ReportEngine.getInstance().updateConfig()
        } catch (e: Exception) {
            e.message?.let { Logger2.error(it) }
        }
    }
}
