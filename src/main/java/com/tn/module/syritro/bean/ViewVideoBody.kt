/*
 * A body that carries the first-of-stage flag and a list of ValidVideoInfo entries, and the
 * companion gives the play-state codes 0, 1 and 2.
 */
package com.tn.module.syritro.bean

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import java.io.Serializable

@Keep
class ViewVideoBody : Serializable {

    companion object {
        const val PLAY_COMMON = 1 // 可播放普通视频广告
        const val PLAY_OVER = 0 // 广告播放完毕，没有其他可展示广告
        const val PLAY_SURPRISE = 2 // 可播放惊喜广告
    }

    @Expose
    var is_first = false // 是否是每个阶段的第一次上报，true-是，false-不是

    @Expose
    var view_video_list: List<ValidVideoInfo>? = null // 请求数组
}
