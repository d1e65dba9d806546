/*
 * Supplies nearby videos to a player data source, first from an id list in the fragment's
 * arguments and otherwise from the nearby API through Retrofit. The network path sends the current
 * page, the location from LocationManager and the constructor's vid. loadData resets the page
 * counter and loadMoreData advances it. Every returned list is tagged through setVideoFrom.
 */
package com.talriza.chat.net

import logging.Logger2
import androidx.fragment.app.Fragment
import app.hosts.HostUrls
import app.video.player.AfVideoDataSource
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.talriza.chat.data.CacheManager
import com.talriza.chat.discover.nearby.bean.NearbyRequest
import com.talriza.chat.location.LocationManager
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import nearby.api.NearbyApi
import kotlin.collections.ArrayList

class NearbyVideoRepository(val fragment: Fragment, val vid:String ="") : AfVideoDataSource {
    var videos: List<String>? = null
    private val service: NearbyApi by lazy {
        RetrofitServiceGenerator.getInstance().getService(NearbyApi::class.java)
    }
    /**
     * Holds the page of the last network request. It starts at 1, so the first loadMoreData after
     * a cache-backed loadData asks for page 2.
     */
    private var page = 1
    val mAfVideoInfo :AfVideoInfo? = fragment.getArguments()?.getSerializable("resourecebvideo") as AfVideoInfo?
    private  var  TAG = "NearbyVideoRepository"

    init {
        videos = fragment.getArguments()?.getStringArrayList("resourecebvideolist")
    }


    /**
     * Cached entries get their exposure tag cleared, and ids missing from the cache become
     * placeholders that carry only the vid, so the order of the ids is kept.
     */
    private fun addVideosFromCache(videoIds: List<String>?): List<AfVideoInfo>? {
        if (videoIds == null) {
            return null
        }
        val list = mutableListOf<AfVideoInfo>()

        videoIds.forEach {
            val video = CacheManager.getInstance().getVideo(it)
            if (video != null) {
                video.exposure_tag = ""
                list.add(video)
            } else {
                val tmp = AfVideoInfo()
                tmp.vid = it
                list.add(tmp)
            }
        }
        return list
    }


    private fun setVideoFrom(list: List<AfVideoInfo>?) {
        list?.forEach {
            it.videoFrom = "8"
        }
    }


    /**
     * Uses the argument id list when it is present and writes the passed-in video back to the
     * cache. Otherwise it goes to the network with a refresh.
     */
    override suspend fun loadData(): List<AfVideoInfo> {
        return if (videos == null || videos?.isEmpty() == true) {
            loadData(true)
        } else {
            val tmpList = addVideosFromCache(videos)
            if (!tmpList.isNullOrEmpty()) {
                if (mAfVideoInfo != null) {
                    CacheManager.getInstance().updateVideo(mAfVideoInfo)
                }
            } else {
                return loadData(true)
            }
            setVideoFrom(tmpList)
            tmpList
        }
    }

    /**
     * A refresh resets the counter to page 1. Any other call bumps it before the request, so
     * successive more-loads ask for pages 2, 3 and so on.
     */
    private suspend fun loadData(refresh: Boolean): List<AfVideoInfo> {
        if (refresh) {
            page = 1
        } else {
            page++
        }
        val info = LocationManager.getInstance().addressInfo
        info?.run {
            Logger2.logger.d(TAG,"loadData info: $this")
        }
        // When no location is available, the request sends 0.0 coordinates and empty city and
        // country strings, along with the constructor's vid.
        var request = NearbyRequest(page,info?.longitude?:0.0,info?.latitude?:0.0,info?.city?:"",info?.country?:"",vid)
        val response = service.fetchNearbyList(HostUrls.getBaseUrl(),request)
        setVideoFrom(response?.data)
        // A null response, null data or an empty page each yield a fresh empty list.
        return response?.data?.takeIf { it.isNotEmpty() }
                ?: ArrayList()
    }

    override suspend fun loadMoreData(): List<AfVideoInfo> {
        return loadData(false)
    }
}
