package app.api

import io.reactivex.rxjava3.core.j_2

import okhttp3.RequestBody

import y20.i_2
import y20.o_2
import y20.y_2

/**
 * Each call sends to a full URL, with a client string and a body.
 */
interface PostService {
    @o_2
    fun postRequest(
        @y_2 url: String,
        @i_2("X-Trassnet-Client") json: String,
        @y20.a_2 request: RequestBody
    ): j_2<String>
}
