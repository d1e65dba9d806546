/*
 * Wraps a list of LocalContact entries under the JSON key phone_book_list.
 */
package com.talriza.chat.friend.contact.bean

import com.google.gson.annotations.SerializedName

data class LocalContactBody(
    @SerializedName("phone_book_list")
    val dataList: List<LocalContact>?
) : java.io.Serializable
