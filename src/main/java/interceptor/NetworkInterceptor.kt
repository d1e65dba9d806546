package interceptor

import java.io.IOException
import netstat.NetworkStatManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Reports each response of the Retrofit client to NetworkStatManager: the url, the bytes received (the body's
 * declared length), the bytes sent and the status message.
 */
class NetworkInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val sent = request.body?.contentLength() ?: 0L
        val received = response.body?.contentLength() ?: -1L
        NetworkStatManager.notifyResponse(
            request.url.toString(),
            if (received < 0) 0L else received,
            if (sent < 0) 0 else sent.toInt(),
            response.message
        )
        return response
    }
}
