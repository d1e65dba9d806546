package com.talriza.chat.friend.contact.bean

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

/**
 * nickname also reads the key name as an alternate. select has no c_2 key, starts false, and is
 * mutable like hasFollow.
 */
data class LannetroContact(
    /**
     * user_id
     */
    @c_2("user_id")
    val userId: String,
    /**
     * name
     */
    @c_2(alternate = ["name"], value = "nickname")
    val nickname: String,

    /**
     * avatar
     */
    @c_2("avatar")
    val avatar: String,

    /**
     * lannetro_id
     */
    @c_2("lannetro_id")
    val lannetroId: String,

    /**
     * 是否已关注
     */
    @c_2("has_follow")
    var hasFollow: Boolean,

    /**
     * 推荐理由
     */
    @c_2("reason")
    val reason: String,

    /**
     * 当前是否正选中
     */
    var select: Boolean = false
) : Serializable
