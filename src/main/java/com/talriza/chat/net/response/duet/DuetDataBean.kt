/*
 * Gson payload bundling category and duet pages plus a tutorial video URL, each nullable.
 */
package com.talriza.chat.net.response.duet

import com.google.gson.annotations.SerializedName

data class DuetDataBean(
    @SerializedName("category_list") val categoryList: CategoryListBean?,
    @SerializedName("duet_list") val duetList: DuetListBean?,
    @SerializedName("tutorial_video_url") val tutorialVideoUrl:String?
)
