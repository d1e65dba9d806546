/*
 * Read-only nearby result fields that Gson fills from the snake_case keys shown.
 */
package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class NearbyInfo:Serializable {
    /**
     * These vals cannot be assigned from Kotlin code, so only a deserialized instance carries
     * values; otherwise each stays null. A missing key also leaves its field null.
     */
    @SerializedName("alg")
    val alg:String? = null
    @SerializedName("city")
    val city: String? = null
    @SerializedName("cover_url")
    val coverUrl: String? = null
    @SerializedName("distance")
    val distance: String? = null
    @SerializedName("rec_id")
    val recId: String? = null
    @SerializedName("tag_color")
    val tagColor: String? = null
    @SerializedName("tag_title")
    val tagTitle: String? = null
    @SerializedName("tag_url")
    val tagUrl: String? = null
}
