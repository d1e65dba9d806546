/*
 * Gson-mapped envelope for a list of PermanentNotification entries; every field is nullable, so
 * missing JSON keys stay null.
 */
package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.tn.module.push.permanent.bean.PermanentNotification
import com.google.gson.annotations.SerializedName

@Keep
data class PermanentNotificationV2(
    @field:SerializedName("code") val code: Int?,
    @field:SerializedName("data") val data: List<PermanentNotification>?,
    @field:SerializedName("msg") val msg: String?
)
