package nearby.api

import com.tn.lib.net.bean.BaseDto
import com.talriza.chat.discover.nearby.bean.NearbyRequest
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import io.reactivex.rxjava3.core.Observable as j_2
import retrofit2.http.Body as a_2
import retrofit2.http.POST as o_2
import retrofit2.http.Query as t_2

/**
 * nearby api
 */
interface NearbyApi {
    /**
     * Same endpoint and body as fetchNearbyList. This form returns an RxJava type, and the other
     * one suspends.
     */
    @o_2("lannetro/video/nearby/list")
    fun fetchNearbyListRx(
        @t_2("host") region: String,
        @a_2 body: NearbyRequest
    ): j_2<BaseDto<List<AfVideoInfo>?>>

    @o_2("lannetro/video/nearby/list")
    suspend fun fetchNearbyList(
        @t_2("host") region: String,
        @a_2 body: NearbyRequest
    ): BaseDto<List<AfVideoInfo>?>
}
