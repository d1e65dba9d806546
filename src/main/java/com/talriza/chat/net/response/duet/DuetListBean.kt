package com.talriza.chat.net.response.duet

import com.talriza.chat.camera.recorder.bean.DuetInfo
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * categoryId has no JsonField mapping, so it is assigned in code after parsing.
 */
data class DuetListBean(
    @JsonField("has_next") val hasNext:Boolean,
    var categoryId: Int?,
    @JsonField("list") val list: List<DuetInfo>?
):Serializable
