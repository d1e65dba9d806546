/*
 * Binds conversation list items through the provider registry. A non-null list is copied into a
 * new mutable list, and null is passed on as null.
 */
package app.conversation

import app.provider.BaseProviderAdapter
import app.provider.ProviderRegistry
import chat.viewholder.ConversationViewHolder
import com.talriza.chat.im.ui.conversation.info.ConversationListInfo

class ConversationListAdapter(
    data: List<ConversationListInfo>?,
    manager: ProviderRegistry<ConversationListInfo>
) : BaseProviderAdapter<ConversationViewHolder, ConversationListInfo>(data?.toMutableList(), manager)
