/*
 * Holds one image's URL, pixel width and height, and byte size, read from the JSON key file_size.
 */
package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Photo(
    var url: String,
    var width: Int,
    var height: Int,
    @SerializedName("file_size")
    var fileSize: Long,
) : Serializable
