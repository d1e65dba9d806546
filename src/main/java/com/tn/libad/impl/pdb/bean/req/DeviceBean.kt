/*
 * Device section of an ad request; connection and device types are integer codes defaulting to
 * zero, and the other fields are nullable strings.
 */
package com.tn.libad.impl.pdb.bean.req

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class DeviceBean : Serializable {
    var model: String? = null
    var ua: String? = null
    var osv: String? = null
    var connectiontype: Int = 0
    var devicetype: Int = 0
    var make: String? = null
    var carrier: String? = null
    var language: String? = null
    var os: String? = null
}
