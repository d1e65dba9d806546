package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

open class UploadResultData : Serializable {
    @JsonField("md5")
    var md5: String? = null

    /**
     * The JSON key cdn_url is read into url.
     */
    @JsonField("cdn_url")
    var url: String? = null

}
