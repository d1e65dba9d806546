package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

@Keep
class CreatorCenterInfo:Serializable {
    @JsonField("icon")
    var icon:String? = null
    @JsonField("type")
    var type:Int = 0
    @JsonField("url")
    var url:String? = null
}
