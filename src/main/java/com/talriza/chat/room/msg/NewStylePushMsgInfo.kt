package com.talriza.chat.room.msg

import com.melvirex.sdk.model.NewStylePushMessage
import com.talriza.chat.data.bean.NotificationStat
import com.google.gson.annotations.SerializedName as JsonField2

data class NewStylePushMsgInfo(
    @JsonField2("newStyleMessage")
    val newStyleMessage: NewStylePushMessage,
    @JsonField2("source")
    val source: String?,
    @JsonField2("messageId")
    val messageId: String,
    @JsonField2("isFromPushSdk")
    val isFromPushSdk: Boolean,
    @JsonField2("info")
    val info: NotificationStat?
)
