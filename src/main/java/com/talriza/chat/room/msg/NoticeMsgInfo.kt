package com.talriza.chat.room.msg

import com.talriza.chat.data.bean.NoticeInfo
import com.talriza.chat.data.bean.NotificationStat
import com.google.gson.annotations.SerializedName as JsonField2

/**
 * notificationInfo is stored under the JSON key "noticeInfo", not under its property name.
 */
data class NoticeMsgInfo(
    @JsonField2("noticeInfo")
    val notificationInfo: NoticeInfo,
    @JsonField2("source")
    val source: String,
    @JsonField2("messageId")
    val messageId: String,
    @JsonField2("largeStyle")
    val largeStyle: Boolean,
    @JsonField2("isFromPushSdk")
    val isFromPushSdk: Boolean,
    @JsonField2("showInfo")
    val showInfo: NotificationStat?
)
