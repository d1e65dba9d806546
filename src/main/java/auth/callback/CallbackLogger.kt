/*
 * A JAAS Callback that also exposes info, warning and error logging.
 */
package auth.callback

import javax.security.auth.callback.Callback

interface CallbackLogger: Callback {
    fun logInfo(message: String)
    fun logError(message: String, throwable: Throwable?)
    fun logWarning(message: String)
}
