/*
 * Supplies conversation-list rows by inflating the conversation item layout and binding it through
 * a ConversationViewHolder that gets the optional click listener.
 */
package im.chat.items

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.ConversationViewHolder
import com.talriza.chat.im.ui.conversation.info.ConversationListInfo

class ConversationItemDelegate(private val clickListener: ItemEventListener<ConversationListInfo>?) :
    ItemDelegate<ConversationListInfo>() {

    override fun getLayoutId(): Int {
        return ResLayout.im_conversation_item
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<ConversationListInfo> {
        return ConversationViewHolder(itemView, clickListener)
    }

    /**
     * Any ConversationListInfo matches with no field checks; null and other types do not.
     */
    override fun isForData(data: Any?): Boolean {
        return data is ConversationListInfo
    }

}
