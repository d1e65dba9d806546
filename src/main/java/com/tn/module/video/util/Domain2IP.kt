/*
 * Resolves a URL's host name to an IP address string on a ThreadUtils IO thread and passes it to
 * an IpCallback. An empty URL returns without any callback. A URL that does not contain "http"
 * gets "" at once, on the caller's thread. An unknown host delivers null.
 */
package com.tn.module.video.util

import android.text.TextUtils
import com.blankj.utilcode.util.ThreadUtils
import java.net.InetAddress
import java.net.URL
import java.net.UnknownHostException

object Domain2IP {

    fun getINetAddress(url: String?, call: IpCallback) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        try {
            if (VideoAppUtils.isNonHttpUrl(url)) {
                return call.onResult("")
            }
            val host = URL(url).host
            ThreadUtils.executeByIo(object : ThreadUtils.Task<String>() {
                override fun doInBackground(): String? {
                    return try {
                        InetAddress.getByName(host).hostAddress
                    } catch (e: UnknownHostException) {
                        e.printStackTrace()
                        null
                    }
                }

                override fun onSuccess(result: String?) {
                    call.onResult(result)
                }

                override fun onCancel() {

                }

                // A failed or cancelled task never reaches the callback, and neither does a
                // malformed URL caught below.
                override fun onFail(t: Throwable) {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface IpCallback {
        fun onResult(ip: String?)
    }
}
