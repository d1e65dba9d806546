package com.talriza.chat.room.msg

import com.talriza.chat.data.bean.NotificationStat
import com.google.gson.annotations.SerializedName as JsonField2

/**
 * All fields are non-null, so info must be present.
 */
data class OperationPushMsgInfo(
    @JsonField2("source")
    val source: String,
    @JsonField2("info")
    val info: NotificationStat,
    @JsonField2("isFromPushSdk")
    val isFromPushSdk: Boolean
)
