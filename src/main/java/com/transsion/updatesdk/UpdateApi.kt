/*
 * Declares the Retrofit GET endpoint that fetches the upgrade configuration for a host, wrapped in
 * BaseDto.
 */
package com.transsion.updatesdk

import com.tn.lib.net.bean.BaseDto
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface UpdateApi {
    @GET("/lannetro/common/config/upgrade")
    //检查更新
    fun fetchUpdateConfig(@Query("host") host: String): Observable<BaseDto<UpdateConfigBean?>>
}
