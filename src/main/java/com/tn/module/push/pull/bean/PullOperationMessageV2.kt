package com.tn.module.push.pull.bean

import com.tn.module.push.bean.PushOperationMessage
import com.google.gson.annotations.SerializedName as JsonField2
import java.io.Serializable

/**
 * 拉取消息列表返回的data
 */
internal data class PullOperationMessageV2(
    @JsonField2("code") val code: Int?,
    @JsonField2("data") val data: List<PushOperationMessage>?,
    @JsonField2("msg") val msg: String?,
    @JsonField2("config_id") val configId: String?,
): Serializable
