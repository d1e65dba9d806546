package com.talriza.chat.ui.activity.home.bean

import com.google.gson.annotations.SerializedName as JsonField2

/**
 * All fields are nullable, so callers must handle a missing data list.
 */
data class OperationMessageV2(
    @field:JsonField2("code") val code: Int?,
    @field:JsonField2("data") val data: List<OperationMessage>?,
    @field:JsonField2("msg") val msg: String?,
    @field:JsonField2("config_id") val configId: String?
)
