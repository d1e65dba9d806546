/*
 * Retrofit service for the video backend: each suspend function maps to one GET or POST endpoint
 * and returns its payload wrapped in BaseDto. Every call sends the server as a host query
 * parameter. The POST calls take a RequestBody that the caller has already built.
 */
package app.video.player

import app.hosts.HostUrls
import com.tn.lib.net.bean.BaseDto
import com.tn.module.video.bean.CheckFollowResult
import com.tn.module.video.bean.CheckLikeResult
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VideoApi {
    @GET("lannetro/video/v3/videos/detail")
    suspend fun getVideoDetail(@Query("host") host: String, @Query("videoId") videoId: String, @Query("source") source: String): BaseDto<AfVideoInfo>

    @POST("vshow/user/follow")
    suspend fun followUser(@Query("host") host: String, @Query("userId") userId: String, @Query(value = "token", encoded = true) token: String, @Body requestBody: RequestBody): BaseDto<String>

    @GET("lannetro/v3/videos/popular")
    suspend fun getPopularVideos(@Query("host") host: String, @Query("page") page: String, @Query("express_id") expressId: String, @Query("extra") extra: String, @Query("ddl") ddl: String, @Query("loss_type") lossType: String, @Query("codec_type") codecType: String): BaseDto<List<AfVideoInfo>>

    @GET("lannetro/video/mv/detail")
    suspend fun getMvDetail(@Query("host") host: String, @Query("mv_id") mvId: String): BaseDto<MvDetailInfo>

    @POST("vshow/videos/v2/view")
    suspend fun recordView(@Query("host") host: String, @Body requestBody: RequestBody): BaseDto<String>

    @POST("vshow/videos/v2/like")
    suspend fun likeVideo(@Query("host") host: String, @Body requestBody: RequestBody): BaseDto<String>

    @POST("vshow/users/checkfollow")
    suspend fun checkFollow(@Query("token") token: String, @Query("userId") userId: String, @Body requestBody: RequestBody, @Query("host") host: String = HostUrls.testApiHostLegacy): BaseDto<CheckFollowResult>

    @POST("vshow/users/checklike")
    suspend fun checkLike(@Query("token") token: String, @Query("userId") userId: String, @Body requestBody: RequestBody, @Query("host") host: String = HostUrls.testApiHostLegacy): BaseDto<CheckLikeResult>
}
