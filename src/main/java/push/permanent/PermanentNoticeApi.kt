/*
 * Retrofit suspend endpoints that pull the permanent notification config and the message list,
 * each wrapped in BaseDto.
 */
package push.permanent

import app.hosts.HostUrls
import com.tn.lib.net.bean.BaseDto
import com.tn.module.push.permanent.bean.PermanentNoticeConfigData
import com.tn.module.push.permanent.bean.PermanentNotification
import retrofit2.http.GET
import retrofit2.http.Query

interface PermanentNoticeApi {

    /**
     * When the caller omits host, it defaults to HostUrls.getMoneyHost(), which is evaluated anew
     * on each call.
     */
    @GET("lannetro/mps/common/config/pull")
    suspend fun getPermanentConfig(@Query("host") hostType: String = HostUrls.getMoneyHost()): BaseDto<PermanentNoticeConfigData>

    /**
     * ver is sent as a query parameter alongside host, and the response holds a list of
     * notifications.
     */
    @GET("lannetro/mps/message/permanent/v2/pull")
    suspend fun getPermanentMessage(@Query("ver") ver: Long,@Query("host") hostType:String = HostUrls.getMoneyHost()):BaseDto<List<PermanentNotification>>
}
