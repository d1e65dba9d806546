package com.talriza.chat.net.response.duet

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Each section is nullable, so any of them may be missing from the payload.
 */
data class DuetDataBean(
    @JsonField("category_list") val categoryList: CategoryListBean?,
    @JsonField("duet_list") val duetList: DuetListBean?,
    @JsonField("tutorial_video_url") val tutorialVideoUrl:String?
)
