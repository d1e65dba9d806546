/*
 * Mutable holder for a video's duration, size, crop region and a text rotation value.
 */
package com.talriza.chat.camera.recorder.activity.crop

class VideoInfo {


    /**
     * 视频时长，单位毫秒
     */
    var duration: Long = 0

    /**
     * 视频宽
     */
    var width = 0

    /**
     * 视频高
     */
    var height = 0

    var cropRegion: IntArray? = null

    var rotation: String? = null
}
