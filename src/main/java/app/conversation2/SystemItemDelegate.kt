package app.conversation2

import android.view.View
import android.widget.TextView
import app.provider.ItemEventListener
import chat.viewholder.BaseItemViewHolder
import com.talriza.chat.R
import com.talriza.chat.data.NoticesManager
import com.talriza.chat.data.bean.NoticeInfo
import im.chat.items.ItemDelegate

/**
 * The notice entries row (type 0): like, comments, followers and duet, each with its unread count
 * (shown when above 0). A tap on an entry is handed to the listener with that entry's view, whose id
 * tells which one it was.
 */
class SystemItemDelegate(private val clickListener: ItemEventListener<ConversationItemInfo>?) :
    ItemDelegate<ConversationItemInfo>() {

    override fun getLayoutId(): Int {
        return R.layout.message_notice_entry_item
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<ConversationItemInfo> {
        return object : BaseItemViewHolder<ConversationItemInfo>(itemView, clickListener) {
            override fun bindItem(item: ConversationItemInfo?, pos: Int) {
                for (id in intArrayOf(R.id.layout_like, R.id.layout_comments, R.id.layout_followers, R.id.layout_duet)) {
                    itemView.findViewById<View>(id)?.setOnClickListener { v ->
                        itemClickListener?.onItemClick(v, pos, item)
                    }
                }
                val counts = mapOf(R.id.tv_like_unread to NoticeInfo.NoticeType.LIKE, R.id.tv_comments_unread to NoticeInfo.NoticeType.COMMENTS,
                    R.id.tv_followers_unread to NoticeInfo.NoticeType.FOLLOWER, R.id.tv_duet_unread to NoticeInfo.NoticeType.DUET)
                for ((id, type) in counts) {
                    val unread = NoticesManager.getInstance().getUnreadCount(type)
                    itemView.findViewById<TextView>(id)?.apply {
                        visibility = if (unread > 0) View.VISIBLE else View.GONE
                        text = unread.toString()
                    }
                }
            }
        }
    }

    override fun isForData(data: Any?): Boolean {
        return (data as? ConversationItemInfo)?.type == 0
    }
}
