package errors

import com.google.gson.JsonParseException
import com.tn.lib.net.exception.ApiException
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns any request failure into an ApiException with a code that tells its kind.
 * An ApiException is passed on as it is.
 */
object ExceptionHandler {

    const val UNKNOWN = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002
    const val TIMEOUT_ERROR = 1003

    fun handleException(e: Throwable): ApiException {
        return when (e) {
            is ApiException -> e
            is JsonParseException, is JSONException -> ApiException(e, PARSE_ERROR)
            is SocketTimeoutException -> ApiException(e, TIMEOUT_ERROR)
            is UnknownHostException, is ConnectException -> ApiException(e, NETWORK_ERROR)
            else -> ApiException(e, UNKNOWN)
        }
    }
}
