/*
 * Serializable, Gson-mapped description of one video rendition: type, URL, bit rate, total size
 * and the byte sizes of its first 2 and first 15 seconds.
 */
package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class VideoUrlList(
    @field:SerializedName("type")
    var type: Int = 0,
    @field:SerializedName("url")
    var url: String? = null,
    @field:SerializedName("bit_rate")
    var bitRate: Int? = null,
    @field:SerializedName("file_size")
    var fileSize: Long? = null,
    @field:SerializedName("first_2_seconds_file_size")
    var firstSecondSize: Long? = null,
    @field:SerializedName("first_15_seconds_file_size")
    var fifteenFileSize: Long? = null
) : Serializable {
    /**
     * Lists every property by name, since a plain class would otherwise inherit Object's
     * hash-based toString.
     */
    override fun toString(): String {
        return "VideoUrlList(type=$type, url=$url, bitRate=$bitRate, fileSize=$fileSize, firstSecondSize=$firstSecondSize, fifteenFileSize=$fifteenFileSize)"
    }
}
