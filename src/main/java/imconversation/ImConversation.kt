package imconversation

/**
 * One IM conversation, keyed by the peer's IM id in ImChatManager.getConversations(). The IM
 * service that filled it is not part of the app, so no conversation is ever held.
 */
class ImConversation
