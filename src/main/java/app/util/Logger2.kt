/*
 * Logs through shared caller fields. Each entry point first checks enabled, which is false by
 * default, so nothing happens until it is set. It then records the caller of the logging method
 * from a fresh stack trace and formats the message. Only error writes it to the Android log, using
 * the file name as the tag.
 */
package app.util

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

object Logger2 {
    @JvmField
    var fileName: String? = null
    @JvmField
    var methodName: String? = null
    @JvmField
    var lineNumber = 0
    @JvmField
    var enabled = false

    fun formatMessage(message: String?): String {
        val sb = StringBuffer()
        sb.append("================").append(methodName).append("(").append(fileName)
            .append(":").append(lineNumber)
            .append(")")
            .append("================")
            .append(":")
            .append(message)
        return sb.toString()
    }

    fun logThrowable(t: Throwable?) {
        if (!enabled) {
            return
        }

        val sw = StringWriter()
        PrintWriter(sw).use { pw -> t?.printStackTrace(pw) }
        val content = sw.toString()
        error(content)
    }

    /**
     * Index 0 is the logging method that built the trace, so index 1 is its caller; when error is
     * reached through logThrowable, that caller is logThrowable itself.
     */
    fun recordCallerInfo(elements: Array<StackTraceElement>?) {
        val element = elements?.get(1)
        fileName = element?.fileName
        methodName = element?.methodName
        lineNumber = element!!.lineNumber
    }

    fun debug(message: String?) {
        if (!enabled) {
            return
        }
        recordCallerInfo(Throwable().stackTrace)
        // The message is built but not written out at this level.
        formatMessage(message)
    }

    fun error(message: String?) {
        if (!enabled) {
            return
        }
        recordCallerInfo(Throwable().stackTrace)
        Log.e(fileName, formatMessage(message))
    }

    fun info(message: String?) {
        if (!enabled) {
            return
        }
        recordCallerInfo(Throwable().stackTrace)
        // The message is built but not written out at this level.
        formatMessage(message)
    }
}
