/*
 * Gson-mapped push payload holding its source, notification stats and the isFromPushSdk flag.
 */
package com.talriza.chat.room.msg

import com.talriza.chat.data.bean.NotificationStat
import com.google.gson.annotations.SerializedName

data class OperationPushMsgInfo(
    @SerializedName("source")
    val source: String,
    @SerializedName("info")
    val info: NotificationStat,
    @SerializedName("isFromPushSdk")
    val isFromPushSdk: Boolean
)
