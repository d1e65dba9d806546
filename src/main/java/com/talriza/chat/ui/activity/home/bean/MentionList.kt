/*
 * One mentioned user in a text, with the mention's start and len values and the user's id and
 * name.
 */
package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class MentionList : Serializable {
    @SerializedName("len")
    var len: Int? = null
    @SerializedName("start")
    var start: Int? = null
    @SerializedName("user_id")
    var userId: String? = null
    @SerializedName("user_name")
    var userName: String? = null
}
