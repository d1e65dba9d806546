/*
 * Declares a callback interface with one method, onReady, taking no arguments.
 */
package callback2

interface ReadyCallback {

    fun onReady()
}
