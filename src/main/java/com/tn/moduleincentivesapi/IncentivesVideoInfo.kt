/*
 * A serializable incentive video request, kept by @Keep from being removed or renamed by code
 * shrinking.
 */
package com.tn.moduleincentivesapi

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class IncentivesVideoInfo : Serializable {

    /** 任务id */
    var taskId: String? = null

    /** 激励视频请求类型 */
    var ddlType: Int = 0

    /** 额外数据 */
    var data: Serializable? = null
}
