/*
 * Declares one Retrofit POST to a caller-given URL that sends a string in the X-Trassnet-Client
 * header and emits the reply as an Observable of String.
 */
package app.api

import io.reactivex.rxjava3.core.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface PostService {
    @POST
    fun postRequest(
        @Url url: String,
        @Header("X-Trassnet-Client") json: String,
        @Body request: RequestBody
    ): Observable<String>
}
