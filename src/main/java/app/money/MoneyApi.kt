package app.money

import app.hosts.HostUrls
import com.tn.module.syritro.api.bean.CoinConfig
import com.tn.module.syritro.bean.CoinInfo
import com.tn.module.syritro.bean.ReportResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each call defaults its host to a HostUrls value. The config call uses the config (im) host, and
 * the coin calls use the money host.
 */
interface MoneyApi {
    @GET("lannetro/common/config/money")
    suspend fun getMoneyConfig(@Query("host") host: String = HostUrls.getConfigUrl()): CoinConfig

    @GET("money/my-coin/get")
    suspend fun getMoney(@Query("host") host: String = HostUrls.getAppUrl()): CoinInfo

    @POST("money/task/report-view-video")
    suspend fun reportMoneyStatus(
        @Query("host") host: String = HostUrls.getAppUrl(),
        @Body body: RequestBody
    ): ReportResponse
}
