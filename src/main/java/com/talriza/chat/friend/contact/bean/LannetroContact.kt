package com.talriza.chat.friend.contact.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * nickname also reads the key name as an alternate. select has no SerializedName key, starts false, and is
 * mutable like hasFollow.
 */
data class LannetroContact(
    /**
     * user_id
     */
    @SerializedName("user_id")
    val userId: String,
    /**
     * name
     */
    @SerializedName(alternate = ["name"], value = "nickname")
    val nickname: String,

    /**
     * avatar
     */
    @SerializedName("avatar")
    val avatar: String,

    /**
     * lannetro_id
     */
    @SerializedName("lannetro_id")
    val lannetroId: String,

    /**
     * 是否已关注
     */
    @SerializedName("has_follow")
    var hasFollow: Boolean,

    /**
     * 推荐理由
     */
    @SerializedName("reason")
    val reason: String,

    /**
     * 当前是否正选中
     */
    var select: Boolean = false
) : Serializable
