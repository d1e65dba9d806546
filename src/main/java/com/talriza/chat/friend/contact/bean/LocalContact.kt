package com.talriza.chat.friend.contact.bean

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class LocalContact : Serializable {
    @a_2
    var contactId: String? = null

    /**
     * Any field may be null, since a contact can lack a name, phones or emails.
     */
    @c_2("nickname")
    var name: String? = null

    @c_2("phone_detail_list")
    var phoneList: List<LocalPhone>? = null

    @c_2("email_list")
    var emailList: List<String>? = null

}
