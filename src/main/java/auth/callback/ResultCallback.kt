/*
 * Reports an operation's outcome: success, or an error with its Throwable.
 */
package auth.callback

interface ResultCallback {
    fun onSuccess()
    fun onError(error: Throwable)
}
