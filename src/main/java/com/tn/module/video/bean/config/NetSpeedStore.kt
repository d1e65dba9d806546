/*
 * Two buffer limits in seconds. Both are zero until assigned.
 */
package com.tn.module.video.bean.config

import java.io.Serializable

class NetSpeedStore : Serializable {
    var upperLimit: Int = 0 //最大缓存制(短视频缓存时长，单位s)
    var startLimit: Int = 0 //启动缓存（播放时的缓存条件，若缓存时长没达到会一直等待，单位s）
}
