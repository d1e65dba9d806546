/*
 * Holds a file's md5 and URL, with the URL read from the JSON key cdn_url; both may stay null.
 */
package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class UploadResultData : Serializable {
    @SerializedName("md5")
    var md5: String? = null

    @SerializedName("cdn_url")
    var url: String? = null

}
