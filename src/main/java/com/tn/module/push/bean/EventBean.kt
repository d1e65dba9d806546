/*
 * Mutable serializable holder of event fields: nullable strings, plus an int display mode and two
 * flags that default to false.
 */
package com.tn.module.push.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class EventBean : Serializable {
    var curvid: String? = null
    var videoId: String? = null
    /**
     * Defaults to the string "-1" rather than null, so an unset previous id still reads as a
     * value.
     */
    var prevId: String? = "-1"
    var displayMode: Int = 0
    var extra_1: String? = null
    var extra_2: String? = null
    var data: String? = null
    var alg: String? = null
    var recId:String? = null

    var isFromPushSdk: Boolean = false

    var itemId: String? = null
    var itemType: String? = null

    var bannerId: String? = null
    var activityId: String? = null

    var notifyMsgType: String? = null

    var notLogReceived: Boolean = false
}
