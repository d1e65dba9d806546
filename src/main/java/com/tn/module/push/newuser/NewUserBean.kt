/*
 * Gson model for the response body that wraps the new-user push configuration.
 */
package com.tn.module.push.newuser

import com.google.gson.annotations.SerializedName

data class NewUserBean(
    @SerializedName("new_user_config") val newUserConfig: NewUserConfig?
)
