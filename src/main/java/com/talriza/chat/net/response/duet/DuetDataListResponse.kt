package com.talriza.chat.net.response.duet

import com.google.gson.annotations.SerializedName as JsonField

/**
 * hasNext is non-null, while code, msg and data may each be absent.
 */
data class DuetDataListResponse(
    @JsonField("code") val code: Int?,
    @JsonField("msg") val msg: String?,
    @JsonField("data") val data: DuetDataBean?,
    @JsonField("has_next") val hasNext:Boolean
)
