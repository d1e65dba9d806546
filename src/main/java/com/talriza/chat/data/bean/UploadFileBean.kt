/*
 * Gson-mapped upload response holding a code, an optional data string and an optional msg.
 */
package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName

data class UploadFileBean(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: String?,
    @SerializedName("msg")
    val msg: String?
)
