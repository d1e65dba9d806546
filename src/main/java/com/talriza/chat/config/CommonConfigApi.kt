/*
 * Declares the Retrofit call that fetches the common configuration as a raw String body. It sends
 * device, SIM, playback-quality and version details as query parameters. CommonConfigManager
 * supplies every argument except host, which defaults to HostUrls.getApiUrl().
 */
package com.talriza.chat.config

import app.hosts.HostUrls
import retrofit2.http.GET
import retrofit2.http.Query

interface CommonConfigApi {
    @GET("lannetro/common/config")
    suspend fun getCommonConfig(@Query("version") version: String,
                        @Query("simCount") simCount: Int,
                        @Query("supportSimo") supportSimo: String,
                        @Query("vsimStatus") vsimStatus: String,
                        @Query("definitionType") definitionType: Int,
                        @Query("startCount") startCount: Int,
                        @Query("statistics_version") statisticsVersion: Int,
                        @Query("zip_version") zipVersion: String,
                        @Query("host") host: String = HostUrls.getApiUrl()
    ): String
}
