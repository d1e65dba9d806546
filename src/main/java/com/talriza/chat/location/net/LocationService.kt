package com.talriza.chat.location.net

import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoint for location reports. The leading slash resolves the path from the host root,
 * the host value goes in as a query parameter, and the reply is emitted as a raw string.
 */
interface LocationService {

    @POST(value = "/lannetro/user/location/report")
    fun report(
        @Query(value = "host") host: String,
        @Body body: RequestBody
    ): Observable<String>
}
