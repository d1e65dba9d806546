package app.message.list

/**
 * Status sync for the users of the conversation list, made by ConversationViewModel on its first
 * load. ConversationViewModel builds the list empty (the IM client holds the conversations), so
 * no user is ever pending: syncPendingUsers has nothing to send and clear nothing to drop.
 */
class ImUserStatusManager {

    fun syncPendingUsers() {
    }

    fun clear() {
    }
}
