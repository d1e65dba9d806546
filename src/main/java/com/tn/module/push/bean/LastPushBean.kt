/*
 * Holds one nullable string-to-string push map and, unlike InitPushBean, is not Serializable.
 */
package com.tn.module.push.bean

import androidx.annotation.Keep

@Keep
class LastPushBean {
    var pushMap: MutableMap<String, String>? = null
}
