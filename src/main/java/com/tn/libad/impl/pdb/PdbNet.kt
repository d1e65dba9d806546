/*
 * Declares the Retrofit endpoints for fetching an ad campaign and a stream video's details.
 * Callers reach them through one service instance built on first use.
 */
package com.tn.libad.impl.pdb

import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.libad.impl.pdb.bean.AdmBean
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import app.hosts.HostUrls
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object PdbNet {

    interface AdApi {
        // 请求广告任务
        @POST("/adl/campaign/get")
        suspend fun getCampaign(
            @Body body: RequestBody,
            @Query("host") host: String?
        ): BaseDto<AdmBean>

        @GET("/lannetro/video/v3/videos/detail")
        suspend fun getStreamAdInfo(
            @Query("videoId") vid: String,
            @Query("source") source: Int = 3,
            @Query("host") host: String? = HostUrls.testApiHostLegacy
        ): BaseDto<AfVideoInfo>

    }

    /**
     * Built once on first read and reused after that; lazy's default synchronized mode keeps
     * concurrent first reads to a single build.
     */
    val adApi: AdApi by lazy {
        RetrofitServiceGenerator.getInstance().getService(AdApi::class.java)
    }

}
