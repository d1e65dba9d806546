/*
 * Default values that KeepAliveConfig.Builder reads when it is created; every switch is off.
 */
package app.keepalive

import com.tn.lib.afedit.TNKeepAliveService

object KeepAliveDefaults {
    val keepAliveEnabled: Boolean = false
    val notificationEnabled: Boolean = false
    val forceRestart: Boolean = false
    val wakeLockEnabled: Boolean = false
    val pollingEnabled: Boolean = false
    val restartOnKill: Boolean = false
    val debugLogging: Boolean = false
    /**
     * Fully qualified class name of TNKeepAliveService.
     */
    val serviceName: String = TNKeepAliveService::class.java.name
    val notificationId: Int = 1
}
