/*
 * A lazily built singleton whose switch always reports logging as enabled.
 */
package logging

// 日志总开关：LogcatLoggerImpl 每次输出前都会询问

class LogConfig private constructor() {
    companion object {
        val instance: LogConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LogConfig() }
    }

    fun isEnabled(): Boolean = true
}
