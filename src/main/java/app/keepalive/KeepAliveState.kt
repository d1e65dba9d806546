/*
 * Mutable set of keep-alive settings that KeepAliveConfig fills from its builder. Fields it does
 * not set keep the initial values here.
 */
package app.keepalive

class KeepAliveState {
    var keepAliveEnabled: Boolean = false
    var notificationEnabled: Boolean = false
    var debugLogging: Boolean = false
    var wakeLockEnabled: Boolean = false
    var restartOnKill: Boolean = false
    var restartOnBoot: Boolean = false
    var forceRestart: Boolean = false
    var restartOnCrash: Boolean = false
    var pollingEnabled: Boolean = false
    var serviceName: String? = null
    var notificationId: Int = 0
}
