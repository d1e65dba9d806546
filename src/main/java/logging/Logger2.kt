/*
 * Gates every call on LogConfig2.isEnabled(), then forwards it to whatever sink
 * LogConfig2.getSink() returns, and does nothing if that sink is null. The six core methods
 * (debug, info, warn, error, errorWithCause, logThrowable) do the gating. The other short names
 * and overloads only pick a level and fill in DEFAULT_TAG, so changing a core method changes all
 * of its aliases. A null tag becomes DEFAULT_TAG everywhere.
 */
package logging

// 日志开启时，把调用转发给当前配置的 LogSink2

class Logger2 {
    companion object {
        /** The same facade under the names its callers reach it by. */
        @JvmField
        val logger: Companion = this

        @JvmField
        val instance: Companion = this

        @JvmField
        val shared: Companion = this

        @JvmField
        val INSTANCE: Companion = this

        /**
         * Used in place of any null tag, and by the overloads that take no tag.
         */
        private const val DEFAULT_TAG = "Logger2"

        @JvmStatic
        fun debug(tag: String?, msg: String?) {
            if (!LogConfig2.isEnabled()) return
            // msg.toString() turns a null message into the text "null", so the sink always gets a
            // non-null String.
            LogConfig2.getSink()?.debug(tag ?: DEFAULT_TAG, msg.toString())
        }

        @JvmStatic
        fun info(tag: String?, msg: String?) {
            if (!LogConfig2.isEnabled()) return
            LogConfig2.getSink()?.info(tag ?: DEFAULT_TAG, msg.toString())
        }

        @JvmStatic
        fun warn(tag: String?, msg: String?) {
            if (!LogConfig2.isEnabled()) return
            LogConfig2.getSink()?.warn(tag ?: DEFAULT_TAG, msg.toString())
        }

        @JvmStatic
        fun error(tag: String?, msg: String?) {
            if (!LogConfig2.isEnabled()) return
            // Unlike debug, info and warn, the message is passed on as it is, so the sink may
            // receive null.
            LogConfig2.getSink()?.error(tag ?: DEFAULT_TAG, msg, null)
        }

        @JvmStatic
        fun errorWithCause(tag: String?, msg: String?, error: Throwable?) {
            if (!LogConfig2.isEnabled()) return
            LogConfig2.getSink()?.error(tag ?: DEFAULT_TAG, msg, error)
        }

        @JvmStatic
        fun logThrowable(tag: String?, error: Throwable) {
            if (!LogConfig2.isEnabled()) return
            // The Throwable's own message becomes the log message, and it may be null, for example
            // for a bare RuntimeException().
            LogConfig2.getSink()?.error(tag ?: DEFAULT_TAG, error.message, error)
        }

        /**
         * From here on each alias delegates to a core method, so the enabled check runs once,
         * inside that method.
         */
        @JvmStatic
        fun log(tag: String?, msg: String?) = debug(tag, msg)

        @JvmStatic
        fun log(msg: String?) = debug(DEFAULT_TAG, msg)

        @JvmStatic
        fun d(tag: String?, msg: String?) = debug(tag, msg)

        @JvmStatic
        fun d(msg: String?) = debug(DEFAULT_TAG, msg)

        @JvmStatic
        fun debug(msg: String?) = debug(DEFAULT_TAG, msg)

        @JvmStatic
        fun logDebug(tag: String?, msg: String?) = debug(tag, msg)

        @JvmStatic
        fun trace(tag: String?, msg: String?) = debug(tag, msg)

        @JvmStatic
        fun i(tag: String?, msg: String?) = info(tag, msg)

        @JvmStatic
        fun info(msg: String?) = info(DEFAULT_TAG, msg)

        @JvmStatic
        fun logInfo(tag: String?, msg: String?) = info(tag, msg)

        @JvmStatic
        fun logWithTag(tag: String?, msg: String?) = info(tag, msg)

        @JvmStatic
        fun write(tag: String?, msg: String?) = info(tag, msg)

        @JvmStatic
        fun logMessage(msg: String?) = info(DEFAULT_TAG, msg)

        @JvmStatic
        fun w(tag: String?, msg: String?) = warn(tag, msg)

        @JvmStatic
        fun w(tag: String?, msg: String?, error: Throwable?) {
            if (!LogConfig2.isEnabled()) return
            // The sink's warn takes no Throwable, so the error is appended as text: msg "x" with
            // IOException("y") logs "x java.io.IOException: y". A null msg gives "null" as the
            // prefix.
            LogConfig2.getSink()?.warn(tag ?: DEFAULT_TAG, msg + (error?.let { " " + it } ?: ""))
        }

        @JvmStatic
        fun error(msg: String?) = error(DEFAULT_TAG, msg)

        /**
         * Overloads error with a cause and defers to errorWithCause.
         */
        @JvmStatic
        fun error(tag: String?, msg: String?, error: Throwable?) = errorWithCause(tag, msg, error)

        @JvmStatic
        fun e(msg: String?) = error(DEFAULT_TAG, msg)

        @JvmStatic
        fun e(tag: String?, msg: String?) = error(tag, msg)

        @JvmStatic
        fun e(tag: String?, msg: String?, error: Throwable?) = errorWithCause(tag, msg, error)

        @JvmStatic
        fun exception(tag: String?, msg: String?, error: Throwable?) = errorWithCause(tag, msg, error)

        @JvmStatic
        fun logError(msg: String?) = error(DEFAULT_TAG, msg)

        @JvmStatic
        fun logError(tag: String?, msg: String?) = error(tag, msg)

        @JvmStatic
        fun logError(tag: String?, msg: String?, error: Throwable?) = errorWithCause(tag, msg, error)

        @JvmStatic
        fun logThrowable(error: Throwable) = logThrowable(DEFAULT_TAG, error)

        @JvmStatic
        fun logThrowable(tag: String?, msg: String?, error: Throwable?) = errorWithCause(tag, msg, error)
    }
}
