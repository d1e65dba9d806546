package com.talriza.chat.camera.recorder.activity.record.sticker.bean

import com.google.gson.annotations.SerializedName as JsonField2

/**
 * Each field is sent under the key in its JsonField2 annotation, e.g. pageId as page_id; the
 * string fields may be null.
 */
data class RecommendReq(
        @JsonField2("page_id")
        private val pageId: Int,
        @JsonField2("age")
        private val age: String?,
        @JsonField2("boy_prob")
        private val boyProb: String?,
        @JsonField2("attractive")
        private val attractive: String?,
        @JsonField2("race_color")
        private val raceColor: String?
)
