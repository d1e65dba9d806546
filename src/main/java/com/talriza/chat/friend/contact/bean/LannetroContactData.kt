/*
 * Wraps the JSON "list" array of LannetroContact entries; list stays null when absent.
 */
package com.talriza.chat.friend.contact.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LannetroContactData(
    @SerializedName("list")
    var list: List<LannetroContact>? = null
) : Serializable
