package imconversation

import chatmessage.ChatMessageInfo

/**
 * One IM conversation, keyed by the peer's IM id in ImChatManager.getConversations(): the chat
 * SDK's messages with that peer in time order, the peer's app id, name and avatar as the messages
 * tell them, the received messages not read yet, and whether this user lets the peer send
 * messages (false once the peer is blocked).
 */
class ImConversation(val peerId: String) {
    var peerUserId: String? = null
    var peerName: String? = null
    var peerAvatar: String? = null
    var allowed = true
    private val messages = ArrayList<ChatMessageInfo>()

    @Synchronized
    fun allMessages(): List<ChatMessageInfo> = ArrayList(messages)

    /** Adds the message in time order; one already held (same id) is replaced. */
    @Synchronized
    fun put(message: ChatMessageInfo) {
        messages.removeAll { it.msgId == message.msgId }
        val at = messages.indexOfFirst { it.getCreateTime() > message.getCreateTime() }
        if (at < 0) messages.add(message) else messages.add(at, message)
    }

    @Synchronized
    fun remove(message: ChatMessageInfo) {
        messages.remove(message)
    }

    @Synchronized
    fun lastMessage(): ChatMessageInfo? = messages.lastOrNull()

    @Synchronized
    fun unreadCount(): Int = messages.count { it.from == peerId && !it.read }

    @Synchronized
    fun markAllRead() {
        messages.forEach { it.read = true }
    }
}
