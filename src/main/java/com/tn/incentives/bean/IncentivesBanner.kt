/*
 * A Gson-mapped banner that pairs a banner type code with an optional task list. Keep retains the
 * class when code is shrunk.
 */
package com.tn.incentives.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class IncentivesBanner(
    @SerializedName("banner_type")
    var bannerType: Int = 0,
    @SerializedName("task_list")
    var taskList: List<TaskData>? = null,
) : Serializable
