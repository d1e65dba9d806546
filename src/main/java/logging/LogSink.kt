/*
 * Four severity methods a sink implements; only error accepts a null message and a Throwable.
 */
package logging

// 统一的日志输出接口，由具体实现决定日志落到哪里
interface LogSink2 {
    fun debug(tag: String, msg: String)
    fun info(tag: String, msg: String)
    fun warn(tag: String, msg: String)
    fun error(tag: String, msg: String?, error: Throwable?)
}
