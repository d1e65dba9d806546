/*
 * Requests location data from the server and reports the result through a LocationCallback.
 * ApiService lazily builds one Retrofit LocationApi. fetchLocation sends the host and ids through
 * it, and ApiCallbackObserver turns the reply into a single onSuccess or onFail call.
 */
package com.transsion.location.net

import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.RetrofitServiceGenerator
import config.NetConfig
import logging.Logger
import rx.BaseObserver
import rx.RxSchedulers

object ApiService {
    /**
     * Built on the first fetchLocation call and reused for every call after that.
     */
    private val service: LocationApi by lazy {
        RetrofitServiceGenerator.getInstance().create(
            LocationApi::class.java
        )
    }

    fun fetchLocation(
        appId: Int,
        country: Int,
        vCode: Int,
        pkgId: Int,
        callback: LocationCallback
    ) {
        // The host is read from NetConfig on each call instead of being fixed when the service is
        // created.
        service.getLocation(
            NetConfig.host(),
            appId,
            country,
            vCode,
            pkgId
        )
            .d(RxSchedulers.applySchedulers())
            .subscribe(ApiCallbackObserver(callback))
    }


    private class ApiCallbackObserver(private val callback: LocationCallback) :
        BaseObserver<LocationData?>() {
        override fun onFailure(code: String?, msg: String?) {
            Logger.log("TNLocation", "onFailure code:$code,msg:$msg")
            callback?.onFail("")
        }

        override fun onSuccess(dto: BaseDto<LocationData?>?) {
            Logger.log("TNLocation", "onSuccess:$dto")
            // A reply with no data is reported through onFail, the same as a network or server
            // error.
            if (dto?.data != null) {
                dto.data?.let {
                    callback.onSuccess(it)
                }
            } else {
                callback.onFail("")
            }
        }

    }


}
