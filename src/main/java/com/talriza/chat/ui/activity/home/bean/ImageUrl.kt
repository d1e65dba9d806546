/*
 * One image URL with its size and file size; keys missing from JSON keep the defaults below.
 */
package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class ImageUrl : Serializable {
    @SerializedName("url")
    var url: String? = null
    /**
     * Without width and height from the server, a 540 by 960 size is assumed.
     */
    @SerializedName("width")
    var width: Int? = 540
    @SerializedName("height")
    var height: Int? = 960
    @SerializedName("file_size")
    var fileSize: Int? = 0
}
