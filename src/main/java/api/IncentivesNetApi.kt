package api

import app.hosts.HostUrls
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.tn.incentives.bean.TaskData
import com.tn.lib.net.bean.BaseDto
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The task centre's suspend calls (IncentivesManager): start, finish and click-finish a task ({"task_id": ...}
 * bodies) and a task's video. The task paths are modelled on the money service's money/task/report-view-video:
 * the local server must serve them.
 */
interface IncentivesNetApi {
    @POST("money/task/click-finish")
    suspend fun finishClick(
        @Query("host") host: String = HostUrls.getAppUrl(),
        @Body body: RequestBody
    ): BaseDto<TaskData>

    @POST("money/task/finish")
    suspend fun postTaskFinish(
        @Query("host") host: String = HostUrls.getAppUrl(),
        @Body body: RequestBody
    ): BaseDto<TaskData>

    @POST("money/task/start")
    suspend fun postTaskStart(
        @Query("host") host: String = HostUrls.getAppUrl(),
        @Body body: RequestBody
    ): BaseDto<String>

    @GET("lannetro/video/v3/videos/detail")
    suspend fun getVideoInfo(
        @Query("videoId") videoId: String,
        @Query("host") host: String = HostUrls.getApiHost(),
        @Query("source") source: String = "3"
    ): BaseDto<AfVideoInfo>
}
