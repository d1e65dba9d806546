package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * All fields are vals starting as null, so only the parser can fill them. distance arrives as
 * text, not a number.
 */
@Keep
class NearbyInfo:Serializable {
    @JsonField("alg")
    val alg:String? = null
    @JsonField("city")
    val city: String? = null
    @JsonField("cover_url")
    val coverUrl: String? = null
    @JsonField("distance")
    val distance: String? = null
    @JsonField("rec_id")
    val recId: String? = null
    @JsonField("tag_color")
    val tagColor: String? = null
    @JsonField("tag_title")
    val tagTitle: String? = null
    @JsonField("tag_url")
    val tagUrl: String? = null
}
