package com.talriza.chat.camera.recorder.activity.record.sticker.bean

import com.google.gson.annotations.SerializedName

/**
 * Each field is sent under the key in its SerializedName annotation, e.g. pageId as page_id; the
 * string fields may be null.
 */
data class RecommendReq(
        @SerializedName("page_id")
        private val pageId: Int,
        @SerializedName("age")
        private val age: String?,
        @SerializedName("boy_prob")
        private val boyProb: String?,
        @SerializedName("attractive")
        private val attractive: String?,
        @SerializedName("race_color")
        private val raceColor: String?
)
