/*
 * Gson wrapper carrying the nested new-user config inside the response data.
 */
package com.talriza.chat.message.abtest

import com.google.gson.annotations.SerializedName

data class NewUserData(
    @SerializedName("new_user_config") val newUserConfig: NewUserConfig?,
) {
    override fun toString() = "Data(newUserConfig=$newUserConfig)"
}
