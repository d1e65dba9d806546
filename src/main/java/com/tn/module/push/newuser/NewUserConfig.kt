package com.tn.module.push.newuser

import com.google.gson.annotations.SerializedName as JsonField2

/**
 * Only an explicit false in enableStatus or isNewUser lifts the cap; null does not.
 */
data class NewUserConfig(
    @JsonField2("ab_group") val abGroupName: String?,
    @JsonField2("enable_status") val enableStatus: Boolean?,
    @JsonField2("is_new_user") val isNewUser: Boolean?,
)
