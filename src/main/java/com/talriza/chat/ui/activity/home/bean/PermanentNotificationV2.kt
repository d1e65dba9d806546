package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.tn.module.push.permanent.bean.PermanentNotification
import com.google.gson.annotations.SerializedName as JsonField2

@Keep
data class PermanentNotificationV2(
    @field:JsonField2("code") val code: Int?,
    @field:JsonField2("data") val data: List<PermanentNotification>?,
    @field:JsonField2("msg") val msg: String?
)
