/*
 * Response envelope for duet data: nullable code, message and payload, plus a top-level has_next
 * flag.
 */
package com.talriza.chat.net.response.duet

import com.google.gson.annotations.SerializedName

data class DuetDataListResponse(
    @SerializedName("code") val code: Int?,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: DuetDataBean?,
    @SerializedName("has_next") val hasNext:Boolean
)
