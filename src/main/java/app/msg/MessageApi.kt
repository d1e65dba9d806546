package app.msg

import com.tn.lib.net.bean.BaseDto
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service of the message server. FirebaseTokenManager uploads the FCM token with
 * reportMessage (the path UseOkHttp names MESSAGE_FCM_REPORT_URL); the reply's code "0" is success.
 */
interface MessageApi {
    @POST("lannetro/msg/fcm/report")
    suspend fun reportMessage(@Query("host") host: String, @Body body: RequestBody): BaseDto<Any>?
}
