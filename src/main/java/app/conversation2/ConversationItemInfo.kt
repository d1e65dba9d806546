package app.conversation2

import com.talriza.chat.im.ui.conversation.info.ConversationListInfo

/**
 * One row of the inbox list. type: 0 notice entries (like, comments, followers, duet), 1 system and
 * inbox entries, 2 a conversation (conversation is set), 3 the contacts entry.
 */
data class ConversationItemInfo(val type: Int, val conversation: ConversationListInfo?)
