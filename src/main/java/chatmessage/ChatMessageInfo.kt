package chatmessage

import com.talriza.chat.im.model.message.IMMessage
import org.json.JSONObject
import java.io.Serializable

/**
 * One message as the chat SDK keeps it. text holds the direction name (SEND or RECEIVE) and extra
 * the status name, which IMMessage parses; content, event, params, localPath and remoteUrl carry
 * the body of each type. Attributes are kept as text and read back as Int, Long or JSON.
 */
class ChatMessageInfo(
    var msgId: String,
    var from: String,
    var to: String,
    private var messageType: IMMessage.Type,
    private var text: String?,
    private var createTime: Long
) : Serializable {
    var content: String = ""
    var event: String = ""
    var params: Map<String, String> = emptyMap()
    var localPath: String? = null
    var remoteUrl: String? = null
    var width = 0
    var height = 0
    var read = false
    private var seqId: Long = createTime
    private var status = 0
    private var extra: String? = IMMessage.Status.CREATE.name
    private val attributes = HashMap<String, String>()

    fun getSenderId(): String {
        return from
    }

    fun getChatType(): IMMessage.ChatType {
        return IMMessage.ChatType.Chat
    }

    fun getSeqId(): Long {
        return seqId
    }

    fun getMessageType(): IMMessage.Type {
        return messageType
    }

    fun getText(): String? {
        return text
    }

    fun getCreateTime(): Long {
        return createTime
    }

    fun setCreateTime(time: Long) {
        createTime = time
    }

    fun getStatus(): Int {
        return status
    }

    fun setUpdateTime(updateTime: Long) {
        seqId = updateTime
    }

    fun getIntAttribute(key: String): Int? {
        return attributes[key]?.toInt()
    }

    fun getExtra(): String? {
        return extra
    }

    fun setExtra(value: String?) {
        extra = value
    }

    fun getLongAttribute(key: String): Long? {
        return attributes[key]?.toLong()
    }

    fun getJSONObjectAttribute(key: String): JSONObject? {
        return attributes[key]?.let { JSONObject(it) }
    }

    fun setAttribute(key: String, value: Any?) {
        if (value == null) attributes.remove(key) else attributes[key] = value.toString()
    }

    fun getAttributes(): Map<String, String> = attributes
}
