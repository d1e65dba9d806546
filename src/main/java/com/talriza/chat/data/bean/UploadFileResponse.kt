package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * Generic envelope: data holds the T payload and stays null unless the JSON supplies it.
 */
open class UploadFileResponse<T> : Serializable {
    @JsonField("code")
    var code: Int = 0

    @JsonField("msg")
    var msg: String? = null

    @JsonField("data")
    var data: T? = null
}
