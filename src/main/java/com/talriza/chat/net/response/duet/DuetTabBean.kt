/*
 * Serializable category tab read from JSON: a nullable category id and title.
 */
package com.talriza.chat.net.response.duet

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DuetTabBean(
    @SerializedName("category_id") val category_id:Int?,
    @SerializedName("title") val title:String?
):Serializable
