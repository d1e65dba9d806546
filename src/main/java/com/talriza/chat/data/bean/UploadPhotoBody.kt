/*
 * Gson-mapped request body that pairs a photo list with an optional music id and its start and end
 * times, which both default to 0.
 */
package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName

class UploadPhotoBody {
    @SerializedName("pic_list")
    var photoList: List<Photo> = emptyList()

    @SerializedName("music_id")
    var musicId: String? = null

    @SerializedName("music_start_time")
    var musicStartTime: Long = 0


    @SerializedName("music_end_time")
    var musicEndTime: Long = 0

}
