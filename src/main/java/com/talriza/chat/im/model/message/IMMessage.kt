/*
 * Wraps a ChatMessageInfo and exposes it through app-level accessors. Body, chat type, direction,
 * status and type are converted by MessageConverter on every call rather than cached, while id,
 * sender, recipient and times are read straight from the wrapped object. The attribute getters
 * return null instead of throwing.
 */
package com.talriza.chat.im.model.message

import chatmessage.ChatMessageInfo
import com.talriza.chat.im.model.message.body.IMMessageBody
import com.talriza.chat.im.model.util.MessageConverter
import org.json.JSONObject
import java.io.Serializable

class IMMessage(private val emMessage: ChatMessageInfo) : Serializable {

    fun body(): IMMessageBody? = MessageConverter.toMessageBody(emMessage)

    fun chatType(): ChatType = MessageConverter.normalizeChatType(emMessage.getChatType())

    fun direct(): Direct = MessageConverter.parseDirect(emMessage.getText())

    /**
     * These three are kept only on the wrapper, are never written to the wrapped message, and
     * start at 0.
     */
    var extImageWidth: Int = 0
    var extImageHeight: Int = 0
    var sendImageProgress: Int = 0


    fun localTime() = emMessage.getSeqId()

    val msgTime: Long
        get() = emMessage.getCreateTime()

    val msgId: String
        get() = emMessage.msgId

    val from: String
        get() = emMessage.from

    val to: String
        get() = emMessage.to

    fun setAttribute(key: String?, value: Any?) {
        // A null key is ignored, so nothing is written.
        if (key != null) emMessage.setAttribute(key, value)
    }

    fun status(): Status = MessageConverter.parseStatus(emMessage.getExtra())

    fun userName(): String = emMessage.getSenderId()

    fun type(): Type = MessageConverter.normalizeType(emMessage.getMessageType())

    fun getJSONObjectAttribute(key: String): JSONObject? = emMessage.getJSONObjectAttribute(key)

    fun progress(): Int = emMessage.getStatus()

    fun setLocalTime(l: Long) {
        emMessage.setUpdateTime(l)
    }

    

    /**
     * Returns null for a null name and also when the wrapped lookup throws any Exception, so
     * callers cannot tell a missing attribute from a failed read.
     */
    fun getLongAttribute(attribute: String?): Long? {
        if (attribute == null) return null
        var msgId: Long? = null
        try {
            msgId = emMessage.getLongAttribute(attribute)
        } catch (e: Exception) {
        }
        return msgId
    }

    

    /**
     * Follows the same null-on-failure rule as getLongAttribute.
     */
    fun getIntAttribute(attribute: String?): Int? {
        if (attribute == null) return null
        var result: Int? = null
        try {
            result = emMessage.getIntAttribute(attribute)
        } catch (e: Exception) {
        }
        return result
    }

    internal fun getEMMessage(): ChatMessageInfo = emMessage

    enum class Direct { SEND, RECEIVE }

    enum class Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    enum class ChatType { Chat, GroupChat, ChatRoom }

    enum class Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM }
}
