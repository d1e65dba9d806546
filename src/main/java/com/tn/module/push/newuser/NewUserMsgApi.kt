package com.tn.module.push.newuser

import app.hosts.HostUrls
import com.tn.lib.net.bean.BaseDto
import retrofit2.http.GET as f_2
import retrofit2.http.Query as t_2

interface NewUserMsgApi {

    /**
     * The host query defaults to HostUrls.getTestApiHostLegacy() unless hostType is passed.
     */
    @f_2("lannetro/msg/newuser/config")
    suspend fun getNewUserMsgConfig(
        @t_2("host") hostType: String = HostUrls.getTestApiHostLegacy(),
    ): BaseDto<NewUserBean>

}
