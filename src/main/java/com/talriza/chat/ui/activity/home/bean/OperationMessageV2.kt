/*
 * Gson-mapped response envelope holding a status code, message, config id and a nullable list of
 * OperationMessage entries.
 */
package com.talriza.chat.ui.activity.home.bean

import com.google.gson.annotations.SerializedName

data class OperationMessageV2(
    @field:SerializedName("code") val code: Int?,
    @field:SerializedName("data") val data: List<OperationMessage>?,
    @field:SerializedName("msg") val msg: String?,
    @field:SerializedName("config_id") val configId: String?
)
