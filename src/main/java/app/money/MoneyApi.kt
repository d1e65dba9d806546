package app.money

import app.hosts.HostUrls
import com.tn.module.syritro.api.bean.CoinConfig
import com.tn.module.syritro.bean.CoinInfo
import com.tn.module.syritro.bean.ReportResponse
import okhttp3.RequestBody
import retrofit2.http.Body as a_2
import retrofit2.http.GET as f_2
import retrofit2.http.POST as o_2
import retrofit2.http.Query as t_2

/**
 * Each call defaults its host to a HostUrls value. The config call uses the config (im) host, and
 * the coin calls use the money host.
 */
interface MoneyApi {
    @f_2("lannetro/common/config/money")
    suspend fun getMoneyConfig(@t_2("host") host: String = HostUrls.getConfigUrl()): CoinConfig

    @f_2("money/my-coin/get")
    suspend fun getMoney(@t_2("host") host: String = HostUrls.getAppUrl()): CoinInfo

    @o_2("money/task/report-view-video")
    suspend fun reportMoneyStatus(
        @t_2("host") host: String = HostUrls.getAppUrl(),
        @a_2 body: RequestBody
    ): ReportResponse
}
