/*
 * One phone-book entry with a name, phone entries and emails, mapped by Gson.
 */
package com.talriza.chat.friend.contact.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LocalContact : Serializable {
    @Expose
    var contactId: String? = null

    @SerializedName("nickname")
    var name: String? = null

    @SerializedName("phone_detail_list")
    var phoneList: List<LocalPhone>? = null

    @SerializedName("email_list")
    var emailList: List<String>? = null

}
