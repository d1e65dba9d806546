/*
 * Gson-mapped notice payload. The notificationInfo property is read from and written to the JSON
 * key noticeInfo, so renaming the property leaves the wire format unchanged. showInfo may be null.
 */
package com.talriza.chat.room.msg

import com.talriza.chat.data.bean.NoticeInfo
import com.talriza.chat.data.bean.NotificationStat
import com.google.gson.annotations.SerializedName

data class NoticeMsgInfo(
    @SerializedName("noticeInfo")
    val notificationInfo: NoticeInfo,
    @SerializedName("source")
    val source: String,
    @SerializedName("messageId")
    val messageId: String,
    @SerializedName("largeStyle")
    val largeStyle: Boolean,
    @SerializedName("isFromPushSdk")
    val isFromPushSdk: Boolean,
    @SerializedName("showInfo")
    val showInfo: NotificationStat?
)
