package com.talriza.chat.message.abtest

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Response envelope; only code 0 is applied as config.
 */
data class NewUserBean(
    @JsonField("code") val code: Int,
    @JsonField("data") val dataBean: NewUserData?,
    @JsonField("has_next") val hasNext: Boolean?,
    @JsonField("msg") val msg: String?
)
