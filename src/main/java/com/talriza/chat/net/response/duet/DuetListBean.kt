package com.talriza.chat.net.response.duet

import com.talriza.chat.camera.recorder.bean.DuetInfo
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * categoryId has no SerializedName mapping, so it is assigned in code after parsing.
 */
data class DuetListBean(
    @SerializedName("has_next") val hasNext:Boolean,
    var categoryId: Int?,
    @SerializedName("list") val list: List<DuetInfo>?
):Serializable
