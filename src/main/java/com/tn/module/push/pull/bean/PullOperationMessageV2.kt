package com.tn.module.push.pull.bean

import com.tn.module.push.bean.PushOperationMessage
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 拉取消息列表返回的data
 */
internal data class PullOperationMessageV2(
    @SerializedName("code") val code: Int?,
    @SerializedName("data") val data: List<PushOperationMessage>?,
    @SerializedName("msg") val msg: String?,
    @SerializedName("config_id") val configId: String?,
): Serializable
