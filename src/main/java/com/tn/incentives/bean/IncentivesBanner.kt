package com.tn.incentives.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

@Keep
data class IncentivesBanner(
    @JsonField("banner_type")
    var bannerType: Int = 0,
    @JsonField("task_list")
    var taskList: List<TaskData>? = null,
) : Serializable
