/*
 * Gson envelope for a reply with a numeric code, an optional msg, and a payload of type T that
 * stays null when absent.
 */
package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class UploadFileResponse<T> : Serializable {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: T? = null
}
