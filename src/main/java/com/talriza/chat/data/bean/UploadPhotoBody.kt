package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Request body: pic_list defaults to empty, musicId to null and both music times to 0.
 */
class UploadPhotoBody {
    @JsonField("pic_list")
    var photoList: List<Photo> = emptyList()

    @JsonField("music_id")
    var musicId: String? = null

    @JsonField("music_start_time")
    var musicStartTime: Long = 0


    @JsonField("music_end_time")
    var musicEndTime: Long = 0

}
