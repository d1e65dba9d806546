/*
 * Holds the Application and an optional NetworkConfig in static fields set by init, which also
 * starts AppState and calls HostUrls.getApiHost. The debug and verbose checks return false until a
 * config is given.
 */
package config.flags

import android.app.Application
import app.hosts.HostUrls
import app.init.AppState
import com.tn.lib.net.interceptor.header.CommonResponseHeaderInterceptor
import com.tn.lib.net.interceptor.header.ResponseHeaderListener

class AppHolder {

    companion object {
        /**
         * Reading this before init runs throws UninitializedPropertyAccessException.
         */
        lateinit var application: Application

        var config: NetworkConfig? = null

        fun addResponseListener(listener: ResponseHeaderListener) {
            CommonResponseHeaderInterceptor.commonResponseHeaderInterceptor.addListener(listener)
        }

        fun init(application: Application, config: NetworkConfig?) {
            AppHolder.application = application
            AppHolder.config = config

            AppState.init(application)

            HostUrls.getApiHost()
        }


        fun isDebugEnabled() = config?.debugEnabled ?: false

        fun isVerbose() = config?.verbose ?: false


    }
}
