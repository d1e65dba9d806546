package com.transsion.updatesdk

import com.tn.lib.net.bean.BaseDto
import io.reactivex.rxjava3.core.Observable
import y20.f_2
import y20.t_2

interface UpdateApi {
    @f_2("/lannetro/common/config/upgrade")
    //检查更新
    fun fetchUpdateConfig(@t_2("host") host: String): Observable<BaseDto<UpdateConfigBean?>>
}
