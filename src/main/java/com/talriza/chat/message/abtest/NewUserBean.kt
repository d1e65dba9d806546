/*
 * Gson model for the new-user config response, holding a status code, message, paging flag and
 * data.
 */
package com.talriza.chat.message.abtest

import com.google.gson.annotations.SerializedName

data class NewUserBean(
    @SerializedName("code") val code: Int,
    @SerializedName("data") val dataBean: NewUserData?,
    @SerializedName("has_next") val hasNext: Boolean?,
    @SerializedName("msg") val msg: String?
)
