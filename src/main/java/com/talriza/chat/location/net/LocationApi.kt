/*
 * Sends the device's coordinates and optional place fields to the server as a JSON POST through
 * LocationService, and turns the reply into LocationApiCallback calls. The body is built with Gson
 * and sent on the IO scheduler. The reply is read on the Android main thread, where code 0 calls
 * onSucceed and any other code passes the reply's msg to onError. The request and the callbacks
 * run only once the caller subscribes to the returned Observable.
 */
package com.talriza.chat.location.net

import com.google.gson.JsonObject
import com.tn.lib.net.manager.RetrofitServiceGenerator
import app.hosts.HostUrls
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import logging.Logger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object LocationApi {

    /**
     * Built on first use, so the Retrofit generator is first asked for the service when the first
     * report is made.
     */
    private val service: LocationService
        by lazy { RetrofitServiceGenerator.getInstance().getService(LocationService::class.java) }

    fun locationReport(lng: Double, lat: Double, userid: String, countryCode: String?, city: String?, postalCode: String?, callback: LocationApiCallback): Observable<String> {
        val jsonObject = JsonObject().apply {
            addProperty("lng", lng)
            addProperty("lat", lat)
            addProperty("userid", userid)
            // Gson writes null country, city or postal code values as JSON null rather than
            // leaving the keys out.
            addProperty("country_code", countryCode)
            addProperty("city", city)
            addProperty("postal_code", postalCode)
        }
        return service
            .report(HostUrls.getBaseUrl(), jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnNext { msg ->
                Logger.log("LocationApi", "locationReport msg:$msg")
                Logger.log("LocationApi", "locationReport success")
                try {
                    // A reply that is not a JSON object throws here and goes to the catch block.
                    JSONObject(msg).let { json ->
                        val code = json.optInt("code")
                        val m = json.optString("msg")
                        // optInt returns 0 when "code" is absent, so a JSON reply with no code
                        // counts as success.
                        if (code == 0) {
                            // 成功
                            callback?.onSucceed()
                        } else {
                            callback?.onError(m)
                        }
                    }
                } catch (e: Exception) {
                    // If the exception has no message, neither callback is called.
                    e.message?.let {
                        callback?.onError(it)
                    }
                }
            }
            .doOnError { error: Throwable ->
                Logger.log("LocationApi", "locationReport faulure:" + error.message)
                // Network and HTTP failures report an empty message; doOnError does not consume
                // the error, so the subscriber still receives it.
                callback?.onError("")
                Logger.log("LocationApi", "locationReport failure")
            }
    }

}
