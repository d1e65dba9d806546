package com.talriza.chat.discover.tab.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField2

@Keep
data class HomeTabBean(
    @field:JsonField2("tab")
    val tab: String,
    @field:JsonField2("title")
    val title: String,
)
