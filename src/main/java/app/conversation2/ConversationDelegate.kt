package app.conversation2

import android.view.View
import android.widget.TextView
import app.provider.ItemEventListener
import chat.viewholder.BaseItemViewHolder
import com.talriza.chat.R
import com.talriza.chat.im.model.message.body.IMTxtMessageBody
import im.chat.items.ItemDelegate

/**
 * A conversation row (type 2): the user's name (else IM id), the last message's text, the unread
 * count and the delete button that a swipe reveals. Taps on the row and on the delete button go to the listener with the tapped view.
 */
class ConversationDelegate(private val clickListener: ItemEventListener<ConversationItemInfo>?) :
    ItemDelegate<ConversationItemInfo>() {

    override fun getLayoutId(): Int {
        return R.layout.message_conversation_item
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<ConversationItemInfo> {
        return object : BaseItemViewHolder<ConversationItemInfo>(itemView, clickListener) {
            private val userNameView: TextView? = itemView.findViewById(R.id.user_name)
            private val lastMessageView: TextView? = itemView.findViewById(R.id.tv_last_message)
            private val unreadView: TextView? = itemView.findViewById(R.id.tv_unread_count)
            private val deleteView: View? = itemView.findViewById(R.id.iv_delete_item)

            override fun bindItem(item: ConversationItemInfo?, pos: Int) {
                val conversation = item?.conversation
                userNameView?.text = conversation?.userInfo?.name ?: conversation?.userName
                lastMessageView?.text = (conversation?.lastMsg?.body() as? IMTxtMessageBody)?.content ?: ""
                val unread = conversation?.unReadCount ?: 0
                unreadView?.visibility = if (unread > 0) View.VISIBLE else View.GONE
                unreadView?.text = unread.toString()
                itemView.setOnClickListener { v -> itemClickListener?.onItemClick(v, pos, item) }
                deleteView?.setOnClickListener { v -> itemClickListener?.onItemClick(v, pos, item) }
            }
        }
    }

    override fun isForData(data: Any?): Boolean {
        return (data as? ConversationItemInfo)?.type == 2
    }
}
