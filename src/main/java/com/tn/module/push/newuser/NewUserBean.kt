package com.tn.module.push.newuser

import com.google.gson.annotations.SerializedName as JsonField2

/**
 * A null newUserConfig leaves config null, which lifts the daily cap.
 */
data class NewUserBean(
    @JsonField2("new_user_config") val newUserConfig: NewUserConfig?
)
