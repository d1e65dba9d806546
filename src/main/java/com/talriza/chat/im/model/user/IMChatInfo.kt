/*
 * Holds chat peer info: the IM id plus an optional user id, name and avatar. getUserJson writes
 * the optional fields under the short keys uid, na and ava and skips nulls. fromMessage reads
 * those same keys back from a message's user JSON attribute and takes the IM id from the message's
 * recipient.
 */
package com.talriza.chat.im.model.user

import com.talriza.chat.im.model.message.IMMessage
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

data class IMChatInfo(
    public var imId: String,
    public var userid: String? = null,
    public var name: String? = null,
    public var avatar: String? = null
) : Serializable {
    constructor(imId: String, userId: String?, name: String?) : this(imId, userId, name, null)
    constructor(imId: String, userId: String?) : this(imId, userId, null)
    constructor(imId: String) : this(imId, null)

    val toChatName = imId

    fun getUserJson(): JSONObject {
        val userJson = JSONObject()
        userid?.let { userJson.put("uid", it) }
        name?.let { userJson.put("na", it) }
        avatar?.let { userJson.put("ava", it) }
        return userJson
    }

    companion object {
        /**
         * Returns the value at key as a string whatever its JSON type, or null when the key is
         * absent and get throws JSONException.
         */
        private fun JSONObject.optJsonString(key: String) =
            try {
                get(key).let {
                    if (it is String) {
                        it.toString()
                    } else {
                        it.toString()
                    }
                }
            } catch (throwable: JSONException) {
                null
            }

        fun fromMessage(imMessage: IMMessage?): IMChatInfo? {
            if (imMessage == null) return null
            // Returns null when the message has no user attribute.
            val userJson = imMessage.getJSONObjectAttribute("user") ?: return null

            val chatName = imMessage.to ?: return null
            val chatUserId = userJson.optJsonString("uid")
            val chatUserName = userJson.optJsonString("na")
            val chatUserAvt = userJson.optJsonString("ava")

            return IMChatInfo(chatName, chatUserId, chatUserName, chatUserAvt)
        }
    }

}
