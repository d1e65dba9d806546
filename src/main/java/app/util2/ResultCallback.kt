/*
 * Declares one callback that delivers a request code, a result code and untyped result data.
 */
package app.util2

interface ResultCallback {

    fun onResult(requestCode: Int, resultCode: Int, data: Any?)
}
