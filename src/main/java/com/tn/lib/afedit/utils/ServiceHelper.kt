/*
 * Checks whether a service with the given class name is among the services that ActivityManager
 * reports as running.
 */
package com.tn.lib.afedit.utils

import android.app.ActivityManager
import android.content.Context

object ServiceHelper {

    /**
     * 判断service是否还存活
     */
    fun isServiceRunning(context: Context, serviceName: String): Boolean {
        try {
            var manager = context.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager
            val runningService = manager.getRunningServices(Integer.MAX_VALUE)
            if (runningService.isNullOrEmpty()) {
                return false
            }
            for (taskInfo in runningService) {
                // Each entry is compared by the service's class name. Any exception during the
                // lookup is swallowed and the method returns false.
                if (taskInfo.service.getClassName() == serviceName) {
                    return true
                }
            }
        } catch (e: Exception) {
        }

        return false
    }
}
