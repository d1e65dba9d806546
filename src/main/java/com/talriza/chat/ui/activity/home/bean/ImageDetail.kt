package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * Four renditions of one image; any of them may stay null.
 */
@Keep
class ImageDetail : Serializable {
    @JsonField("big")
    var big: ImageUrl? = null
    @JsonField("medium")
    var medium: ImageUrl? = null
    @JsonField("small")
    var small: ImageUrl? = null
    @JsonField("play")
    var play: ImageUrl? = null
}
