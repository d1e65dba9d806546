package com.talriza.chat.room.msg

import com.talriza.chat.data.bean.NotificationStat
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.google.gson.annotations.SerializedName as JsonField2

/**
 * Each property is bound to the JSON key of the same name, so renaming a property does not change
 * the serialized form.
 */
data class PostVideoMsgInfo(@JsonField2("notificationInfo") val notificationInfo : AfVideoInfo,@JsonField2("source") val source: String,@JsonField2("messageId") val messageId: String,@JsonField2("info") val info: NotificationStat,@JsonField2("largeStyle") val largeStyle : Boolean,@JsonField2("isFromPushSdk") val isFromPushSdk: Boolean)
