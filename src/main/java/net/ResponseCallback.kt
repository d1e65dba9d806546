/*
 * Receives a response, a failed response, a message, or an error passed with a method code and
 * callback.
 */
package net

import com.androidnetworking.error.ANError
import okhttp3.Response

interface ResponseCallback {
    fun onResponse(response: Response)
    fun onFailedResponse(response: Response)
    fun onMessage(msg: String)
    fun onError(error: ANError, method: Int, callback: ResponseCallback)
}
