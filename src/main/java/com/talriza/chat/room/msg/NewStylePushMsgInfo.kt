/*
 * Gson-mapped payload pairing a NewStylePushMessage with its message id, source and notification
 * stats. Each SerializedName key equals its property name, and source and info may be null.
 */
package com.talriza.chat.room.msg

import com.melvirex.sdk.model.NewStylePushMessage
import com.talriza.chat.data.bean.NotificationStat
import com.google.gson.annotations.SerializedName

data class NewStylePushMsgInfo(
    @SerializedName("newStyleMessage")
    val newStyleMessage: NewStylePushMessage,
    @SerializedName("source")
    val source: String?,
    @SerializedName("messageId")
    val messageId: String,
    @SerializedName("isFromPushSdk")
    val isFromPushSdk: Boolean,
    @SerializedName("info")
    val info: NotificationStat?
)
