package conversationlist

import android.view.View
import app.conversation2.ConversationItemInfo
import app.provider.ItemEventListener
import chat.viewholder.BaseItemViewHolder
import com.talriza.chat.R
import im.chat.items.ItemDelegate

/**
 * The inbox row (type 1): the system and inbox notice entries. A tap on an entry is handed to the
 * listener with that entry's view, whose id tells which one it was.
 */
class NoticeItemDelegate(private val clickListener: ItemEventListener<ConversationItemInfo>?) :
    ItemDelegate<ConversationItemInfo>() {

    override fun getLayoutId(): Int {
        return R.layout.message_notice_footer_item
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<ConversationItemInfo> {
        return object : BaseItemViewHolder<ConversationItemInfo>(itemView, clickListener) {
            override fun bindItem(item: ConversationItemInfo?, pos: Int) {
                for (id in intArrayOf(R.id.layout_system, R.id.layout_inbox)) {
                    itemView.findViewById<View>(id)?.setOnClickListener { v ->
                        itemClickListener?.onItemClick(v, pos, item)
                    }
                }
            }
        }
    }

    override fun isForData(data: Any?): Boolean {
        return (data as? ConversationItemInfo)?.type == 1
    }
}
