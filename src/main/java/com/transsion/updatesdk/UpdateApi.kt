package com.transsion.updatesdk

import com.tn.lib.net.bean.BaseDto
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET as f_2
import retrofit2.http.Query as t_2

interface UpdateApi {
    @f_2("/lannetro/common/config/upgrade")
    //检查更新
    fun fetchUpdateConfig(@t_2("host") host: String): Observable<BaseDto<UpdateConfigBean?>>
}
