/*
 * Callback that receives a single true-or-false status change.
 */
package im.callback

interface BoolCallback {
    fun onStatusChanged(status: Boolean)
}
