/*
 * One phone entry of a LocalContact, read from phone_number and pcc, both nullable.
 */
package com.talriza.chat.friend.contact.bean

import com.google.gson.annotations.SerializedName

data class LocalPhone (
    @SerializedName("phone_number")
    val phone: String?,
    @SerializedName("pcc")
    val pcc: String?,
) : java.io.Serializable
