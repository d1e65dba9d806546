package api

import app.hosts.HostUrls
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.tn.incentives.bean.IncentivesBannerList
import com.tn.lib.net.bean.BaseDto
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The task centre's Rx calls (IncentivesManager): the banner list and a task's video. The host goes as a query
 * parameter like the app's other services; the banner path is modelled on the money service's paths
 * (money/...): the local server must serve it.
 */
interface IncentivesRxNetApi {
    @GET("money/task/banner-list")
    fun getBannerList(@Query("host") host: String = HostUrls.getAppUrl()): Observable<BaseDto<IncentivesBannerList>>

    @GET("lannetro/video/v3/videos/detail")
    fun getVideoInfo(
        @Query("videoId") videoId: String,
        @Query("host") host: String = HostUrls.getApiHost()
    ): Observable<BaseDto<AfVideoInfo>>
}
