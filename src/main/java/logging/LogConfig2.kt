/*
 * Holds one AndroidLogSink made at load, and both getters return fixed values.
 */
package logging

// Logger2 的开关和输出目标：默认开启，输出到 AndroidLogSink

object LogConfig2 {
    private val sink: LogSink2 = AndroidLogSink()

    fun isEnabled(): Boolean = true

    fun getSink(): LogSink2? = sink
}
