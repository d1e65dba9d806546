/*
 * Gson model of the new-user push settings: the A/B group name, an enable flag and a new-user
 * flag.
 */
package com.tn.module.push.newuser

import com.google.gson.annotations.SerializedName

data class NewUserConfig(
    @SerializedName("ab_group") val abGroupName: String?,
    @SerializedName("enable_status") val enableStatus: Boolean?,
    @SerializedName("is_new_user") val isNewUser: Boolean?,
)
