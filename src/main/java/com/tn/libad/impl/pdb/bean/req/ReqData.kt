/*
 * Ad request payload that joins the ad unit id, retry count and position type with the user,
 * device and app sections.
 */
package com.tn.libad.impl.pdb.bean.req

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ReqData : Serializable {
    var adUnitId: String? = null
    var _retryTimes: Int = 0
    var position_type: String? = null
    var user: UserBean? = null
    var device: DeviceBean? = null
    var app: AppBean? = null
}
