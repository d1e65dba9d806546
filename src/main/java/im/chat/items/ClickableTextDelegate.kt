/*
 * Uses the same text-row layout as the other text delegates, but its UnknownMessageViewHolder
 * receives a required click listener together with the optional chat info.
 */
package im.chat.items

import android.view.View
import app.provider.ItemEventListener
import app.res5.ResLayout
import chat.viewholder.BaseItemViewHolder
import chat.viewholder.UnknownMessageViewHolder
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.user.IMChatInfo

class ClickableTextDelegate (
    private val clickListener: ItemEventListener<IMMessage>,private val userInfo: IMChatInfo?
) : ItemDelegate<IMMessage>() {

    override fun getLayoutId(): Int {
        return ResLayout.im_chat_text_item
    }

    override fun createViewHolder(itemView: View): BaseItemViewHolder<IMMessage> {
        return UnknownMessageViewHolder(itemView, clickListener,userInfo)
    }

    /**
     * Returns false for every input, whatever its type or value.
     */
    override fun isForData(data: Any?): Boolean {
        return false
    }

}
