package net

import im.callback.ErrorCallback
import okhttp3.Response

/**
 * An error callback that may also take the raw response: handleResponse returns true when it has
 * dealt with the response itself, false to leave it to the client.
 */
interface ResponseErrorCallback : ErrorCallback {
    fun handleResponse(response: Response): Boolean
}
