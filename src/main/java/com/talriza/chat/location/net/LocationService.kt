package com.talriza.chat.location.net

import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body as a_2
import retrofit2.http.POST as o_2
import retrofit2.http.Query as t_2

interface LocationService {

    /**
     * The host is supplied per call; the body is the JSON from locationReport.
     */
    @o_2(value = "/lannetro/user/location/report")
    fun report(
        @t_2(value = "host") host: String,
        @a_2 body: RequestBody
    ): Observable<String>
}
