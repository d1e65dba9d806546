/*
 * A serializable record of comment-guide state: how many videos were seen, the popup date, how
 * often it was shown, and two flags. Every field starts at zero or false, and toString prints all
 * five.
 */
package com.tn.module.video.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Describe: 评论引导实体类
 */
@Keep
class CommentGuideBean : Serializable {
    var seeCount: Int = 0  // 看了多少个视频
    var date: Long = 0 // 弹出日期
    var isClickComment: Boolean = false // 是否点击过评论按钮
    var showCount: Int = 0 // 展示次数
    var isUGC: Boolean = false // 是否完成了UGC任务

    override fun toString(): String {
        return "CommentGuideBean(seeCount=$seeCount, date=$date, isClickComment=$isClickComment, showCount=$showCount, isUGC=$isUGC)"
    }

}
