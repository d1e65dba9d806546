/*
 * Retrofit interface with one suspend GET call that returns the new-user push configuration inside
 * a BaseDto wrapper.
 */
package com.tn.module.push.newuser

import app.hosts.HostUrls
import com.tn.lib.net.bean.BaseDto
import retrofit2.http.GET
import retrofit2.http.Query

interface NewUserMsgApi {

    @GET("lannetro/msg/newuser/config")
    suspend fun getNewUserMsgConfig(
        @Query("host") hostType: String = HostUrls.getTestApiHostLegacy(),
    ): BaseDto<NewUserBean>

}
