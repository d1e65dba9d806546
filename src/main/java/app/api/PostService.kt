package app.api

import io.reactivex.rxjava3.core.Observable as j_2

import okhttp3.RequestBody

import retrofit2.http.Body as a_2
import retrofit2.http.Header as i_2
import retrofit2.http.POST as o_2
import retrofit2.http.Url as y_2

/**
 * Each call sends to a full URL, with a client string and a body.
 */
interface PostService {
    @o_2
    fun postRequest(
        @y_2 url: String,
        @i_2("X-Trassnet-Client") json: String,
        @a_2 request: RequestBody
    ): j_2<String>
}
