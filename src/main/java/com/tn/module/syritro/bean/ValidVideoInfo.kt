package com.tn.module.syritro.bean

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
class ValidVideoInfo {
    @a_2
    @c_2("video_id")
    var video_id: String? = null // 视频id

    @a_2
    @c_2("view_duration")
    var view_duration = 0L // 用户有效浏览时长

    /**
     * Defaults to 1, the ordinary-ad value. Set 2 only for surprise ads.
     */
    @a_2
    @c_2("type")
    var type = 1 // 1普通广告，2惊喜广告
    override fun toString(): String {
        return "ValidVideoInfo(video_id=$video_id, view_duration=$view_duration, type=$type)"
    }

}
