/*
 * Records one video play: the time actually played, the total length, whether it finished and an
 * ad flag, as a Serializable value that can be cloned.
 */
package com.tn.module.syritro.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PlayedVideoInfo : Serializable, Cloneable {

    var playedTime = 0L // 真实播放时长

    var isCompleted = false // 是否播放完成

    var duration = 0L // 视频总时长

    var isTornetraAd = false // 是否是hisavana广告

    /**
     * super.clone already copies the fields, and setting the four primitive fields again gives the
     * same values, so the copy shares no mutable state with the original.
     */
    public override fun clone(): PlayedVideoInfo {
        return (super.clone() as PlayedVideoInfo).also {
            it.playedTime = playedTime
            it.isCompleted = isCompleted
            it.duration = duration
            it.isTornetraAd = isTornetraAd
        }
    }

    override fun toString(): String {
        return "PlayedVideoInfo(playedTime=$playedTime, isCompleted=$isCompleted, duration=$duration, isTornetraAd=$isTornetraAd)"
    }
}
