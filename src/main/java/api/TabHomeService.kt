package api

import com.talriza.chat.discover.tab.bean.HomeTabBean
import com.tn.lib.net.bean.BaseDto
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The home tab configuration (TabHomeManager). The host goes as a query parameter like the app's other services; the
 * path is modelled on the other common config paths (lannetro/common/config/...): the local server must serve it.
 */
interface TabHomeService {
    @GET("lannetro/common/config/home-tab")
    fun getHomeTabConfig(@Query("host") host: String): Observable<BaseDto<List<HomeTabBean>>>
}
