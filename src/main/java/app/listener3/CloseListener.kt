/*
 * A single callback with no arguments, raised on close.
 */
package app.listener3

interface CloseListener {
    fun onClose()
}
