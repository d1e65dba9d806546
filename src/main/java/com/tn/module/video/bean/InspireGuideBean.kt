/*
 * A serializable record for the watch-time incentive popup: its date, its show count, and whether
 * the viewing time was met. Fields start at zero or false, and toString lists all three.
 */
package com.tn.module.video.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Describe:新用户收看时长激励引导实体类
 */
@Keep
class InspireGuideBean : Serializable {
    var date: Long = 0 // 弹出日期
    var showCount: Int = 0 // 展示次数
    var isStayEnoughTime: Boolean = false // 是否收看满足时长 ，有可能同时满足看多个和收看够时长

    override fun toString(): String {
        return "InspireGuideBean(date=$date, showCount=$showCount, isStayEnoughTime=$isStayEnoughTime)"
    }
}
