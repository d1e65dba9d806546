/*
 * Retrofit declaration of the nearby video list endpoint, offered twice over one POST path: as an
 * RxJava Observable and as a suspend function, both sending the region as the host query parameter
 * and the request as the body.
 */
package nearby.api

import com.tn.lib.net.bean.BaseDto
import com.talriza.chat.discover.nearby.bean.NearbyRequest
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * nearby api
 */
interface NearbyApi {
    @POST("lannetro/video/nearby/list")
    fun fetchNearbyListRx(
        @Query("host") region: String,
        @Body body: NearbyRequest
    ): Observable<BaseDto<List<AfVideoInfo>?>>

    /**
     * Suspend variant; Retrofit throws here on network or non-2xx failures, and the returned list
     * may still be null.
     */
    @POST("lannetro/video/nearby/list")
    suspend fun fetchNearbyList(
        @Query("host") region: String,
        @Body body: NearbyRequest
    ): BaseDto<List<AfVideoInfo>?>
}
