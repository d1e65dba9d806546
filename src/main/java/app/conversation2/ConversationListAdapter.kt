package app.conversation2

import app.provider.BaseProviderAdapter
import app.provider.ProviderRegistry
import chat.viewholder.BaseItemViewHolder

/**
 * The inbox list: each row's view comes from the delegate registered for its type in manager.
 */
class ConversationListAdapter(
    data: MutableList<ConversationItemInfo>?,
    manager: ProviderRegistry<ConversationItemInfo>
) : BaseProviderAdapter<BaseItemViewHolder<ConversationItemInfo>, ConversationItemInfo>(data, manager)
