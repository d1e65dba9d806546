/*
 * Writes messages to logcat at the configured priority and tag; exceptions always go out as
 * warnings.
 */
package app.lifecycle.log

import android.util.Log

class LogcatLogger(
    private val priority: Int,
    private val tag: String
) : Logger2 {

    override fun logException(e: Exception) {
        Log.w(tag, e.message, e)
    }

    override fun log(msg: String) {
        Log.println(priority, tag, msg)
    }
}
