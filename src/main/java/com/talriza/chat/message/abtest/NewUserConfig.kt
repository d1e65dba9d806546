package com.talriza.chat.message.abtest

import com.google.gson.annotations.SerializedName

/**
 * Fields may be null; null flags do not count as disabled or as an old user.
 */
data class NewUserConfig(
    /**
     * A/B/C/D
     */
    @SerializedName("ab_group") val abGroupName: String?,
    /**
     *  true -〉启用 false 禁用
     */
    @SerializedName("enable_status") val enableStatus: Boolean?,
    /**
     * true -〉新用户 false 老用户
     */
    @SerializedName("is_new_user") val isNewUser: Boolean?
)
