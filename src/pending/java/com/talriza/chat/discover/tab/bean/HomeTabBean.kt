package com.talriza.chat.discover.tab.bean

import androidx.annotation.Keep
import de.JsonField2

@Keep
data class HomeTabBean(
    @field:JsonField2("tab")
    val tab: String,
    @field:JsonField2("title")
    val title: String,
)
