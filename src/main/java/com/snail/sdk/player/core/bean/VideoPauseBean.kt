/*
 * Serializable holder for one pause interval's start and end times, both zero until assigned.
 */
package com.snail.sdk.player.core.bean

import java.io.Serializable

class VideoPauseBean : Serializable {
    var pauseStartTime: Long = 0
    var pauseEndTime: Long = 0


    override fun toString(): String {
        return "VideoPauseBean(pauseStartTime=$pauseStartTime, pauseEndTime=$pauseEndTime)"
    }
}
