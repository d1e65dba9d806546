/*
 * One watched-video entry for a Gson body. @SerializedName fixes the JSON keys, and @Keep stops
 * shrinking from renaming these properties, so the wire format stays the same.
 */
package com.tn.module.syritro.bean

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ValidVideoInfo {
    @Expose
    @SerializedName("video_id")
    var video_id: String? = null // 视频id

    @Expose
    @SerializedName("view_duration")
    var view_duration = 0L // 用户有效浏览时长

    @Expose
    @SerializedName("type")
    var type = 1 // 1普通广告，2惊喜广告
    override fun toString(): String {
        return "ValidVideoInfo(video_id=$video_id, view_duration=$view_duration, type=$type)"
    }

}
