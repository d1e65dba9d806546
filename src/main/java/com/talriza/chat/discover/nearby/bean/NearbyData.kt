package com.talriza.chat.discover.nearby.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField

@Keep
data class NearbyData(
    @JsonField("has_next")
    val hasNext: Boolean
)
