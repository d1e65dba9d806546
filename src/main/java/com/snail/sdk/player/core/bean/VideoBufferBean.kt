/*
 * Serializable holder for one buffering interval's start and end times, both zero until assigned.
 */
package com.snail.sdk.player.core.bean

import java.io.Serializable

class VideoBufferBean : Serializable {

    var bufferStartTime: Long = 0//缓冲起始时间
    var bufferEndTime: Long = 0//缓冲停止时间


    override fun toString(): String {
        return "VideoBufferBean(bufferStartTime=$bufferStartTime, bufferEndTime=$bufferEndTime)"
    }
}
