/*
 * Sends client or server log reports as JSON POSTs through PostService and turns each response
 * into ReportCallback calls. reportClient and reportServer differ only in host and path.
 * postReport builds the body, passes on the X-Trassnet-Client header value and subscribes a
 * ReportObserver. That observer maps a REPORT_SUCCEED code to onSuccess and anything else, an
 * unparseable body or a transport error to onFailure.
 */
package com.tn.lib.statistics.api

import android.util.Log
import androidx.annotation.Keep
import com.blankj.utilcode.util.GsonUtils
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.lib.statistics.room.head.table.Head
import device.osinfo.NetworkMonitor
import app.hosts.HostUrls
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.api.PostService
import app.api.ReportCallback
import logging.Logger2

@Keep
class ApiService {

    companion object {
        var REPORT_CLIENT = "1"
        var REPORT_SERVICE = "2"

        /**
         * REPORT_SUCCEED is matched against the response's code field, and REPORT_FAIL as a string
         * is the failure code for parse and transport errors.
         */
        var REPORT_SUCCEED = 0
        var REPORT_FAIL = 1

        fun reportClient(reqJson: String, header: Map<String, String>, callback: ReportCallback) {
            postReport(
                REPORT_CLIENT,
                HostUrls.getTestApiHostSecondary(),
                "lannetro/client/report/log",
                reqJson,
                header,
                callback
            )
        }

        fun reportServer(reqJson: String, header: Map<String, String>, callback: ReportCallback) {
            postReport(
                REPORT_SERVICE,
                HostUrls.getLogHost(),
                "lannetro/server/report/log",
                reqJson,
                header,
                callback
            )
        }

        private fun postReport(type:String,host:String,path:String,reqJson: String, header: Map<String, String>, callback: ReportCallback) {
            // getService wraps PostService in the CacheApi proxy when it is one, so its
            // RetryPolicy and CacheDuration annotations are applied to this request.
            val retrofitServiceGenerator = RetrofitServiceGenerator.instance.getService(PostService::class.java)
            val jsonBody: RequestBody = reqJson.toRequestBody("application/json".toMediaTypeOrNull())
            val header = header["X-Trassnet-Client"]
            if(NetworkMonitor.getInstance().isAvailable()) {
                val head = GsonUtils.fromJson(header,Head::class.java)
                NetworkMonitor.getInstance().getDeviceId()
                val deviceid = head?.deviceid
            }
            // The header value is sent as it is, or as an empty string when the map has no
            // X-Trassnet-Client entry, and host and path are joined into one full URL.
            retrofitServiceGenerator.postRequest(host + path, header?:"", jsonBody)
                .subscribe(ReportObserver(callback))
        }

        class ReportObserver(private val callback: ReportCallback) : Observer<String> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: String) {
                Logger2.log("EventOld","onResponse:" + t)
                try {
                    val jsonObject = JSONObject(t)
                    // optInt yields 0 when code is missing or not numeric, so such a body counts
                    // as success; for example, {"code":3} gives onFailure("3", "").
                    val code = jsonObject.optInt("code")
                    if(code == REPORT_SUCCEED) {
                        callback.onSuccess("")
                    } else {
                        callback.onFailure(code.toString(),"")
                    }
                } catch (e: Exception) {
                    // A body that is not JSON is reported as a failure with the parse message.
                    callback.onFailure(REPORT_FAIL.toString(), e.message)
                    Log.w("EventOld","onException:" + e.message)
                }
            }

            /**
             * HTTP and network errors arrive here and are reported with REPORT_FAIL and the
             * exception message.
             */
            override fun onError(e: Throwable) {
                Logger2.log("EventOld","onError:" + e.message)
                callback.onFailure(REPORT_FAIL.toString(),e.message)
                Log.w("EventOld","onError:" + e.message)
            }

            override fun onComplete() {
            }
        }

    }
}
