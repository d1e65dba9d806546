/*
 * Serializable creator center entry with an icon, a type code and a URL, filled by Gson from
 * matching keys.
 */
package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class CreatorCenterInfo:Serializable {
    @SerializedName("icon")
    var icon:String? = null
    @SerializedName("type")
    var type:Int = 0
    @SerializedName("url")
    var url:String? = null
}
