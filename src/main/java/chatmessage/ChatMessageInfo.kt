package chatmessage

import com.talriza.chat.im.model.message.IMMessage

/**
 * Every accessor here throws NotImplementedError when called; text, extra and the attribute
 * getters declare nullable results.
 */
class ChatMessageInfo {
    fun getSenderId(): String {
        TODO()
    }

    fun getChatType(): IMMessage.ChatType {
        TODO()
    }

    fun getSeqId(): Long {
        TODO()
    }

    fun getMessageType(): IMMessage.Type {
        TODO()
    }

    fun getText(): String? {
        TODO()
    }

    fun getCreateTime(): Long {
        TODO()
    }

    fun getStatus(): Int {
        TODO()
    }

    fun setUpdateTime(updateTime: Long) {
        TODO()
    }

    fun getIntAttribute(key: String): Int? {
        TODO()
    }

    fun getExtra(): String? {
        TODO()
    }

    fun getLongAttribute(key: String): Long? {
        TODO()
    }
}
