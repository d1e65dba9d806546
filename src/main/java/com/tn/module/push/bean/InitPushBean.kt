/*
 * Serializable holder of one nullable string-to-string push map.
 */
package com.tn.module.push.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class InitPushBean : Serializable {
    var pushMap: MutableMap<String, String>? = null
}
