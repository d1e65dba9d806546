/*
 * Binds a conversation-list row by copying the entry's user name into the name view. A null entry
 * skips the assignment, so the view keeps its previous text.
 */
package chat.viewholder

import android.view.View
import android.widget.TextView
import app.provider.ItemEventListener
import app.res5.ResId
import com.talriza.chat.im.ui.conversation.info.ConversationListInfo

class ConversationViewHolder(itemView: View, itemClickListener: ItemEventListener<ConversationListInfo>?) :
	BaseItemViewHolder<ConversationListInfo>(itemView, itemClickListener) {

	private val userNameView: TextView = itemView.findViewById(ResId.user_name)

	override fun bindItem(info: ConversationListInfo?, position: Int) {
		super.bindItem(info, position)
		info?.let { t->
			userNameView.text = t.userName
		}
	}
}
