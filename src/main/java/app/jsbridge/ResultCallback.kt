/*
 * Reports an operation's outcome: plain success, or an error code with a message.
 */
package app.jsbridge

interface ResultCallback {
    fun onSuccess()
    fun onError(code: Int, msg: String)
}
