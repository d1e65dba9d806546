/*
 * Sends each line from OkHttp's logging interceptor to Logger2 at debug level under a fixed tag.
 */
package app.network.interceptor

import logging.Logger2
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Description：netWork log
 */
class HttpLogInterceptor : HttpLoggingInterceptor.Logger {


    override fun log(message: String) {
        Logger2.debug("HttpLogInterceptor", "message=$message")
    }
}
