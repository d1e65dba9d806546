/*
 * Assembles keep-alive settings. createBuilder returns a Builder whose values come from
 * KeepAliveDefaults, and build() hands it to the private constructor, which copies them into a new
 * KeepAliveState exposed as state.
 */
package app.keepalive

import android.content.Context

class KeepAliveConfig private constructor(builder: Builder) {
    /**
     * Mutable holder. The config itself has no setters, so any change after build() goes through
     * this object.
     */
    val state: KeepAliveState = KeepAliveState()

    init {
        state.apply {
            keepAliveEnabled = builder.keepAliveEnabled
            notificationEnabled = builder.notificationEnabled
            debugLogging = builder.debugLogging
            wakeLockEnabled = builder.wakeLockEnabled
            restartOnKill = builder.restartOnKill
            restartOnBoot = builder.restartOnKill
            serviceName = builder.serviceName
            forceRestart = builder.forceRestart
            notificationId = builder.notificationId
        }
    }

    /**
     * All properties are vals fixed at construction from KeepAliveDefaults, so every builder
     * yields the same values.
     */
    class Builder(context: Context) {
        val keepAliveEnabled: Boolean = KeepAliveDefaults.keepAliveEnabled
        val notificationEnabled: Boolean = KeepAliveDefaults.notificationEnabled
        val forceRestart: Boolean = KeepAliveDefaults.forceRestart
        val wakeLockEnabled: Boolean = KeepAliveDefaults.wakeLockEnabled
        private val pollingEnabled: Boolean = KeepAliveDefaults.pollingEnabled
        val restartOnKill: Boolean = KeepAliveDefaults.restartOnKill
        val debugLogging: Boolean = KeepAliveDefaults.debugLogging
        val serviceName: String = KeepAliveDefaults.serviceName
        val notificationId: Int = KeepAliveDefaults.notificationId

        fun build(): KeepAliveConfig = KeepAliveConfig(this)
    }

    companion object {
        val TAG: String = "ProcessKeep"

        fun createBuilder(context: Context): Builder = Builder(context)
    }
}
