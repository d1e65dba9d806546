package com.talriza.chat.friend.contact.bean

import com.google.gson.annotations.SerializedName as c_2

/**
 * Each number travels with its own pcc, and either may be null.
 */
data class LocalPhone (
    @c_2("phone_number")
    val phone: String?,
    @c_2("pcc")
    val pcc: String?,
) : java.io.Serializable
