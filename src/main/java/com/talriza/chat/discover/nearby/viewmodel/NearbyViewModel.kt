/*
 * Loads the nearby video list page by page and publishes each outcome through a single LiveData.
 * loadNearbyList moves the page counter, builds a NearbyRequest and runs the call on the
 * io-to-main schedulers. The callback then turns a success into a NearbyValues and a failure into
 * null. Observers must treat a null value as a failed load.
 */
package com.talriza.chat.discover.nearby.viewmodel

import logging.Logger2
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.hosts.HostUrls
import app.rx.RxSchedulers
import app.rx.TabConfigCallback
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.talriza.chat.discover.nearby.bean.NearbyRequest
import com.talriza.chat.discover.nearby.bean.NearbyValues
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import nearby.api.NearbyApi

class NearbyViewModel : ViewModel() {
    private val tag = "NearbyViewModel"
    /**
     * The Retrofit service is created on first use, not when the ViewModel is built.
     */
    private val service by lazy {
        RetrofitServiceGenerator.getInstance().getService(NearbyApi::class.java)
    }

    private val resultLiveData: MutableLiveData<NearbyValues> = MutableLiveData()
    /**
     * Observers receive either a NearbyValues or null, the latter meaning the request failed.
     */
    fun getResult() = resultLiveData

    /**
     * Starts at 1. A refresh followed by two load-mores requests pages 1, 2 and 3.
     */
    private var page: Int = 1

    fun loadNearbyList(
        refresh: Boolean,
        lng: Double?,
        lat: Double?,
        country: String?,
        city: String?,
        video_id_play: String?,
        top: Boolean
    ) {
        // The page changes before the request; a failed load-more rolls it back so the next one
        // asks for the same page again.
        if (refresh) {
            page = 1
        } else {
            page++
        }

        // Absent coordinates become 0.0 and absent names or ids become empty strings, so the
        // request carries no nulls.
        val hostParamsBean = NearbyRequest(
            page,
            lng ?: 0.0,
            lat ?: 0.0,
            city ?: "",
            country ?: "",
            video_id_play ?: ""
        )
        Logger2.logger.log(tag, "getNearbyList start $hostParamsBean")
        service.fetchNearbyListRx(HostUrls.getBaseUrl(), hostParamsBean).compose(RxSchedulers.ioToMain())
            .subscribe(object : TabConfigCallback<List<AfVideoInfo>?>() {
                override fun onFailure(code: String?, msg: String?) {
                    Logger2.logger.log(tag, "onFailure code:${code},msg:${msg}")
                    if (!refresh) {
                        page--
                    }
                    // A null carries no refresh or top flag, so observers can't tell which kind of
                    // load failed.
                    resultLiveData.postValue(null)
                }

                override fun onSuccess(baseDto: BaseDto<List<AfVideoInfo>?>?) {
                    Logger2.logger.log(tag, "onSuccess ${baseDto}")
                    // The data list is cast to MutableList; a null dto or null data gives a null
                    // list, and a missing has_next counts as false.
                    val result = NearbyValues(
                        refresh,
                        baseDto?.data as MutableList<AfVideoInfo>?,
                        baseDto?.has_next ?: false,
                        top
                    )
                    resultLiveData.postValue(result)
                }

            })
    }
}
