/*
 * This has the same shape as CommentGuideBean, with isFollow in place of isClickComment. It is
 * serializable, every field starts at zero or false, and toString prints all five.
 */
package com.tn.module.video.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Describe: 关注引导实体类
 */
@Keep
class FollowGuideBean : Serializable {
    var seeCount: Int = 0  // 看了多少个视频
    var date: Long = 0 // 弹出日期
    var isFollow: Boolean = false // 是否点击过关注按钮
    var showCount: Int = 0 // 展示次数
    var isUGC: Boolean = false // 是否完成了UGC任务

    override fun toString(): String {
        return "FollowGuideBean(seeCount=$seeCount, date=$date, isFollow=$isFollow, showCount=$showCount, isUGC=$isUGC)"
    }


}
