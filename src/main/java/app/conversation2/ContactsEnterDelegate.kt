/*
 * Supplies the inbox list's holder for the contacts entry. isForData claims rows of type 3,
 * onCreateViewHolder builds the widget and its holder, and bindViewHolder sets the row's click
 * handler for its current position.
 */
package app.conversation2

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.provider.ItemEventListener
import app.provider.ItemProvider
import chat.viewholder.BaseItemViewHolder
import com.talriza.chat.friend.contact.wedgit.ContactsEnterWidget

/**
 * The contacts entry row (type 3): a ContactsEnterWidget. A tap goes to the listener with the
 * widget, which starts the permission flow; the inbox tab is page 21.
 */
class ContactsEnterDelegate(
    private val clickListener: ItemEventListener<ConversationItemInfo>?,
    private val lifecycleScope: LifecycleCoroutineScope
) : ItemProvider<ConversationItemInfo> {

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): BaseItemViewHolder<ConversationItemInfo> {
        val widget = ContactsEnterWidget(parent.context)
        widget.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Runs once for each created holder, not on each bind, using the lifecycle scope the
        // delegate was given.
        widget.initData(false, lifecycleScope, 21)
        return object : BaseItemViewHolder<ConversationItemInfo>(widget, clickListener) {
            override fun bindItem(item: ConversationItemInfo?, pos: Int) {
                // The handler is set again on every bind, so the reported position and item match
                // the row's latest data. With no listener, taps do nothing.
                itemView.setOnClickListener { v: View -> itemClickListener?.onItemClick(v, pos, item) }
            }
        }
    }

    override fun bindViewHolder(holder: BaseItemViewHolder<ConversationItemInfo>, position: Int, data: ConversationItemInfo?) {
        holder.bindItem(data, position)
    }

    override fun isForData(data: Any?): Boolean {
        // Anything that is not a ConversationItemInfo, including null, yields a null type and so
        // returns false.
        return (data as? ConversationItemInfo)?.type == 3
    }
}
