/*
 * Groups up to four ImageUrl variants, big, medium, small and play, each null when its key is
 * missing from JSON.
 */
package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class ImageDetail : Serializable {
    @SerializedName("big")
    var big: ImageUrl? = null
    @SerializedName("medium")
    var medium: ImageUrl? = null
    @SerializedName("small")
    var small: ImageUrl? = null
    @SerializedName("play")
    var play: ImageUrl? = null
}
