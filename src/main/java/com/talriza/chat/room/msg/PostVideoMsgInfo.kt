/*
 * Gson-mapped payload for a video notification message, with the notification video info, source,
 * message id, stats, large-style flag and whether it came through the push SDK.
 */
package com.talriza.chat.room.msg

import com.talriza.chat.data.bean.NotificationStat
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.google.gson.annotations.SerializedName

data class PostVideoMsgInfo(@SerializedName("notificationInfo") val notificationInfo : AfVideoInfo,@SerializedName("source") val source: String,@SerializedName("messageId") val messageId: String,@SerializedName("info") val info: NotificationStat,@SerializedName("largeStyle") val largeStyle : Boolean,@SerializedName("isFromPushSdk") val isFromPushSdk: Boolean)
