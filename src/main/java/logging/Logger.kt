/*
 * Declares the logger contract plus a companion that forwards static-style calls to the
 * LogcatLoggerImpl instance, which it fetches on every call. The companion turns a null tag into
 * empty text and a null message into the text null. The short and legacy names funnel into debug,
 * info, warn or error.
 */
package logging

import com.tn.lib.log.impl.LogcatLoggerImpl

// 日志接口：实现决定日志写到哪里；伴生对象是各处直接调用的静态入口，转发给 LogcatLoggerImpl

interface Logger {
    fun debug(msg: String)

    fun warn(msg: String)

    fun error(msg: String)

    fun debug(tag: String, vararg msg: String)

    fun info(tag: String, vararg msg: String)

    fun warn(tag: String, vararg msg: String)

    fun error(tag: String, vararg msg: String)

    fun verbose(tag: String, vararg msg: String)

    companion object {
        /** The same entry point under the names its Java callers reach it by. */
        @JvmField
        val INSTANCE: Companion = this

        @JvmField
        val instance: Companion = this

        private fun impl(): Logger = LogcatLoggerImpl.instance

        // toString() on a null String? gives "null", so a null message still produces a log line.
        fun debug(tag: String?, msg: String?) = impl().debug(tag ?: "", msg.toString())

        fun info(tag: String?, msg: String?) = impl().info(tag ?: "", msg.toString())

        fun warn(tag: String?, msg: String?) = impl().warn(tag ?: "", msg.toString())

        fun error(tag: String?, msg: String?) = impl().error(tag ?: "", msg.toString())

        fun d(msg: String?) = impl().debug(msg.toString())

        fun d(tag: String?, msg: String?) = debug(tag, msg)

        fun i(tag: String?, msg: String?) = info(tag, msg)

        fun w(tag: String?, msg: String?) = warn(tag, msg)

        fun e(tag: String?, msg: String?) = error(tag, msg)

        // The stack trace is appended after a space. With a null error, e("T", "boom", null) logs
        // "boom " with a trailing space.
        fun e(tag: String?, msg: String?, error: Throwable?) = error(tag, "$msg ${error?.stackTraceToString() ?: ""}")

        fun log(tag: String?, msg: String?) = debug(tag, msg)

        // The flag is ignored, so this overload logs exactly like log(tag, msg).
        fun log(tag: String?, msg: String?, @Suppress("UNUSED_PARAMETER") flag: Boolean) = debug(tag, msg)

        fun logD(tag: String?, msg: String?) = debug(tag, msg)

        fun logE(tag: String?, msg: String?, error: Throwable?) = e(tag, msg, error)
    }
}
