package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * One mention entry. Every field is nullable, so check start and len before use.
 */
@Keep
class MentionList : Serializable {
    @JsonField("len")
    var len: Int? = null
    @JsonField("start")
    var start: Int? = null
    @JsonField("user_id")
    var userId: String? = null
    @JsonField("user_name")
    var userName: String? = null
}
