/*
 * Carries a tab key and its title, filled by Gson from the JSON fields "tab" and "title".
 */
package com.talriza.chat.discover.tab.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HomeTabBean(
    @field:SerializedName("tab")
    val tab: String,
    @field:SerializedName("title")
    val title: String,
)
